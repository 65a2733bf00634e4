package com.common.ntesfeedback.document;

/**
 * How long one request took: status code, response length, duration, start time, URL and
 * whether it went over Wi-Fi (1) or not (2).
 */
public class DelayEvent {
    private int code;
    private String data;
    private long length;
    private String stime;
    private String url;
    private int wifi;

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }
}
