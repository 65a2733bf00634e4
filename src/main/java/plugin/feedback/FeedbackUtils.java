/*
 * Static helpers shared by the feedback code: dp-to-pixel conversion, null-tolerant string and
 * number handling, stream reading, punctuation normalisation, MD5 hashing with hex output,
 * stack-trace formatting, and reading and writing system settings. The two settings methods work
 * as a pair with md5Bytes. Both derive the cipher key from the MD5 of the setting name and keep
 * the ciphertext as hex text. A value written with isEncrypted true can therefore only be read
 * back under the same name with isEncrypted true.
 */
package plugin.feedback;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 工具方法类
 *
 */
public class FeedbackUtils {
    /**
     * Indexed by a 4-bit value from 0 to 15, so bytesToHex picks one character per half byte and
     * produces uppercase hex.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    private static double EARTH_RADIUS_KM = 6378.137;
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    public static final String CLASS_NAME = FeedbackUtils.class.getName();

    /**
     * 将 dip 或 dp 值转换为 px 值, 保证尺寸大小不变
     */
    public static int dipToPx(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px rather than 4.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 判断字符串是否为Null或者长度为0
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static int parseIntSafe(String s) {
        int value = 0;
        try {
            // Null, blank, non-numeric and out-of-range input all fall back to 0, so callers can't
            // tell them apart from a real "0".
            value = Integer.parseInt(s);
        } catch (Exception ignored) {
        }
        return value;
    }

    public static String floatToString(float value, boolean allowZero) {
        String str = value + "";
        int dotIndex = str.indexOf(".");

        // Only a trailing ".0" is dropped when allowZero is false. For example, 2.0f becomes "2"
        // and 2.5f stays "2.5". Exponent forms such as "1.0E10" are left untouched.
        if (dotIndex != -1 && str.length() > dotIndex + 1 && !allowZero) {
            try {
                if (str.endsWith(".0")) {
                    str = str.substring(0, str.length() - 2);
                }
            } catch (Exception e) {
            }
        }

        return str;
    }

    public static byte[] readStream(InputStream inStream) {
        if (inStream == null) {
            return null;
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int len = 0;
            try {
                // read returns -1 at the end of the stream, which ends the loop; an IOException
                // discards whatever was already read and yields null.
                while ((len = inStream.read(buffer, 0, buffer.length)) > 0) {
                    bos.write(buffer, 0, len);
                }
                return bos.toByteArray();
            } catch (IOException e) {
                return null;
            }
        }
    }

    public static String normalizePunctuation(String s) {
        if (isEmpty(s)) {
            return "";
        } else {
            // replaceAll takes a regex, but these full-width characters are plain literals. In a
            // replacement string a backslash must itself be escaped, so the four-backslash literal
            // yields one ASCII backslash.
            return s.replaceAll("【", "[").replaceAll("】", "]").replaceAll("（", "(").replaceAll("）", ")").replaceAll("！", "!")
                    .replaceAll("、", ",").replaceAll("，", ",").replaceAll("。", ".").replaceAll("；", ";").replaceAll("＼", "\\\\")
                    .replaceAll("／", "/").replaceAll("：", ":");
        }
    }

    public static byte[] md5Bytes(String str) {
        byte[] buf = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            md.reset();
            // The UTF-8 bytes are hashed, so the digest doesn't depend on the device's default
            // charset; a null input or any failure leaves the result null.
            md.update(str.getBytes("UTF-8"));
            buf = md.digest();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buf;
    }

    public static String md5Hex(String str) {
        String result = "";

        try {
            byte[] buf = md5Bytes(str);
            // If md5Bytes returned null, bytesToHex throws and the catch leaves the result as the
            // empty string.
            result = bytesToHex(buf);
            result = result.toLowerCase(Locale.CHINA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // byte数组转为16进制字符串
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // Masking before shifting keeps the index in 0..15 for negative bytes. For example,
            // 0xAB (-85) gives 0xA0 >>> 4 = 10 ('A') and 0x0B = 11 ('B'), so "AB".
            sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
        }

        return sb.toString();
    }

    /**
     * 将异常的调用栈变为字符串
     */
    public static String stackTraceToString(Throwable t) {

        if (null == t || null == t.getStackTrace()) {
            return null;
        }
        String result = "";
        // Only the stack frames are written, one per line, without the exception message or its
        // cause; an empty trace gives "".
        StackTraceElement[] lines = t.getStackTrace();
        for (StackTraceElement line : lines) {
            result += line.toString();
            result += "\n";
        }
        return result;
    }

    // 读取系统配置
    public static String getSystemSetting(Context context, String name, boolean isEncrypted) {
        ContentResolver resolver = context.getContentResolver();
        String value = Settings.System.getString(resolver, name);

        if (isEncrypted) {
            if (TextUtils.isEmpty(value) == false) {
                try {
                    // The key is the MD5 of the setting name, as in putSystemSetting, and the
                    // stored value is hex text. The decrypted bytes become a String in the
                    // platform default charset, which is the charset putSystemSetting encodes
                    // with.
                    byte[] data = CryptoUtils.decrypt(FeedbackUtils.md5Bytes(name), HexUtils.toBytes(value));
                    return new String(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 为空或解密失败时返回null
            value = null;
        }

        return value;
    }

    //写入系统配置
    public static boolean putSystemSetting(Context context, String name, String value, boolean isEncrypted) {
        boolean isOK = false;

        try {
            // Null or empty values are written as they are even when isEncrypted is true; in
            // encrypted mode getSystemSetting then returns null for them.
            if (isEncrypted && TextUtils.isEmpty(value) == false) {
                value = bytesToHex(CryptoUtils.encrypt(FeedbackUtils.md5Bytes(name), value.getBytes()));
            }

            ContentResolver resolver = context.getContentResolver();
            Settings.System.putString(resolver, name, value);
            // Reached only if both encryption and the write complete without throwing; any
            // exception leaves the result false.
            isOK = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }
}
