/*
 * Keeps one process-wide poller that asks the feedback server for new agent messages while this
 * app's own task is on top. Callers run init once to bind the application context, load FaqConfig
 * and read the saved first-message flag. requestPoll and scheduleNextPoll then queue a single
 * MSG_POLL on pollHandler, which runs pollOnline. When the app is not in front, pollOnline defers
 * itself by pollInterval; otherwise it sends a PollFeedbackRequest anchored on the newest agent
 * message and hands this poller to PollCallback. The listeners for incoming messages and picture
 * flushing are stored here, so the chat screen can register and detach itself.
 */
package com.common.ntesfeedback.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.requests.PollFeedbackRequest;
import com.common.ntesfeedback.sendpicture.PictureSendListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import plugin.feedback.MessageStore;
import plugin.feedback.ServiceConfig;

public class FeedbackPoller {
	public static final int POLL_BACKGROUND = 1;
	public static final int POLL_FOREGROUND = 0;

	private static final int MSG_POLL = 1;

	/**
	 * Created eagerly at class load, so getInstance never returns null, but serverConfig and prefs
	 * stay null until init runs.
	 */
	private static FeedbackPoller sInstance = new FeedbackPoller();
	private static Object sLock = new Object();

	/**
	 * Weak so the singleton does not keep a Context alive; a cleared reference makes pollOnline
	 * treat the app as not in front.
	 */
	WeakReference<Context> contextRef;
	FaqConfig serverConfig = null;
	FeedbackMessageListener listener = null;
	FeedbackMessageListener messageListener = null;
	private PictureSendListener pictureListener = null;
	SharedPreferences prefs;

	/**
	 * Holds POLL_FOREGROUND or POLL_BACKGROUND and is written by requestPoll, setPollState and
	 * stopPolling.
	 */
	int pollState = POLL_FOREGROUND;

	private String userId = null;
	private String pendingUrl = null;
	private String pendingToken = null;
	private HashMap<String, String> extras = null;

	private boolean firstMsgSet = false;

	private boolean polling = false;

	private FeedbackPoller() {
	}

	private void loadPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		firstMsgSet = prefs.getBoolean("sp_key_mm_first_msg_set", false);
	}

	public static FeedbackPoller getInstance() {
		return sInstance;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the instance, so
	 * queued polls run on that thread.
	 */
	Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_POLL:
				pollOnline();
				break;
			default:
				break;
			}
		}
	};

	final void pollOnline() {
		Context context = contextRef == null ? null : contextRef.get();

		// Rescheduling instead of requesting keeps the loop alive while the app is in the
		// background, without touching the network.
		if (context == null || !isAppForeground(context)) {
			pollHandler.removeMessages(MSG_POLL);
			pollHandler.sendEmptyMessageDelayed(MSG_POLL, serverConfig.pollInterval);
			return;
		}
		// The newest agent message anchors the request; when there is no such message, the
		// no-argument request is sent.
		FeedbackMessage lastMsg = findLastAgentMessage();
		PollFeedbackRequest pollRequest = (lastMsg == null) ? new PollFeedbackRequest()
				: new PollFeedbackRequest(lastMsg.getMsgId());
		pollRequest.send(new PollCallback(this));
	}

	/**
	 * Sorts the stored messages in place, oldest createTime first, then walks back from the newest
	 * to find the first one that is neither from the user nor an auto response. Times that fail to
	 * parse compare as equal, so those messages keep their relative order under the stable sort.
	 * Example: agent 10:00, auto 10:03 and user 10:05 sort into that order; the walk skips 10:05
	 * and 10:03 and returns 10:00.
	 */
	private FeedbackMessage findLastAgentMessage() {
		final ArrayList<FeedbackMessage> msgs = MessageStore.getInstance().getAllMessages();

		Collections.sort(msgs, new Comparator<FeedbackMessage>() {

			@Override
			public int compare(FeedbackMessage object1, FeedbackMessage object2) {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					Date dt1 = formatter.parse(object1.getCreateTime());
					Date dt2 = formatter.parse(object2.getCreateTime());
					if (dt1.getTime() > dt2.getTime()) {
						return 1;
					} else if (dt1.getTime() < dt2.getTime()) {
						return -1;
					} else {
						return 0;
					}
				} catch (ParseException e) {
					return 0;
				}
			}
		});

		for (int i = msgs.size() - 1; i >= 0; i--) {
			FeedbackMessage msg = msgs.get(i);
			if (!msg.getIsUser() && !msg.isAutoResponse) {
				return msg;
			}
		}

		return null;
	}

	public FeedbackPoller setServerKey(String serverKey) {
		serverConfig.setServerKey(serverKey);
		return sInstance;
	}

	public void requestPoll(int reason) {
		pollState = reason;
		// Dropping any queued poll first keeps at most one MSG_POLL pending, so the poll runs
		// once, right away.
		pollHandler.removeMessages(MSG_POLL);
		pollHandler.sendEmptyMessage(MSG_POLL);
	}

	public void init(Context context) {
		// Only the first call binds a context; later calls with another context change nothing.
		if (contextRef == null) {
			contextRef = new WeakReference<>(context);
			ServiceConfig.getInstance().init(context);
			serverConfig = FaqConfig.getInstance(context);

			loadPrefs(context);
		}
	}

	protected void setMessageListener(FeedbackMessageListener listener) {
		messageListener = listener;
	}

	public void setPictureListener(PictureSendListener pictureListener) {
		this.pictureListener = pictureListener;
	}

	/**
	 * Needs init to have loaded prefs first; commit writes synchronously, so the flag survives a
	 * restart.
	 */
	public void setFirstMsgSet(boolean firstMsgSet) {
		this.firstMsgSet = firstMsgSet;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("sp_key_mm_first_msg_set", firstMsgSet);
		edit.commit();
	}

	public boolean isFirstMsgSet() {
		return firstMsgSet;
	}

	public void setPollState(int pollState) {
		this.pollState = pollState;
	}

	public void reportKey(String key) {
		ServiceConfig.getInstance().setKey(key);
	}

	/**
	 * Compares the package of the top activity in the most recent task with this app's package; an
	 * empty task list or any exception gives false.
	 */
	public boolean isAppForeground(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
			if (tasks == null || tasks.isEmpty()) {
				return false;
			}
			String topPkgName = tasks.get(0).topActivity.getPackageName();
			if (context.getPackageName().equals(topPkgName)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ignored) {
			return false;
		}
	}

	public FaqConfig getServerConfig() {
		return serverConfig;
	}

	public FeedbackMessageListener getListener() {
		return messageListener;
	}

	public boolean isPolling() {
		return polling;
	}

	/**
	 * Turning polling on schedules the next poll after pollInterval; PollCallback keeps scheduling
	 * while it stays on.
	 */
	public void setPolling(boolean polling) {
		this.polling = polling;
		if (polling) {
			scheduleNextPoll();
		}
	}

	/**
	 * Replaces a queued poll rather than adding one, so repeated calls never stack polls.
	 */
	final void scheduleNextPoll() {
		pollHandler.removeMessages(MSG_POLL);
		pollHandler.sendEmptyMessageDelayed(MSG_POLL, serverConfig.pollInterval);
	}

	/**
	 * Delivers to the registered picture listener, which ServiceActivity sets to itself.
	 */
	public void flushPictures() {
		pictureListener.sendPreviewPictures();
	}

	public void stopPolling() {
		setPollState(FeedbackPoller.POLL_BACKGROUND);
		// Clears every queued message and runnable on the handler; the polling flag is left as it
		// is.
		pollHandler.removeCallbacksAndMessages(null);
	}

	public String getServerHost() {
		return serverConfig.getServerHost();
	}

	public String getServerToken() {
		return serverConfig.getServerToken();
	}

	public String getServerAgent() {
		return serverConfig.getServerAgent();
	}

	public String getServerEmail() {
		return serverConfig.getServerEmail();
	}

	public String getPendingToken() {
		return pendingToken;
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public String getUserId() {
		return ServiceConfig.getInstance().getUserId();
	}

	public boolean isWorkerOnline() {
		return serverConfig.isWorkerOnline();
	}

}
