/*
 * Runs one network diagnosis at a time. The diagnosis is given the server agent and host from the
 * feedback poller, the app version, the device id, the carrier label and the active network type.
 * The diagnosing flag is set here and cleared by DiagnosisResultListener when the run finishes, so
 * a run that never finishes blocks every later start.
 */
package plugin.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.ntesfeedback.activities.FeedbackPoller;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;

public class NetworkDiagnosis {
    /**
     * Shared with DiagnosisResultListener, which resets it when a run completes.
     */
    static boolean diagnosing;
    private static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return "";
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "";
        }

        String type = "";
        try {
            // The active network's type name in lowercase; it stays empty when there is no
            // connectivity service or active network.
            type = networkInfo.getTypeName().toLowerCase();
        } catch (Exception e) {
        }
        return type;
    }

    public static void startDiagnosis(Context context, String appId) {
        if (!diagnosing) {
            diagnosing = true;
            FeedbackPoller poller = FeedbackPoller.getInstance();
            LDNetDiagnoService netDiagnoService = new LDNetDiagnoService(
                    poller.getServerAgent(), poller.getServerAgent(), getAppVersion(context), poller.getServerHost(),
                    DeviceInfo.getInstance().getImei(context), appId, DeviceInfo.getInstance().getCarrierName(context), "", "", getNetworkTypeName(context), new DiagnosisResultListener());
            netDiagnoService.setIfUseJNICTrace(true);
            netDiagnoService.execute();
        }
    }

    private static String getAppVersion(Context context) {
        String version = "";
        try {
            // Reads the VERSION entry from the manifest meta-data. A missing bundle or entry
            // throws, the exception is swallowed, and an empty version is returned.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object ret = appInfo.metaData.get("VERSION");
            version = ret.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }
        return version;
    }
}
