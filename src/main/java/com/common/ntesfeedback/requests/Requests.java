/*
 * Builds the feedback server's request addresses and forms. url joins the server host from
 * FaqConfig with /feedback/ and a path. form always starts with product and deviceId, then adds
 * name/value pairs; post turns the same form into UTF-8 bytes for a request body.
 */
package com.common.ntesfeedback.requests;

import android.content.Context;

import com.common.ntesfeedback.activities.FaqConfig;
import com.common.ntesfeedback.document.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import plugin.feedback.DeviceInfo;
import plugin.feedback.ServiceConfig;

/**
 * The feedback server's addresses (from the server host setting) and the form every request
 * carries: the product and this device's id, then the request's own fields.
 */
final class Requests {

    static String url(String path) {
        Context context = ServiceConfig.getInstance().getContext();
        return "http://" + FaqConfig.getInstance(context).getServerHost() + "/feedback/" + path;
    }

    static String form(String... fields) {
        Context context = ServiceConfig.getInstance().getContext();
        StringBuilder form = new StringBuilder();
        form.append("product=").append(encode(AppConfig.POLL_PRODUCT));
        form.append("&deviceId=").append(encode(DeviceInfo.getInstance().getImei(context)));
        // Takes the fields as name, value pairs; an odd trailing name has no value and is dropped,
        // so form("lastId") gives only product and deviceId. Values are URL-encoded, but names are
        // not.
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(encode(fields[i + 1]));
        }
        return form.toString();
    }

    static byte[] post(String... fields) {
        try {
            return form(fields).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty one, so a null device id gives "deviceId=".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
