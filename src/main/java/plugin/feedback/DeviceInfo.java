/*
 * Gathers device identity and network facts for the feedback module through a lazily created
 * singleton. getImei resolves an id in fallback order: the in-memory cache, a stored system
 * setting, the telephony device id, the Wi-Fi MAC address, and finally a random id persisted to a
 * file. Whatever it picks is written back to the setting and cached. getWifiState records its
 * answer in the shared networkState field, which isWifiConnected and isWapNetwork read through it.
 * isWapNetwork falls back to the preferred APN row when Wi-Fi is down.
 */
package plugin.feedback;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public class DeviceInfo {
   private static DeviceInfo instance = null;
    private int networkState;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Static, so a resolved id is shared by every caller for the life of the process; an empty
     * value means nothing has been resolved yet.
     */
    private static String cachedImei = "";
    public String getImei(Context context) {
        if (FeedbackUtils.isNotEmpty(cachedImei)) {
            return cachedImei;
        }

        // Checked before the hardware sources so that an id chosen earlier, even a random one,
        // stays the same across runs.
        String imei = FeedbackUtils.getSystemSetting(context, "ntes_tech_imei", true);
        if (isValidImei(imei)) {
            cachedImei = imei;
            return imei;
        }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }

        if (!isValidImei(imei)) {
            String macStr = "";
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                try {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        macStr = wifiInfo.getMacAddress();
                    }
                } catch (Exception e) {
                }
            }
            // The MAC is used only if it passes the same validity check; otherwise a file-backed
            // random id takes its place.
            if (!isValidImei(macStr)) {
                imei = readOrCreateImeiFile(context);
            } else {
                imei = macStr;
            }
        }

        // Stored even when the id came from telephony or the MAC, so later runs return it from the
        // setting.
        FeedbackUtils.putSystemSetting(context, "ntes_tech_imei", imei, true);
        cachedImei = imei;
        return imei;
    }

    /**
     * An id is valid if it has at least 10 characters and at least one character other than '0' or
     * ':'. For example, "0000000000" and "00:00:00:00:00:00" are rejected.
     */
    private boolean isValidImei(String imei) {
        if (imei == null || imei.length() < 10) {
            return false;
        }
        for (int i = 0; i < imei.length(); i++) {
            if (imei.charAt(i) != '0' && imei.charAt(i) != ':') {
                return true;
            }
        }
        return false;
    }

    private String readOrCreateImeiFile(Context context) {
        // Prefers external storage when it is mounted and falls back to the app's internal files
        // directory.
        File file = new File(resolveDataDir(true, context) + File.separator + "imei");
        String imei = "";
        // An empty file is left by a write that failed; it gets a new id like a missing one.
        if (!file.exists() || file.length() == 0) {
            try {
                imei = "";
                file.createNewFile();
                imei = generateRandomId();
                try (FileOutputStream os = new FileOutputStream(file)) {
                    os.write(imei.getBytes("utf-8"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imei;
        }
        // An existing non-empty file is read back, so the random id survives even if the system
        // setting is lost.
        try (FileInputStream is = new FileInputStream(file)) {
            // Reads at most 33 bytes in a single call and trims whitespace; the file is non-empty
            // here, so len is at least 1.
            byte[] buf = new byte[33];
            int len = is.read(buf, 0, buf.length);
            imei = new String(buf, 0, len, "utf-8").trim();

            return imei;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
        return imei;
    }

    /**
     * Builds 32 characters drawn from the 36-character pool, prepends the current time in
     * milliseconds, hashes the result with md5Hex, lowercases it and prefixes "r".
     */
    private String generateRandomId() {
        StringBuffer keyPool = new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyz");

        StringBuffer randomStr = new StringBuffer();
        Random rnd = new Random();

        int poolLen = keyPool.length();

        for (int i = 0; i < 32; i++) {
            // 从36个字符里随机挑选一个字符
            randomStr.append(keyPool.charAt(rnd.nextInt(poolLen)));
        }

        return "r" + FeedbackUtils.md5Hex(System.currentTimeMillis() + randomStr.toString()).toLowerCase(Locale.CHINA);
    }

    /**
     * Maps the SIM operator code by prefix to a fixed label. An empty code returns an unknown
     * marker, and an unmatched prefix or a null context returns "".
     */
    public String getCarrierName(Context context) {
        if (context != null) {
            String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (FeedbackUtils.isEmpty(simOperator))
                return "unkown";
            if (simOperator.startsWith("46000") || simOperator.startsWith("46002")) {
                return "移动";
            } else if (simOperator.startsWith("46001")) {
                return "联通";
            } else if (simOperator.startsWith("46003")) {
                return "电信";
            }

        }
        return "";
    }

    // 0 when Wi-Fi is connected or connecting, 1 otherwise (also when the device has no Wi-Fi)
    public int getWifiState(Context context) {
        if (context != null) {
            ConnectivityManager cmanager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cmanager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (info == null || info.getState() != NetworkInfo.State.CONNECTED
                    && info.getState() != NetworkInfo.State.CONNECTING) {
                // When context is null the field is left untouched, so the previous state is
                // returned (0 before any call).
                networkState = 1;
            } else {
                networkState = 0;
            }
        }

        return networkState;
    }

    public String getExternalStorageDir() {
        if (isExternalStorageMounted()) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    /**
     * Returns the external path when externalPriority is set and storage is mounted; otherwise it
     * returns the internal files path, or null when context is null.
     */
    private String resolveDataDir(boolean externalPriority, Context context) {
        String path = null;

        if (externalPriority) {
            path = getExternalStorageDir();
            if (FeedbackUtils.isNotEmpty(path)) {
                return path;
            }
        }

        if (context != null) {
            path = context.getFilesDir().getPath();
        } else {
            path = null;
        }

        return path;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String getSdkVersion() {
        return Build.VERSION.SDK;
    }

    public boolean isWifiConnected(Context context) {
        return getWifiState(context) == 0;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The settings object is returned even when the query throws, so callers may get one with
     * unset fields. If several rows match, each loop pass overwrites the previous one and the last
     * row wins.
     */
    public ApnSettings getCurrentApn(Context context) {
        Cursor apnCursor = null;
        ApnSettings apnSettings = null;
        try {
            apnSettings = new ApnSettings();

            apnCursor = context.getContentResolver().query(
                    Uri.parse("content://telephony/carriers/preferapn"), new String[]{"name", "apn",
                            "proxy ", "port"}, "current=1", null, null);
            if (apnCursor != null) {
                final int count = apnCursor.getCount();
                final int idxName = 0;
                final int idxAPN = 1;
                final int idxProxy = 2;
                final int idxPort = 3;
                // The cursor must be positioned on the first row before reading, and each pass
                // advances it to the next row.
                apnCursor.moveToFirst();

                for (int i = 0; i < count; i++) {
                    apnSettings.setName(apnCursor.getString(idxName));
                    apnSettings.setApn(apnCursor.getString(idxAPN));
                    String szProxy = apnCursor.getString(idxProxy);
                    String szPort = apnCursor.getString(idxPort);
                    apnSettings.setProxy(new ProxyInfo(szProxy, szPort));
                    apnCursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            return apnSettings;
        } finally {
            if (apnCursor != null) {
                apnCursor.close();
            }
        }
        return apnSettings;
    }

    /**
     * Always false while Wi-Fi is connected. Otherwise, an empty APN name counts as WAP when a
     * proxy host is set, and a non-empty name counts when it contains "wap"; any exception leaves
     * the result false.
     */
    public boolean isWapNetwork(Context context) {
        boolean isWap = false;
        boolean isWifiConnected = isWifiConnected(context);
        try {
            if (!isWifiConnected) {
                ApnSettings apnSettings = getCurrentApn(context);
                if (FeedbackUtils.isEmpty(apnSettings.getApn())) {
                    ProxyInfo proxyInfo = apnSettings.getProxy();
                    isWap = (proxyInfo == null) ? false : (!FeedbackUtils.isEmpty(proxyInfo
                            .getHost()));
                } else {
                    isWap = apnSettings.getApn().contains("wap");
                }
            }
        } catch (RuntimeException e) {
        } catch (Exception e) {
        }

        return isWap;
    }
}
