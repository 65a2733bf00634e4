package com.common.ntesfeedback.activities;

import android.content.Context;
import android.preference.PreferenceManager;

import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.json.JsonSerializer;

import java.io.IOException;
import java.io.InputStream;

import plugin.feedback.FeedbackUtils;

/**
 * The feedback settings, read once from assets/faq_config.json: the server host, token, agent,
 * email, service phone number, poll interval (ms), server key and the local FAQ.
 */
public class FaqConfig {
    private static final String SETTINGS_FILE = "faq_config.json";
    private static FaqConfig instance;

    private transient Context context;
    String serverHost;
    String serverToken;
    String serverAgent;
    String serverEmail;
    String phoneNumber;
    String serverKey;
    long pollInterval;
    private AutoReplyInfo faq;

    /**
     * Keeps the latest caller's application context for reading the cached FAQ.
     */
    public static synchronized FaqConfig getInstance(Context context) {
        if (instance == null) {
            try {
                InputStream in = context.getAssets().open(SETTINGS_FILE);
                instance = JsonSerializer.getInstance().deserialize(new String(FeedbackUtils.readStream(in), "UTF-8"),
                        FaqConfig.class);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("can not read " + SETTINGS_FILE, e);
            }
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The FAQ of the server's last good answer, else the local one.
     */
    public AutoReplyInfo getAutoReplyInfo() {
        String cached = PreferenceManager.getDefaultSharedPreferences(context).getString("FAQ", null);
        if (FeedbackUtils.isEmpty(cached)) {
            return faq;
        }
        return JsonSerializer.getInstance().deserialize(cached, AutoReplyInfo.class);
    }

    public boolean isWorkerOnline() {
        return getAutoReplyInfo().getIfOnline() == 1;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getServerToken() {
        return serverToken;
    }

    public String getServerAgent() {
        return serverAgent;
    }

    public String getServerEmail() {
        return serverEmail;
    }
}
