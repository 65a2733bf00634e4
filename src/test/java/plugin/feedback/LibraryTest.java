/*
 * Unit checks of the feedback library's helpers under Robolectric: device id lookup and its
 * fallbacks, carrier name and APN proxy, AppConfig values read from manifest meta-data,
 * MovieListItem field rules, asset typefaces, CryptoUtils2, ToastHelper and MessageStore ordering.
 * Before each test ServiceConfig is initialised with the test application, and some tests change
 * static fields, resetting them themselves.
 */
package plugin.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.ntesfeedback.activities.ChatHost;
import com.common.ntesfeedback.document.AppConfig;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.document.MovieListItem;
import com.common.ntesfeedback.document.TypefaceUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test runs with ServiceConfig bound to the application of that test.
        ServiceConfig.getInstance().init(app);
    }

    /**
     * getImei caches its answer in the static cachedImei, so the field is cleared through
     * reflection (null target for a static field) to make each call run the lookup again after one
     * source changes.
     */
    private String freshImei() throws Exception {
        Field cached = DeviceInfo.class.getDeclaredField("cachedImei");
        cached.setAccessible(true);
        cached.set(null, "");
        return DeviceInfo.getInstance().getImei(app);
    }

    @Test
    public void imeiComesFromSettingThenPhoneThenWifiThenFile() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        // With the last argument true, the raw setting read back differs from the value given, yet
        // getImei still returns the original value.
        FeedbackUtils.putSystemSetting(app, "ntes_tech_imei", "stored-0001", true);
        assertNotEquals("stored-0001", Settings.System.getString(app.getContentResolver(), "ntes_tech_imei"));
        assertEquals("stored-0001", freshImei());

        // With the setting cleared, the phone's device id is used, and it is written back to the
        // setting, as getSystemSetting then shows.
        Settings.System.putString(app.getContentResolver(), "ntes_tech_imei", null);
        shadowOf(phone).setDeviceId("860000000000017");
        assertEquals("860000000000017", freshImei());
        assertEquals("860000000000017", FeedbackUtils.getSystemSetting(app, "ntes_tech_imei", true));

        Settings.System.putString(app.getContentResolver(), "ntes_tech_imei", null);
        // An all-zero device id is passed over for the Wi-Fi MAC address.
        shadowOf(phone).setDeviceId("000000000000000");
        shadowOf(wifi).setMacAddress("3c:5a:b4:01:02:03");
        assertEquals("3c:5a:b4:01:02:03", freshImei());

        Settings.System.putString(app.getContentResolver(), "ntes_tech_imei", null);
        // With no usable device id or MAC, an id of "r" plus 32 hex digits is made; the second
        // call, with the setting cleared again, returns the same id, so it was kept outside the
        // setting.
        shadowOf(wifi).setMacAddress("00:00:00:00:00:00");
        String generated = freshImei();
        assertTrue(generated, generated.matches("r[0-9a-f]{32}"));
        Settings.System.putString(app.getContentResolver(), "ntes_tech_imei", null);
        assertEquals(generated, freshImei());

        // An id file that a failed write left empty gets a new id.
        File dir = DeviceInfo.isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : app.getFilesDir();
        Files.write(new File(dir, "imei").toPath(), new byte[0]);
        Settings.System.putString(app.getContentResolver(), "ntes_tech_imei", null);
        assertTrue(freshImei().matches("r[0-9a-f]{32}"));
    }

    @Test
    public void carrierAndApn() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is operator code and expected name; an empty code gives "unkown" as spelled in
        // the code, and a code not in the table gives an empty string. The code is the assert
        // message, to show which case failed.
        String[][] cases = { { "46002", "移动" }, { "46001", "联通" }, { "46003", "电信" }, { "", "unkown" }, { "31026", "" } };
        for (String[] c : cases) {
            shadowOf(phone).setSimOperator(c[0]);
            assertEquals(c[0], c[1], DeviceInfo.getInstance().getCarrierName(app));
        }

        // Registers ChatHost.Provider under the telephony authority and sets the single row it
        // returns; as the asserts show, the third and fourth values become the proxy host and
        // port.
        Robolectric.setupContentProvider(ChatHost.Provider.class, "telephony");
        ChatHost.Provider.row = new Object[] { "cmwap", "cmwap", "proxy.example", "8080" };
        DeviceInfo info = DeviceInfo.getInstance();
        // A device without Wi-Fi has no Wi-Fi network info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(info.isWapNetwork(app));
        assertEquals("proxy.example", info.getCurrentApn(app).getProxy().getHost());
        assertEquals(8080, (int) info.getCurrentApn(app).getProxy().getPort());
        ChatHost.Provider.row = new Object[] { "cmnet", "cmnet", "", "" };
        // The same provider row with empty proxy values makes the network count as not WAP.
        assertFalse(info.isWapNetwork(app));
    }

    @Test
    public void appConfigReadsManifestMetaData() {
        // Static fields are cleared first so initMetaData must fill them from the manifest rather
        // than keep earlier values.
        AppConfig.channel = "";
        AppConfig.VERSION = "";
        AppConfig.initMetaData(app);

        assertEquals("ntesfeedback", AppConfig.appId);
        assertEquals("acme", AppConfig.channel);
        assertTrue(AppConfig.getUserAgent(), AppConfig.getUserAgent().startsWith("ACME(android "));
        assertTrue(AppConfig.getUserAgent(), AppConfig.getUserAgent().endsWith(") 4/1.0"));
    }

    @Test
    public void movieListItemRules() {
        MovieListItem item = new MovieListItem();
        // "8.50" is shown as "8.5"; text that is no number becomes "0.0", and gradeFloat then
        // gives 0.
        item.setGrade("8.50");
        assertEquals("8.5", item.getGrade());
        item.setGrade("n/a");
        assertEquals("0.0", item.getGrade());
        assertEquals(0f, item.gradeFloat(), 0f);

        item.setIsHot("true");
        assertTrue(item.isHot());
        item.setIsHot("0");
        assertFalse(item.isHot());

        // A new item is not available until onShowStatus is "1".
        assertFalse(item.isAvailable());
        item.setOnShowStatus("1");
        assertTrue(item.isAvailable());

        item.setDimensional("IMAX 3D");
        assertTrue(item.isIMAX());
        assertTrue(item.is3D());
        // In lower case the IMAX check still matches, but the 3D check does not.
        item.setDimensional("imax 3d");
        assertTrue(item.isIMAX());
        assertFalse(item.is3D());

        // The clone copies name, show status and format, and renaming the copy leaves the
        // original's name as it was.
        MovieListItem original = MovieListItem.createTestOne(true);
        original.setDimensional("IMAX 3D");
        MovieListItem copy = original.clone();
        assertEquals(original.getName(), copy.getName());
        assertTrue(copy.isAvailable());
        assertTrue(copy.is3D() && copy.isIMAX());
        copy.setName("other");
        assertEquals("飓风营救2", original.getName());
    }

    @Test
    public void typefaceFromAssetsIsApplied() {
        Typeface font = TypefaceUtils.getFont(app, TypefaceUtils.FONT_NUMBER);
        assertNotNull(font);
        // Only the number font is present in the test assets; a missing font gives null instead of
        // throwing.
        assertNull(TypefaceUtils.getFont(app, TypefaceUtils.FONT_DIGITAL));

        LinearLayout outer = new LinearLayout(app);
        LinearLayout inner = new LinearLayout(app);
        TextView text = new TextView(app);
        inner.addView(text);
        outer.addView(inner);
        // The TextView sits two layouts deep, so changeFont must walk nested view groups.
        TypefaceUtils.changeFont(outer, font);
        assertEquals(font, text.getTypeface());
    }

    @Test
    public void cryptoUtils2Rules() throws Exception {
        byte[] content = new byte[24];
        for (int i = 0; i < 24; i++) {
            // Bytes 0x0f to 0x26, 24 in all.
            content[i] = (byte) (0x0f + i);
        }
        byte[] key = "abcdefghij".getBytes();
        byte[] out = CryptoUtils2.xorWithKey(content, "abcdefghij");
        for (int i = 0; i < 24; i++) {
            byte k = key[i % 10];
            // Counting from 1, every third byte is XORed with the key byte, the one after a
            // multiple of 3 is ANDed and the rest are ORed, with the 10-byte key repeating; for
            // example byte 0 gives 0x0f & 0x61 = 0x01 and byte 2 gives 0x11 ^ 0x63 = 0x72.
            byte expected = (byte) ((i + 1) % 3 == 0 ? content[i] ^ k : (i + 1) % 3 == 1 ? content[i] & k : content[i] | k);
            assertEquals("byte " + i, expected, out[i]);
        }
        // Each of these gives null: 23 bytes of content, a 7- or 21-character key, or null
        // content, while 24 bytes with a 10-character key pass.
        assertNull(CryptoUtils2.xorWithKey(new byte[23], "abcdefghij"));
        assertNull(CryptoUtils2.xorWithKey(content, "abcdefg"));
        assertNull(CryptoUtils2.xorWithKey(content, "abcdefghijklmnopqrstu"));
        assertNull(CryptoUtils2.xorWithKey(null, "abcdefghij"));

        byte[] des = CryptoUtils2.encryptDes("票".getBytes("UTF-8"));
        // The output of encryptDes must round-trip through the standard JCE DES/ECB/PKCS5Padding
        // cipher to the original UTF-8 bytes.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
        assertArrayEquals("票".getBytes("UTF-8"), cipher.doFinal(des));
        // A 3-byte key for AES gives null instead of an exception.
        assertNull(CryptoUtils2.encryptWithCipher(content, new byte[3], "AES"));
    }

    @Test
    public void toastsPlainAndCustom() {
        ToastHelper.show(app, "已发送");
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // The plain show uses the long duration.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The switch is static and would change toasts in other tests, so it is reset in finally
        // even if an assert fails.
        ToastHelper.customToastEnabled = true;
        try {
            // With false, the custom toast uses the short duration, and its view is a TextView
            // holding the text.
            ToastHelper.showToast(app, "自定义", false);
            TextView view = (TextView) ShadowToast.getLatestToast().getView();
            assertEquals("自定义", view.getText().toString());
            assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        } finally {
            ToastHelper.customToastEnabled = false;
        }
    }

    @Test
    public void storeKeepsMessagesByIdAndPlacesFaqAfterUsersNewest() {
        MessageStore store = MessageStore.getInstance();
        // Stored oldest first: one user message, then two that are not the user's; the FAQ
        // position is then 2.
        store.saveMessage(message("1", true, "2026-01-01 10:00:00"));
        store.saveMessage(message("2", false, "2026-01-01 10:01:00"));
        store.saveMessage(message("3", false, "2026-01-01 10:02:00"));
        assertEquals(2, store.getFaqPosition());

        FeedbackMessage resent = message("2", false, "2026-01-01 10:01:00");
        resent.setMessage("changed");
        // Saving under an existing id replaces that entry, so after removing message 3 two remain,
        // and message 2 holds the new text.
        store.saveMessage(resent);
        store.removeMessage("3");
        assertEquals(2, store.getAllMessages().size());
        assertEquals("changed", store.loadMessages(null).get(1).getMessage());
        // Loading with message 2 as the anchor gives a list that starts with message 1.
        assertEquals("1", store.loadMessages(resent).get(0).getMsgId());
        // Once a newer user message is stored, the FAQ position becomes 0.
        store.saveMessage(message("4", true, "2026-01-01 10:03:00"));
        assertEquals(0, store.getFaqPosition());
    }

    /**
     * Builds a message with id, sender and time only; its text stays unset unless a test sets it.
     */
    private static FeedbackMessage message(String id, boolean user, String time) {
        FeedbackMessage msg = new FeedbackMessage();
        msg.setMsgId(id);
        msg.setIsUser(user);
        msg.setCreateTime(time);
        return msg;
    }
}
