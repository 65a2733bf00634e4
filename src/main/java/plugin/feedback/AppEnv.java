package plugin.feedback;

import android.content.Context;

import com.common.ntesfeedback.activities.FaqConfig;

/**
 * The app's environment: the application context ServiceConfig.init received, and the host the
 * requests go to.
 */
public class AppEnv {
    private static final AppEnv instance = new AppEnv();

    public static AppEnv getInstance() {
        return instance;
    }

    public Context getContext() {
        return ServiceConfig.getInstance().getContext();
    }

    public HostConfig getHostConfig() {
        return new HostConfig();
    }

    public class HostConfig {

        public String getHost() {
            return FaqConfig.getInstance(getContext()).getServerHost();
        }
    }
}
