/*
 * Global client settings held in static fields: fixed product and environment constants, mutable
 * flags chosen by a static initializer, and values read at run time. The initializer runs once
 * when the class loads and uses the test flag to set the log level and decide whether the online
 * environment is used. getUserAgent builds a user-agent string from device data and VERSION, which
 * initMetaData fills from the manifest. A private helper reads host overrides from a file on
 * external storage.
 */
package com.common.ntesfeedback.document;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;

import plugin.feedback.AppEnv;
import plugin.feedback.Logger;
import plugin.feedback.FeedbackUtils;

/**
 * app配置信息
 *
 */
public class AppConfig {

    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";//微信APPID
    public static final String YX_APP_ID = "YX_APP_ID_PLACEHOLDER";
    //客户端类型
    public static final String API_PRODUCT = "4";
    //urs 产品号
    public static final String URS_PRODUCT = "movie_client";
    //轮询接口使用的产品号
    public static final String POLL_PRODUCT = "movie_client";
    //产品版本号
    public static final String API_VER_INT = "12";
    // 设备类型
    public static final String DEVICE_TYPE = "android";
    //操作系统
    public static final String OS_TYPE_ANDROID = "android";
    //客户端评论最大长度
    public static final int MAX_DESC_LENGTH = 100;

    public static final String URL_ONLINE = "online.example";
    public static final String URL_CONFIRM = "203.0.113.10";
    public static final String URL_TEST = "203.0.113.20";
    public static final String URL_LOOkUP = "lookup.example";

    public static String IP_ONLINE = "";
    public static boolean fake = false;
    //为true时使用测试环境并打开日志
    public static boolean test = false;
    public static boolean build = false;
    public static boolean order = false;

    //是否连接线上环境
    public static boolean isCurrentOnline = true;

    /**
     * 手机当前版本，自动从manefest获取
     */
    public static String VERSION = "1.0";

    public static String appId = "";//AppId

    public static String channel = "";//市场渠道

    public static String domain = "";

    static {
        // With test false as declared, this branch only silences logging and leaves the online
        // flag true.
        if (!test) {
            Logger.logLevel = 0;
        } else {
            order = true;
            isCurrentOnline = false;
            Logger.logLevel = 3;
            // Test mode falls back to URL_TEST when no host is configured, but switches back to
            // online if the configured host is the online or confirm address.
            String optionalHost = AppEnv.getInstance().getHostConfig().getHost();
            if (FeedbackUtils.isEmpty(optionalHost)) {
                optionalHost = URL_TEST;
            }
            if (URL_CONFIRM.equals(optionalHost) || URL_ONLINE.equals(optionalHost)) {
                fake = false;
                isCurrentOnline = true;
            }
        }
    }


    /**
     * 获取手机UA信息
     *
     * @return UA信息
     */
    public static String getUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        // Produces, for example, "ACME(android 13 X;Maker Phone;1080*2400) 4/1.0" for release 13,
        // display X and a 1080 by 2400 screen.
        userAgent.append("ACME");
        userAgent.append("(");
        userAgent.append(DEVICE_TYPE);
        userAgent.append(" ");
        userAgent.append(Build.VERSION.RELEASE);
        userAgent.append(" ");
        userAgent.append(Build.DISPLAY);
        userAgent.append(";");
        // The manufacturer and its trailing space are left out when it is empty or reported as
        // "unknown".
        if (!FeedbackUtils.isEmpty(Build.MANUFACTURER) && !"unknown".equals(Build.MANUFACTURER)) {
            userAgent.append(Build.MANUFACTURER);
            userAgent.append(" ");
        }
        userAgent.append(Build.MODEL);
        userAgent.append(";");
        // Needs AppEnv to hold a context; width and height are joined with '*'.
        userAgent.append(AppEnv.getInstance().getContext().getResources().getDisplayMetrics().widthPixels + "*" + AppEnv.getInstance().getContext().getResources().getDisplayMetrics().heightPixels);
        userAgent.append(") ");
        userAgent.append(API_PRODUCT + "/" + AppConfig.VERSION);
        return userAgent.toString();
    }


    /**
     * 初始化meta-data
     *
     * @param context
     */
    public static void initMetaData(Context context) {
        try {
            String pkgName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            // A missing key makes toString throw, and the exception is caught, so fields set
            // before the failing key keep their new values; with no Channel entry, appId and
            // VERSION are set and channel stays "".
            AppConfig.appId = appInfo.metaData.get("APPKEY").toString();//取APPKEY
            AppConfig.VERSION = appInfo.metaData.get("VERSION").toString();//取VERSION
            String channel = appInfo.metaData.get("Channel").toString();//取Channel
            channel = FeedbackUtils.isEmpty(channel) ? "acme" : channel;
            AppConfig.channel = channel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 从外部存储的hosts文件读取各行的第二列，依次写回传入的数组
    private static void setupHost(String... optionalHost) {
        final String fileName = Environment.getExternalStorageDirectory() + File.separator + "custom_hosts.txt";
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(fileName);
            // Decoded with the platform default charset.
            byte[] data = FeedbackUtils.readStream(inStream);
            String content = new String(data).trim();
            String[] config = content.split("\n");
            for (int i = 0; i < optionalHost.length; i++) {
                String line = config[i];
                // Line i fills slot i with its second space-separated token, so "x y" gives "y";
                // fewer lines than slots, or a line without a space, throws and is logged, and
                // slots filled before that stay filled.
                optionalHost[i] = line.split(" ")[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
