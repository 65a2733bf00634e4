/*
 * Builds one Robolectric test world: a stub feedback server, app settings aimed at it on loopback,
 * ServiceConfig bound to the test application, and a task list with ServiceActivity on top.
 * Helpers open the chat screen once its FAQ has arrived, build list rows, find text views, and run
 * the main looper alongside real background threads.
 */
package com.common.ntesfeedback.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import feedbackserver.FeedbackServer;
import plugin.feedback.DeviceInfo;
import plugin.feedback.ServiceConfig;

/**
 * What the tests share: the stub server on loopback with the settings pointing at it, the app in
 * front (the host's running task), and the main looper run until a condition holds.
 */
public class ChatHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final FeedbackServer server;
    public final String device;

    public ChatHost() throws Exception {
        // The FAQ answer the stub serves is read as UTF-8 from the stubs file, relative to the
        // test run's working directory.
        server = new FeedbackServer(0, new String(Files.readAllBytes(Paths.get("stubs/server/faq.json")), "UTF-8"));
        server.start();
        // Binds ServiceConfig to this test's application, so MessageStore opens a handle for it
        // rather than one left from an earlier test.
        ServiceConfig.getInstance().init(app);
        pointAt(server.getPort());
        FaqConfig.getInstance(app).pollInterval = 100;
        // The poller is a process-wide singleton: bind it to this test's app again.
        FeedbackPoller.getInstance().contextRef = null;
        FeedbackPoller.getInstance().setPolling(false);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ServiceActivity.class);
        // Code that asks ActivityManager for running tasks now sees ServiceActivity on top, as if
        // the app were in front.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The key under which the tests look up this client's conversation on the server.
        device = DeviceInfo.getInstance().getImei(app);
    }

    /** A content provider of the device (media store, telephony) answering one row. */
    public static class Provider extends ContentProvider {
        /**
         * Static, so a test sets the row before registering the provider; it needs one value per
         * projected column.
         */
        public static Object[] row;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public void pointAt(int port) {
        FaqConfig.getInstance(app).serverHost = "127.0.0.1:" + port;
    }

    public ServiceActivity open() {
        final ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // faqInfo is set some time after setup, so the looper runs until it is.
        waitFor(() -> activity.faqInfo != null);
        return activity;
    }

    public static View row(ServiceActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(com.common.ntesfeedback.R.id.list);
        // A null convertView asks the adapter for a row built fresh rather than a recycled one.
        return activity.adapter.getView(position, null, list);
    }

    /**
     * Depth-first; returns the first TextView whose text equals text exactly, or null.
     */
    public static TextView textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, its clock keeping pace with real time, until done holds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor moves the looper's clock 20 ms and runs what is due, while the 20 ms sleep
            // gives the server and worker threads real time, so both clocks advance together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so a condition that never holds ends the test after 15 seconds.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
