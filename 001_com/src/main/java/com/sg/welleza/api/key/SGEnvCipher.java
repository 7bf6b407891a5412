/*
 * Encrypts and decrypts strings with a 16-byte secret key derived from host-specific text, so text
 * encrypted on one host decrypts only where the same key is derived. The host text comes from
 * running a platform command chosen by JVM vendor and OS architecture, and is cached in a static
 * field. If anything fails, it falls back to the fixed default string, which is then used as key
 * material.
 */
package com.sg.welleza.api.key;

import com.sg.welleza.api.crypto.SGBlockCipher;
import com.sg.welleza.api.crypto.SGMessageDigest;
import com.sg.welleza.api.crypto.SGSecretKey;
import com.sg.welleza.api.crypto.SGSecretKeyFactory;
import com.sg.welleza.api.exception.SGCryptoException;
import com.sg.welleza.common.util.Base64;

import java.io.InputStream;
import java.util.Properties;

public class SGEnvCipher {

    /**
     * 입력된 문자열을 시스템 정보로 만든 키로 암호화 해서 BASE64 포맷으로 반환
     *
     * @param s 입력문자열
     * @return BASE64 인코딩된 문자열
     * @throws Exception
     */
    public static String encrypt(String s) throws Exception {
        SGBlockCipher cipher = new SGBlockCipher();
        cipher.init(SGBlockCipher.ENCRYPT_MODE, getEnvKey());
        // getBytes here and new String in decrypt both use the platform default charset, so
        // encrypting and decrypting sides must share it.
        byte[] enc = cipher.doFinal(s.getBytes());
        return Base64.encode(enc);
    }

    /**
     * BASE64 포맷의 암호화 데이터를 디코딩 후 복호화 해서 반환
     * @param s BASE64 인코딩 및 암호화된 데이타
     * @return 입력 인자를 디코딩(BASE64) 및 복호화 한 데이타
     * @throws Exception 복호회 및 디코딩에 실패할 경우 발생
     */
    public static String decrypt(String s) throws Exception {
        SGBlockCipher cipher = new SGBlockCipher();
        cipher.init(SGBlockCipher.DECRYPT_MODE, getEnvKey());
        byte[] dec = cipher.doFinal(Base64.decode(s));
        return new String(dec);
    }

    private static SGSecretKey getEnvKey() throws SGCryptoException {
        String uniqueinfo = getSysteminfo();
        SGMessageDigest mu = new SGMessageDigest();
        mu.update(uniqueinfo.getBytes());
        byte[] keybyte = new byte[ 16 ];
        // Only the first 16 bytes of the digest become the key, so the digest must be at least
        // that long or arraycopy throws.
        System.arraycopy(mu.digest(), 0, keybyte, 0, keybyte.length);
        return SGSecretKeyFactory.getInstance().generate(keybyte);
    }

    private static String uniqueinfo = "signgate_unique";

    private static String getSysteminfo() {
        // The default value also marks "not yet computed". After a failure, the commands run again
        // on the next call.
        if (uniqueinfo.equals("signgate_unique")) {
            Properties p = System.getProperties();
            String vender = p.getProperty("java.vm.vendor");
            String os = p.getProperty("os.arch");
            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            String cmd = null;
            try {
                // Each branch tries one command and, if starting it throws, a second one. An
                // exception from the second start goes to the outer catch.
                if ((!os.equals("x86") && vender.indexOf("Sun") >= 0) || vender.indexOf("IBM") >= 0) {
                    cmd = "hostid";
                    try {
                        proc = rt.exec(cmd);
                    } catch (Exception ex) {
                        cmd = "EncPasswdEX.exe";
                        proc = rt.exec(cmd);
                    }
                } else if (vender.indexOf("Hewlett") >= 0) {
                    cmd = "uname -i";
                    try {
                        proc = rt.exec(cmd);
                    } catch (Exception ex) {
                        cmd = "uname -a";
                        proc = rt.exec(cmd);
                    }
                } else if (vender.indexOf("Compaq") >= 0) {
                    cmd = "uname -a";
                    proc = rt.exec(cmd);
                } else {
                    cmd = "EncPasswdEX.exe";
                    try {
                        proc = rt.exec(cmd);
                    } catch (Exception ex) {
                        cmd = "hostid";
                        proc = rt.exec(cmd);
                    }
                }
                InputStream in = proc.getInputStream();
                byte temp[] = new byte[1024];
                int n = 0;
                byte r[] = null;
                // Output is gathered by growing r by n bytes on each pass and appending the new
                // bytes at its end. For reads of 1024 then 10 bytes, r grows to 1024 and then
                // 1034.
                while ((n = in.read(temp)) != -1) {
                    byte t[] = r;
                    r = new byte[ (t == null ? 0 : t.length) + n ];
                    if (t != null)
                        System.arraycopy(t, 0, r, 0, t.length);
                    System.arraycopy(temp, 0, r, r.length - n, n);
                }
                uniqueinfo = new String(r);
            } catch (Exception e) {
                // Any failure here, such as a null property, no command output leaving r null, or
                // a failed start, yields the default string.
                uniqueinfo = "signgate_unique";
                return uniqueinfo;
            } finally {
                // The child process is ended whether its output was fully read or not.
                if (proc != null)
                    proc.destroy();
            }
            return uniqueinfo;
        } else {
            return uniqueinfo;
        }
    }

}
