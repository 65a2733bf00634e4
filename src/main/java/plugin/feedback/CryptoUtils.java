package plugin.feedback;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) under a 16-byte key, such as the MD5 of a setting's name.
 */
public class CryptoUtils {

    public static byte[] encrypt(byte[] key, byte[] data) {
        return CryptoUtils2.encryptWithCipher(data, key, "AES");
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
