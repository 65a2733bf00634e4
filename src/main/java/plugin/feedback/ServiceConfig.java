package plugin.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.ntesfeedback.document.AppConfig;

/**
 * The application context and the signed-in user, as the host app keeps them in its default
 * preferences ("userId", "headUrl"). init takes the latest context each time it is called.
 */
public class ServiceConfig {
    private static final ServiceConfig instance = new ServiceConfig();

    private Context context;
    private String key;

    public static ServiceConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        AppConfig.initMetaData(this.context);
    }

    public Context getContext() {
        return context;
    }

    public String getUserId() {
        return prefs().getString("userId", null);
    }

    public UserInfo getUserInfo() {
        return new UserInfo(prefs().getString("headUrl", null));
    }

    public void setKey(String key) {
        this.key = key;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static class UserInfo {
        private final String headUrl;

        UserInfo(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getHeadUrl() {
            return headUrl;
        }
    }
}
