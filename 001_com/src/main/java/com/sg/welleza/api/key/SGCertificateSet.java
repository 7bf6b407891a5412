/*
 * Holds a signing certificate and key and a key-management certificate and key as one unit.
 * createNPKICertSet fills all four from fixed file names in a single directory. kmCert.der and
 * signCert.der go through the default certificate factory. signPri.key and kmPri.key are read with
 * the same password through SGKeySpecFactory and SGKeyFactory.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.crypto.SGFile;
import com.sg.welleza.api.exception.SGException;

import java.io.File;
import java.io.IOException;

public class SGCertificateSet {

    private SGCertificate signCertificate;
    private SGCertificate kmCertificate;
    private SGPrivateKey signPrivateKey;
    private SGPrivateKey kmPrivateKey;

    public SGCertificate getSignCertificate() {
        return signCertificate;
    }

    public void setSignCertificate(SGCertificate signCertificate) {
        this.signCertificate = signCertificate;
    }

    public SGCertificate getKmCertificate() {
        return kmCertificate;
    }

    public void setKmCertificate(SGCertificate kmCertificate) {
        this.kmCertificate = kmCertificate;
    }

    public SGPrivateKey getSignPrivateKey() {
        return signPrivateKey;
    }

    public void setSignPrivateKey(SGPrivateKey signPrivateKey) {
        this.signPrivateKey = signPrivateKey;
    }

    public SGPrivateKey getKmPrivateKey() {
        return kmPrivateKey;
    }

    public void setKmPrivateKey(SGPrivateKey kmPrivateKey) {
        this.kmPrivateKey = kmPrivateKey;
    }

    public static SGCertificateSet createNPKICertSet(final String dir, final String pw) throws IOException, SGException {
        // Any missing or unreadable file throws before the set is returned, so this method never
        // hands back a partly filled set.
        SGCertificateSet set = new SGCertificateSet();
        // The no-argument factory is used, so the certificate type is not fixed to NPKI here.
        SGCertificateFactory cf = SGCertificateFactory.getInstance();
        set.setKmCertificate(cf.generateCertificate(SGFile.readBytes(dir + File.separator + "kmCert.der")));
        set.setSignCertificate(cf.generateCertificate(SGFile.readBytes(dir + File.separator + "signCert.der")));

        SGKeyFactory kf = SGKeyFactory.getInstance();
        SGKeySpecFactory ksf = SGKeySpecFactory.getInstance();
        // key type 0: sign key, 1: km key
        set.setSignPrivateKey(kf.generatePrivate(ksf.getNPKIPrivateKeySpec(0, dir + File.separator + "signPri.key", pw)));
        set.setKmPrivateKey(kf.generatePrivate(ksf.getNPKIPrivateKeySpec(1, dir + File.separator + "kmPri.key", pw)));

        return set;
    }
}
