/*
 * Validates one certificate or a list of certificates. It picks a validator SPI from the
 * certificate's type and hands it the ValidateParameter that was given to init. Byte-array input
 * is first turned into an SGCertificate by SGCertificateFactory, using either the factory's
 * default type or a named type. Each validate call creates a fresh SPI, so init must come first,
 * or the SPI receives a null parameter.
 */
package com.sg.welleza.api.crypto;

import com.sg.welleza.api.crypto.impl.NPKICertValidator;
import com.sg.welleza.api.exception.CertValidatorException;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.key.SGCertificate;
import com.sg.welleza.api.key.SGCertificateFactory;
import com.sg.welleza.api.key.impl.NPKICertificate;

import java.lang.reflect.Constructor;
import java.util.List;

public class SGCertValidator {

	/**
	 * Type codes accepted by the one-argument constructor; TYPE_CRL is the default.
	 */
	public static final short TYPE_CRL = (short) 0;
	public static final short TYPE_OCSP = (short) 1;
	public static final short TYPE_IVS = (short) 2;

	private ValidateParameter param = null;
	private short validateType = TYPE_CRL;

	public SGCertValidator() {
	}

	public SGCertValidator(short type) {
		this.validateType = type;
	}

	/**
	 * Any SGException from the factory is wrapped in CertValidatorException, so callers see a
	 * single exception type.
	 */
	public void validate(byte[] cert_bytes, String type)
			throws CertValidatorException {
		try {
			SGCertificateFactory cf = SGCertificateFactory.getInstance(type);
			validate(cf.generateCertificate(cert_bytes));
		} catch (SGException e) {
			throw new CertValidatorException(e);
		}
	}

	public void validate(byte[] cert_bytes) throws CertValidatorException {
		try {
			SGCertificateFactory cf = SGCertificateFactory.getInstance();
			validate(cf.generateCertificate(cert_bytes));
		} catch (SGException e) {
			throw new CertValidatorException(e);
		}
	}

	public void validate(SGCertificate cert) throws CertValidatorException {
		CertValidatorSPI cvWrapper = this.getSPI(cert);
		cvWrapper.init(this.param);
		cvWrapper.validate(cert);
	}

	/**
	 * An empty list is rejected. The SPI is chosen from the first certificate alone, and that SPI
	 * then receives the whole list.
	 */
	public void validate(List certificates) throws CertValidatorException {
		if(certificates.size() < 1) throw new CertValidatorException("there is no certificate!");
		CertValidatorSPI cvWrapper = this.getSPI((SGCertificate)certificates.get(0));
		cvWrapper.init(this.param);
		cvWrapper.validate(certificates);
	}

	/**
	 * "NPKI" gets NPKICertValidator directly. "GPKI" is loaded by class name, so that class need
	 * not be on the classpath (without it, GPKI throws IllegalStateException). Any other type
	 * throws IllegalStateException.
	 */
	private CertValidatorSPI getSPI(SGCertificate cert) {
		// Type strings are compared exactly, so case matters: "npki" falls through to the
		// exception.
		if (cert.getType().equals("NPKI")) {
			NPKICertificate npki = (NPKICertificate) cert;
			return new NPKICertValidator();
		}
		if (cert.getType().equals("GPKI")) {
			return getInstance("com.sg.welleza.api.crypto.impl.GPKICertValidator", cert);
		}
		throw new IllegalStateException("not supported key type: " + cert.getType());
	}

	/**
	 * Only stores the parameter; each SPI created by a later validate call is initialised with it.
	 */
	public void init(ValidateParameter param) throws CertValidatorException {
		this.param = param;
	}

	/**
	 * Throws IllegalStateException, with the cause, when the class cannot be loaded or has no public
	 * constructor taking SGCertificate, or that constructor throws.
	 */
	static CertValidatorSPI getInstance(String classname, SGCertificate cert) {
        try {
            return getInstance(Class.forName(classname), cert);
        }
        catch (ClassNotFoundException ex) {
            throw new IllegalStateException("validator class not found: " + classname, ex);
        }
    }

    /**
     * Failures here include a constructed object that is not a CertValidatorSPI: its
     * ClassCastException is also caught and turned into IllegalStateException naming the class.
     */
    static CertValidatorSPI getInstance(Class cls, SGCertificate cert) {
        try {
            Constructor ct = cls.getConstructor(new Class[]{SGCertificate.class});
            return (CertValidatorSPI) ct.newInstance(new Object[]{cert});
        }
        catch (Exception ex) {
            throw new IllegalStateException("validator not created: " + cls.getName(), ex);
        }
    }

}
