/*
 * Builds SGCertificate objects from streams, files, DER bytes or PEM text by collecting the bytes
 * and passing them to a CertificateFactorySPI chosen at construction. getInstance(type) picks the
 * SPI by name, while the no-argument getInstance uses a facade SPI with type "NONE". The two
 * refKey overloads bypass the SPI and ask KMCertificateFactory directly, whatever the type.
 */
package com.sg.welleza.api.key;

import com.ellazo.km.KMCertificateFactory;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.impl.CertificateFactoryFacade;
import com.sg.welleza.api.key.impl.NPKICertificateFactory;
import com.sg.welleza.api.util.ClassUtil;
import com.sg.welleza.common.util.Base64;
import com.sg.welleza.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SGCertificateFactory {

    private final String type;
    private final CertificateFactorySPI spi;

    public static SGCertificateFactory getInstance(String type) {
        return new SGCertificateFactory(type);
    }

    public static SGCertificateFactory getInstance() {
        return new SGCertificateFactory();
    }

    private SGCertificateFactory(String type) {

        // Trimming and uppercasing make " npki " match NPKI. A null type throws
        // NullPointerException here.
        this.type = type.trim().toUpperCase();

        if (this.type.equals("NPKI")) {
            spi = new NPKICertificateFactory();
        } else if (this.type.equals("EPKI")) {
            // EPKI uses the same factory class as NPKI.
            spi = new NPKICertificateFactory();
        } else if (this.type.equals("GPKI")) {
            // The GPKI factory is loaded by class name. If ClassUtil returns null, the check below
            // rejects the type.
            spi = (CertificateFactorySPI) ClassUtil
                    .getInstance("com.sg.welleza.api.key.impl.GPKICertificateFactory");
        } else {
            spi = null;
        }

        if (spi == null) {
            throw new IllegalArgumentException(type
                    + " CertificateFactory not available");
        }

    }

    private SGCertificateFactory() {
        this.type = "NONE";
        this.spi = new CertificateFactoryFacade();
    }

    public final String getType() {
        return this.type;
    }

    public SGCertificate generateCertificate(InputStream is) throws SGCryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readed = 0;
        try {
            // The whole stream is read into memory before decoding, stopping when read returns
            // zero or less. The stream is not closed here, so the caller keeps ownership of it.
            while ((readed = is.read(buffer)) > 0) {
                out.write(buffer, 0, readed);
            }
            out.flush();
        } catch (IOException e) {
            throw new SGCryptoException(e);
        }

        return spi.engineGenerateCertificate(out.toByteArray());
    }

    public final SGCertificate generateCertificate(String alias, int refKey) throws SGCryptoException {
        return KMCertificateFactory.getInstance().getCertificate(alias, refKey);
    }

    public final SGCertificate generateCertificate(int refKey) throws SGCryptoException {
        return KMCertificateFactory.getInstance().getCertificate(refKey);
    }

    public SGCertificate generateCertificate(File fd) throws SGCryptoException {
        FileInputStream is = null;
        // The stream opened here is closed in finally whether decoding succeeds or throws.
        try {
            is = new FileInputStream(fd);
            return this.generateCertificate(is);
        } catch (IOException ex) {
            throw new SGCryptoException(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                    // closing failure does not affect the result
                }
            }
        }
    }

    public SGCertificate generateCertificate(byte[] encoded) throws SGCryptoException {
        return spi.engineGenerateCertificate(encoded);
    }

    public SGCertificate generateCertificate(String encoded) throws SGException {
        // Line breaks are removed first, then only the text between the PEM header and footer is
        // kept. That text is Base64-decoded to the DER bytes the SPI expects.
        encoded = StringUtils.substring(StringUtils.delCRLF(encoded), SGCertificate.PEM_HEADER, SGCertificate.PEM_FOOTER);
        return this.generateCertificate( Base64.decode(encoded));
    }
}
