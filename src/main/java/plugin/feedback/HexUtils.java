package plugin.feedback;

public class HexUtils {

    /**
     * Reads hex text, either case, two digits a byte: the inverse of FeedbackUtils.bytesToHex.
     */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
