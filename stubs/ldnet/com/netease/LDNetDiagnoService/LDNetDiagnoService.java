/*
 * Stand-in for the network-diagnosis library, which is not to be had here; written from the
 * app's calls (plugin.feedback.NetworkDiagnosis). It does the real work: looks up the host it is
 * given ("name" or "name:port"), opens a TCP connection to it, and reports what it found, with
 * the app's and device's details, as text.
 */
package com.netease.LDNetDiagnoService;

import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LDNetDiagnoService {
    private static final int CONNECT_TIMEOUT = 5000;

    private final String[] details;
    private final String host;
    private final LDNetDiagnoListener listener;
    private final StringBuilder report = new StringBuilder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public LDNetDiagnoService(String appCode, String appName, String appVersion, String host, String deviceId,
            String appId, String carrier, String isoCountryCode, String mobileCountryCode, String networkType,
            LDNetDiagnoListener listener) {
        this.details = new String[] { "appCode: " + appCode, "appName: " + appName, "appVersion: " + appVersion,
                "deviceId: " + deviceId, "appId: " + appId, "carrier: " + carrier, "isoCountryCode: " + isoCountryCode,
                "mobileCountryCode: " + mobileCountryCode, "networkType: " + networkType };
        this.host = host;
        this.listener = listener;
    }

    /**
     * Tracing through native code is not part of this stand-in; the flag is accepted and ignored.
     */
    public void setIfUseJNICTrace(boolean use) {
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose();
                final String text = report.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnNetDiagnoFinished(text);
                    }
                });
            }
        }, "LDNetDiagnoService").start();
    }

    private void diagnose() {
        for (String detail : details) {
            record(detail);
        }
        record("host: " + host);
        int colon = host.lastIndexOf(':');
        String name = colon < 0 ? host : host.substring(0, colon);
        int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(name);
        } catch (Exception e) {
            record("DNS lookup of " + name + " failed: " + e);
            return;
        }
        for (InetAddress address : addresses) {
            record("DNS: " + name + " -> " + address.getHostAddress());
        }
        for (InetAddress address : addresses) {
            long start = System.currentTimeMillis();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                record("TCP connect " + address.getHostAddress() + ":" + port + " ok, "
                        + (System.currentTimeMillis() - start) + " ms");
            } catch (Exception e) {
                record("TCP connect " + address.getHostAddress() + ":" + port + " failed: " + e);
            } finally {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void record(final String line) {
        report.append(line).append('\n');
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnNetDiagnoUpdated(line);
            }
        });
    }
}
