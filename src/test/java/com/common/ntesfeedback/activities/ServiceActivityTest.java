/*
 * Drives ServiceActivity under Robolectric against the local feedback server that ChatHost holds.
 * Each test opens the activity through the host, acts on its views, then waits with waitFor for
 * the background work before checking the message list, the rendered rows, the MessageStore and
 * what the server recorded for the host's device. Failure cases point the app at the port of a
 * socket that was bound and then closed, so connections there are refused. A fresh host is built
 * before each test and its server is stopped after it.
 */
package com.common.ntesfeedback.activities;

import static com.common.ntesfeedback.activities.ChatHost.row;
import static com.common.ntesfeedback.activities.ChatHost.textView;
import static com.common.ntesfeedback.activities.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.view.RefreshableView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import feedbackserver.FeedbackServer;
import plugin.feedback.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {
    /**
     * New for every test in setUp, so server flags, replies and reports from one test do not reach
     * the next.
     */
    private ChatHost host;

    @Before
    public void setUp() throws Exception {
        host = new ChatHost();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * missing under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the box and clicks send the way a user would, so an empty string runs the same path as
     * an empty box.
     */
    private static void type(ServiceActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_content)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Reads the newest message; the list must not be empty, which holds after open because the FAQ
     * row is always at index 0 in these tests.
     */
    private FeedbackMessage last(ServiceActivity activity) {
        return activity.messages.get(activity.messages.size() - 1);
    }

    @Test
    public void openingShowsTitleServerFaqAndStatusPanel() {
        // The online flag must be set before open, because the server's answer to the opening
        // requests decides the status panel and the hint.
        host.server.setOnline(1);
        ServiceActivity activity = host.open();

        assertEquals("客服MM", text(activity.getWindow().getDecorView(), R.id.title_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_right).getVisibility());
        FeedbackMessage faq = activity.messages.get(0);
        assertTrue(faq.isAutoResponse);
        assertNotNull(textView(row(activity, 0), "怎么退票？"));
        assertEquals("客服MM工作时间 9:00-24:00，有问题请直接留言", text(activity.floatPanel, R.id.worker_desc_tv));
        assertEquals("请输入您的意见", activity.inputEdit.getHint().toString());
    }

    @Test
    public void unreachableServerGivesLocalFaqAndServiceHours() throws Exception {
        // Port 0 binds a free port; closing it right after leaves a port that refuses connections,
        // and pointAt must happen before open so the opening requests fail.
        ServerSocket closed = new ServerSocket(0);
        host.pointAt(closed.getLocalPort());
        closed.close();
        ServiceActivity activity = host.open();

        // The local FAQ has a different first question from the server's, which shows the screen
        // fell back to it.
        assertNotNull(textView(row(activity, 0), "怎样联系客服？"));
        // No server flag: on duty on weekdays from the 08 hour through the 23 hour.
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        // HOUR_OF_DAY runs 0 to 23, so only the lower bound needs a check; for example Wednesday
        // 08:15 gives onDuty true and the normal hint, while Saturday at any hour gives the
        // off-duty hint.
        boolean onDuty = day != Calendar.SATURDAY && day != Calendar.SUNDAY && now.get(Calendar.HOUR_OF_DAY) >= 8;
        assertEquals(onDuty ? "请输入您的意见" : "客服下班啦,留言我们会尽快回复您", activity.inputEdit.getHint().toString());
    }

    @Test
    public void typedMessageReachesServerAndShowsSent() {
        ServiceActivity activity = host.open();
        type(activity, "我的票在哪里");
        // Sending runs off the main thread, so the test polls until the newest message reaches
        // status 2, which the test treats as sent (status 1 is failed).
        waitFor(() -> last(activity).getSendStatus() == 2);

        List<FeedbackServer.Message> received = host.server.conversation(host.device);
        assertEquals("我的票在哪里", received.get(0).text);
        FeedbackMessage sent = last(activity);
        // The server's id for the message replaces the local one, so the two match.
        assertEquals(received.get(0).id, sent.getMsgId());
        assertEquals(sent.getCreateTime(), text(row(activity, activity.messages.size() - 1), R.id.text_time));
        // Index 0 is the typed message, so the store must hold nothing earlier in this test.
        assertEquals("我的票在哪里", MessageStore.getInstance().getAllMessages().get(0).getMessage());
        assertEquals("", activity.inputEdit.getText().toString());
    }

    @Test
    public void emptyBoxToastsAndSendsNothing() {
        ServiceActivity activity = host.open();
        // Counting rows before and after shows that the empty send added none.
        int shown = activity.messages.size();
        type(activity, "");

        assertEquals("还是说点什么吧", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, activity.messages.size());
        assertTrue(host.server.conversation(host.device).isEmpty());
    }

    @Test
    public void failedSendShowsRetryAndTapSendsAgain() throws Exception {
        ServiceActivity activity = host.open();
        // The activity opens against the working server first, so only the send, not the opening
        // requests, meets the refused port.
        ServerSocket closed = new ServerSocket(0);
        host.pointAt(closed.getLocalPort());
        closed.close();
        type(activity, "在吗");
        waitFor(() -> last(activity).getSendStatus() == 1);
        View failed = row(activity, activity.messages.size() - 1);
        // On a failed send the time cell shows the retry prompt instead of the time.
        assertEquals("发送失败，点击重试", text(failed, R.id.text_time));
        assertEquals(1, MessageStore.getInstance().getAllMessages().get(0).getSendStatus());

        // Points the app back at the live server, then tapping the failed bubble retries the same
        // message.
        host.pointAt(host.server.getPort());
        failed.findViewById(R.id.text_content).performClick();
        waitFor(() -> last(activity).getSendStatus() == 2);
        assertEquals("在吗", host.server.conversation(host.device).get(0).text);
        // The retry updates the stored entry instead of adding a second one.
        assertEquals(1, MessageStore.getInstance().getAllMessages().size());
    }

    @Test
    public void agentReplyAppearsAfterPollIsStoredAndItsLinkOpens() {
        ServiceActivity activity = host.open();
        type(activity, "你好");
        waitFor(() -> last(activity).getSendStatus() == 2);
        // A reply queued on the server only reaches the screen through the app's polling, so the
        // test waits until the newest message is no longer the user's.
        host.server.reply(host.device, "详见 www.example.com 或点击 ntescaipiao://order?id=9");
        waitFor(() -> !last(activity).getIsUser());

        FeedbackMessage reply = last(activity);
        assertEquals("详见 www.example.com 或点击 ntescaipiao://order?id=9", reply.getMessage());
        // Index 1 follows the user's own message at index 0, so the reply was stored under the
        // same id it shows.
        assertEquals(reply.getMsgId(), MessageStore.getInstance().getAllMessages().get(1).getMsgId());
        View row = row(activity, activity.messages.size() - 1);
        assertEquals("详见 www.example.com 或点击 ntescaipiao://order?id=9", text(row, R.id.text_content));
        // A non-empty URL span list means the text was linkified.
        assertTrue(((TextView) row.findViewById(R.id.text_content)).getUrls().length > 0);
        row.findViewById(R.id.text_content).performClick();
        // Of the two links in the text, the test expects the tap to start an activity for the
        // custom-scheme one.
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals("ntescaipiao://order?id=9", opened.getData().toString());
    }

    @Test
    public void faqQuestionTapAddsItsAnswerAndMoreWhileOnline() {
        // With the online flag, the "更多" link shows the working-hours toast checked below.
        host.server.setOnline(1);
        ServiceActivity activity = host.open();
        View faq = row(activity, 0);
        // Tapping a question adds its answer as a new auto-response at the end of the list.
        textView(faq, "怎么退票？").performClick();

        assertTrue(last(activity).isAutoResponse);
        assertTrue(last(activity).getMessage().startsWith("在“我的订单”里打开这张订单"));
        textView(faq, "更多").performClick();
        assertEquals(activity.getString(R.string.worker_working_desc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullingDownAddsOlderHistoryOnce() {
        // Twenty-five sent user messages, one minute apart, so ordering by time gives history 0 to
        // history 24.
        for (int i = 0; i < 25; i++) {
            FeedbackMessage msg = new FeedbackMessage();
            msg.setMsgId("h" + i);
            msg.setMessage("history " + i);
            msg.setCreateTime(String.format("2026-01-01 10:%02d:00", i));
            msg.setIsUser(true);
            msg.setSendStatus(2);
            MessageStore.getInstance().saveMessage(msg);
        }
        ServiceActivity activity = host.open();
        // 21 rows are history 5 to history 24 (20 messages) plus the FAQ row.
        assertEquals(21, activity.messages.size());
        assertEquals("history 5", activity.messages.get(0).getMessage());

        // The refresh finishes through posted main-thread work, so the looper clock is advanced
        // 600 ms to run it.
        activity.refreshView.startRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HashSet<String> texts = new HashSet<String>();
        for (FeedbackMessage msg : activity.messages) {
            texts.add(msg.getMessage());
        }
        // 26 is the 21 rows plus the five older messages, history 0 to history 4; a set of 26
        // distinct texts shows no message was added twice.
        assertEquals(26, activity.messages.size());
        assertEquals(26, texts.size());
        assertEquals("history 0", activity.messages.get(0).getMessage());

        // Another refresh with no older history left ends, once the looper is drained, with 21
        // rows.
        activity.onRefreshStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, activity.messages.size());
    }

    @Test
    public void refreshViewTakesItsLayoutFromAttributeOrCode() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.refreshLayout, String.valueOf(R.layout.item_service_auto_title)).build();
        // A layout given through the refreshLayout attribute is inflated, leaving two children in
        // the view.
        assertEquals(2, new RefreshableView(host.app, attrs).getChildCount());

        // A layout set from code brings its list: a pull goes to the list, not the header.
        RefreshableView view = new RefreshableView(host.app);
        view.setRefreshEnabled(true);
        view.setLayout(R.layout.activity_service);
        // A touch down at y 0 then a move to y 100; a scrollY of 0 shows the header was not pulled
        // down.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0));
        assertEquals(0, view.getScrollY());
    }

    @Test
    public void diagnosisWishRunsDiagnosisOfServerAndUploadsReport() {
        ServiceActivity activity = host.open();
        // The diagnosis wish is set before the message is sent, so the server's handling of that
        // message already sees it.
        host.server.wantDiagnosis(host.device);
        type(activity, "网络很慢");
        waitFor(() -> !host.server.reports(host.device).isEmpty());

        String report = host.server.reports(host.device).get(0);
        // Passing the report as the message prints it if the check fails; the line shows the
        // diagnosis connected to the feedback server's own port.
        assertTrue(report, report.contains("TCP connect 127.0.0.1:" + host.server.getPort() + " ok"));
        assertTrue(report, report.contains("deviceId: " + host.device));
    }

    @Test
    public void phoneButtonDialsServiceLine() {
        ServiceActivity activity = host.open();
        activity.findViewById(R.id.btn_right).performClick();

        // The right title button starts a dial intent, not a call, with the service number as a
        // tel: URI.
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getData().toString());
    }
}
