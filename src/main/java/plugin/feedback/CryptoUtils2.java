/*
 * Provides byte-array encoding helpers. encryptDes encrypts with the class's fixed default key by
 * delegating to encryptWithCipher, which runs any named block cipher in ECB mode with PKCS5
 * padding. xorWithKey works on its own, mixing a 24-byte input with a repeated string key using a
 * position-dependent bit operation.
 */
package plugin.feedback;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils2 {

	private static byte[] defaultKey = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };

	public static byte[] encryptDes(byte[] content) {
		return encryptWithCipher(content, defaultKey, "DES");
	}

	/**
	 * Returns null when content is null, when content is not exactly 24 bytes, or when the key's
	 * default-charset byte length is outside 8..20; a null key throws from getBytes instead.
	 */
	public static byte[] xorWithKey(byte[] content, String key) {
		byte[] ecryptedContent = null;
		if (content != null) {
			byte[] validKey = new byte[24];
			byte[] keyContent = key.getBytes();

			int contentLength = content.length;
			int keyLength = keyContent.length;
			if (contentLength != 24 || keyLength < 8 || keyLength > 20) {
				return ecryptedContent;
			}
			int restLength = contentLength - keyLength;

			for (int i = 0; i < keyContent.length; i++) {
				validKey[i] = keyContent[i];
			}

			// Tiles the key across the 24-byte buffer. For example, with a 10-byte key, restLength
			// starts at 14: the first pass copies 10 bytes to 10..19, leaving 4, and the next pass
			// copies 4 bytes to 20..23.
			for (int i = 1; restLength > 0; i++) {
				if (restLength > keyLength) {
					for (int j = 0; j < keyLength; j++) {
						validKey[i * keyLength + j] = keyContent[j];
					}
				} else {
					for (int j = 0; j < restLength; j++) {
						validKey[i * keyLength + j] = keyContent[j];
					}
				}
				restLength -= keyLength;
			}

			ecryptedContent = new byte[24];
			for (int i = 0; i < contentLength; i++) {
				// Positions 0, 1 and 2 get AND, OR and XOR respectively, and the pattern repeats
				// every three bytes.
				switch ((i + 1) % 3) {
				case 0:
					ecryptedContent[i] = (byte) (content[i] ^ validKey[i]);
					break;
				case 1:
					ecryptedContent[i] = (byte) (content[i] & validKey[i]);
					break;
				case 2:
					ecryptedContent[i] = (byte) (content[i] | validKey[i]);
				}
			}
		}
		return ecryptedContent;
	}

	public static byte[] encryptWithCipher(byte[] content, byte[] key,
			String algorithm) {
		byte[] ecryptedContent = null;
		// Any cipher failure, such as an unknown algorithm or a bad key length, is swallowed and
		// yields null, just as null input does.
		if (content != null && key != null) {
			try {
				SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithm);
				Cipher cipher = Cipher.getInstance(algorithm
						+ "/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
				ecryptedContent = cipher.doFinal(content);
			} catch (Exception e) {
				return ecryptedContent;
			}
		}
		return ecryptedContent;
	}
}
