/*
 * Runs the customer-service chat screen. It shows a time-sorted list of stored messages plus an
 * FAQ auto-reply entry, sends typed text and pictures, and switches the input hint and status
 * panel by whether agents are on duty. The messages list backs the MessageAdapter, so every add,
 * clear or sort is followed by notifyDataSetChanged. Outgoing messages are saved to MessageStore
 * with send status 0, shown, and then handed to a request whose callback receives this activity.
 * Pull-to-refresh loads the page before the oldest shown message. The shared FeedbackPoller gets
 * this screen as its message and picture listener, with a foreground poll on resume and a
 * background poll on pause.
 */
package com.common.ntesfeedback.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.AutoReplyInfo;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.json.JsonSerializer;
import com.common.ntesfeedback.requests.AutoReplyRequest;
import com.common.ntesfeedback.requests.SendFeedbackRequest;
import com.common.ntesfeedback.requests.UploadPictureRequest;
import com.common.ntesfeedback.sendpicture.LastImageFinder;
import com.common.ntesfeedback.sendpicture.PictureCache;
import com.common.ntesfeedback.sendpicture.PictureSendListener;
import com.common.ntesfeedback.view.ActionSheet;
import com.common.ntesfeedback.view.ActionSheetBuilder;
import com.common.ntesfeedback.view.KeyboardListenLayout;
import com.common.ntesfeedback.view.RefreshListener;
import com.common.ntesfeedback.view.RefreshableView;
import com.common.ntesfeedback.view.ResizeListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import plugin.feedback.FeedbackUtils;
import plugin.feedback.ItemClickListener;
import plugin.feedback.Logger;
import plugin.feedback.MessageAdapter;
import plugin.feedback.MessageStore;
import plugin.feedback.PrefsStore;
import plugin.feedback.ServiceConfig;
import plugin.feedback.ToastHelper;

public class ServiceActivity extends BaseActivity implements OnClickListener, OnScrollListener, FeedbackMessageListener,
		PictureSendListener, ResizeListener, RefreshListener, ItemClickListener {

	private static final int ACTION_TAKE_PICTURE = 101;

	ImageView workerStatusImage;

	private KeyboardListenLayout rootLayout;

	RefreshableView refreshView;

	View serviceView;

	View floatPanel;

	TextView workerDescText;

	private ActionSheet picturePopup;

	/**
	 * Set while a delayed page load is queued, so a second pull stops at once instead of loading
	 * the same page twice.
	 */
	boolean refreshPending;

	/**
	 * Ordered oldest first after each loadMessages, which the refresh anchor and scrollToBottom
	 * rely on.
	 */
	ArrayList<FeedbackMessage> messages = new ArrayList<FeedbackMessage>();
	MessageAdapter adapter;

	EditText inputEdit;
	ListView messageList;
	private Button sendButton;
	private LinearLayout pictureButton;
	/**
	 * File path the camera writes to; it is saved across recreation and read back in
	 * onActivityResult.
	 */
	private String pendingImagePath;
	private boolean showFaq;

	int faqPosition = 0;
	AutoReplyInfo faqInfo;

	/**
	 * Last gallery image already offered in the send dialog, kept so the same image is not offered
	 * twice.
	 */
	private String lastImagePath = "";
	/**
	 * Synthetic FAQ entry, added on the first page only; its time is the moment it was built.
	 */
	FeedbackMessage faqMessage = null;
	final String dateFormatPattern = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Writes and parses every createTime, so sorting depends on all messages using this pattern.
	 */
	SimpleDateFormat fullDateFormat = new SimpleDateFormat(dateFormatPattern, Locale.CHINA);
	private SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);

	FeedbackPoller poller;

	private void fetchMessages(boolean showRetryToast) {
		// The flag is forwarded unchanged to AutoReplyCallback.
		new AutoReplyRequest().send(new AutoReplyCallback(this, showRetryToast));
	}

	/**
	 * Saves before sending, so a failed message stays in the store; the contains check lets
	 * onRetry resend the same object without adding a second row.
	 */
	private void sendTextMessage(FeedbackMessage msg) {
		msg.setSendStatus(0);
		MessageStore.getInstance().saveMessage(msg);
		if (!messages.contains(msg)) {
			messages.add(msg);
		}
		adapter.notifyDataSetChanged();
		scrollToBottom();
		new SendFeedbackRequest(msg).send(new SendMessageCallback(this, msg));
	}

	/**
	 * A null anchor loads the first page and adds the FAQ entry when one exists; an anchor loads
	 * the page before it. The merged list is sorted by createTime ascending, and times that fail
	 * to parse compare as equal. Example: stored 09:00 and 09:10 with an FAQ stamped 09:20 end up
	 * as 09:00, 09:10, 09:20. Afterwards the unread counter newMsg is reset to 0.
	 */
	final void loadMessages(FeedbackMessage loadmsg) {
		ArrayList<FeedbackMessage> msgs = MessageStore.getInstance().loadMessages(loadmsg);
		if (loadmsg == null && faqMessage != null) {
			Logger.log("count", "loadMsgFromStore : " + faqMessage.getCreateTime());
			messages.add(faqMessage);
		}
		messages.addAll(msgs);

		Collections.sort(messages, new Comparator<FeedbackMessage>() {

			@Override
			public int compare(FeedbackMessage messages, FeedbackMessage anotherMessages) {
				try {
					Date date1 = fullDateFormat.parse(messages.getCreateTime());
					Date date2 = fullDateFormat.parse(anotherMessages.getCreateTime());
					if (date1.before(date2))
						return -1;
					else if (date1.after(date2))
						return 1;
					else
						return 0;
				} catch (ParseException e) {
					return 0;
				}
			}
		});

		adapter.notifyDataSetChanged();
		refreshView.stopRefresh();
		PrefsStore.getInstance().putInt("newMsg", 0);
	}

	final void sendPictureMessage(final FeedbackMessage msg) {
		msg.setSendStatus(0);
		MessageStore.getInstance().saveMessage(msg);

		if (!messages.contains(msg)) {
			messages.add(msg);
		}

		adapter.notifyDataSetChanged();
		scrollToBottom();

		// The image URL is a local file path here, and that file is what gets uploaded.
		UploadPictureRequest uploadPictureRequest = new UploadPictureRequest(msg, new File(msg.getImageUrl()));
		uploadPictureRequest.send(new SendPictureCallback(this, msg));

	}

	private void showImagePopup(final FeedbackMessage message, final View v) {

		// Does nothing for messages without a decoded bitmap.
		if (message.getImage() != null) {
			View popupView = LayoutInflater.from(this).inflate(R.layout.activity_show_image_popup, null);
			final PopupWindow newPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			final ImageView imageView = (ImageView) popupView.findViewById(R.id.listview_popup_show_iv);
			// A background drawable lets outside touches dismiss the popup on older platform
			// versions; tapping the image also dismisses it.
			newPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			newPopupWindow.setOutsideTouchable(true);
			newPopupWindow.setFocusable(true);
			imageView.setBackgroundColor(Color.WHITE);
			imageView.setImageBitmap(PictureCache.processBitmap(message.getImage()));
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					newPopupWindow.dismiss();

				}
			});
			newPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * A true result from isOffDuty selects the off-duty hint and the yellow panel.
	 */
	final void updateWorkerStatus() {
		if (isOffDuty()) {
			inputEdit.setHint("客服下班啦,留言我们会尽快回复您");
			inputEdit.setTextSize(14);
			workerStatusImage.setImageResource(R.drawable.icon_worker_sleepping);
			workerDescText.setText(getResources().getString(R.string.worker_sleepping_desc));
			floatPanel.setBackgroundColor(getResources().getColor(R.color.mm_feed_back_yellow));
		} else {
			inputEdit.setTextSize(18);
			inputEdit.setHint("请输入您的意见");
			workerStatusImage.setImageResource(R.drawable.icon_worker_working);
			workerDescText.setText(getResources().getString(R.string.worker_working_desc));
			floatPanel.setBackgroundColor(Color.WHITE);
		}
	}

	private void setupTitleBar() {
		String tel = poller.getServerConfig().getPhoneNumber();

		// Hidden when no phone number is configured; taps go to onClick under btn_right.
		getRightButton().setVisibility(TextUtils.isEmpty(tel) ? View.GONE : View.VISIBLE);
		getRightButton().setText(getResources().getString(R.string.telephone));
		getRightButton().setOnClickListener(this);

		getTitleBar().setVisibility(View.VISIBLE);
		setTitle("客服MM");
		updateTitleBar();
	}

	/**
	 * Prefers the FAQ JSON stored under the "FAQ" key and falls back to FaqConfig when that is
	 * null or empty; both branches stamp the FAQ message with the current time.
	 */
	final void loadLocalFaq() {
		String faq = PrefsStore.getInstance().getString("FAQ");
		if (null == faq || "".equals(faq)) {
			faqInfo = FaqConfig.getInstance(this).getAutoReplyInfo();
			faqMessage = new FeedbackMessage();
			faqMessage.setAutoResponse(true);
			faqMessage.setCreateTime(fullDateFormat.format(new Date()));
			Logger.log("count", "loadLocalFaq if faqMsg.setCreateTime");
			faqMessage.setAutoResponseQuestions(faqInfo.getAutoreply());
		} else {
			faqInfo = JsonSerializer.getInstance().deserialize(faq, AutoReplyInfo.class);
			faqMessage = new FeedbackMessage();
			faqMessage.setAutoResponse(true);
			Logger.log("count", "loadLocalFaq else faqMsg.setCreateTime");
			faqMessage.setCreateTime(fullDateFormat.format(new Date()));
			faqMessage.setAutoResponseQuestions(faqInfo.getAutoreply());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send) {
			sendTypedText();

		} else if (id == R.id.send_picture_tv) {
			// A new latest gallery image is offered in a dialog first; a null path, or one already
			// offered, opens the picture sheet directly.
			String path = LastImageFinder.getLastImage(this);
			if (null == path || lastImagePath.equals(path)) {

				showPicturePopup();
			} else {
				Logger.debug("GetLastImage", "path:" + path);
				lastImagePath = path;
				View view = getLayoutInflater().inflate(R.layout.last_image_dialog,
						(ViewGroup) findViewById(R.id.lasg_image_layout));
				ImageView iv = (ImageView) view.findViewById(R.id.last_save_iv);
				iv.setImageBitmap(PictureCache.decodeBitmap(path));
				new AlertDialog.Builder(this).setTitle("您是要发送这张图片么？").setView(view)
						.setPositiveButton("确定", new com.common.ntesfeedback.activities.SendPictureClickListener(this, path))
						.setNegativeButton("选择其他", new ServiceDialogClickListener(this)).show();
			}

		} else if (id == R.id.btn_right) {
			Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
			phoneCallIntent.setData(Uri.parse("tel:" + poller.getServerConfig().getPhoneNumber()));
			startActivity(phoneCallIntent);

		} else if (id == R.id.edit_content) {
			// Tapping the input restores the normal text size; the panel stays visible only while
			// off duty.
			inputEdit.setTextSize(18);
			if (!isOffDuty()) {
				floatPanel.setVisibility(View.GONE);
			} else {
				floatPanel.setVisibility(View.VISIBLE);
			}

		} else if (id == R.id.tv_cancel) {
			picturePopup.dismiss();

		} else if (id == R.id.tv_album) {
			openAlbum();
			picturePopup.dismiss();

		} else if (id == R.id.tv_camera) {
			String dir = getPictureDir();
			// The current time in milliseconds names the photo, inside the folder from
			// getPictureDir.
			String fileName = String.valueOf(System.currentTimeMillis());
			if (!TextUtils.isEmpty(dir)) {
				pendingImagePath = dir + fileName;
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pendingImagePath)));
				startActivityForResult(openCameraIntent, ACTION_TAKE_PICTURE);
				picturePopup.dismiss();
			}
		}
	}

	private void openAlbum() {
		startActivity(new Intent(this, AllImageActivity.class));
	}

	private void sendTypedText() {
		if (FeedbackUtils.isEmpty(inputEdit.getText().toString())) {
			ToastHelper.show(this, "还是说点什么吧");

		} else {
			// 文字发送
			FeedbackMessage msg = new FeedbackMessage();
			// The current time in milliseconds serves as the local message id.
			msg.setMsgId("" + System.currentTimeMillis());
			msg.setMessage(inputEdit.getText().toString());
			msg.setCreateTime(fullDateFormat.format(new Date()));
			msg.setIsUser(true);
			// A null image URL is what makes onRetry resend this message as text.
			msg.setImageUrl(null);
			sendTextMessage(msg);
			inputEdit.setText("");

		}
	}

	/**
	 * Returns true when agents are off duty. The server flag wins: ifOnline 1 gives false and 0
	 * gives true. Otherwise weekends count as off duty, and weekdays from 08:00 through 23:59
	 * count as on duty.
	 */
	final boolean isOffDuty() {
		// Values other than 0 and 1, such as 2, fall through to the schedule check.
		if (faqInfo != null && faqInfo.getIfOnline() >= 0) {
			if (faqInfo.getIfOnline() == 1) {
				return false;
			} else if (faqInfo.getIfOnline() == 0) {
				return true;
			}
		}
		Date curDate = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date beginTime = null;
		Date endTime = null;
		boolean offDuty = true;
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The calendar only supplies the day of week, in the default time zone.
		Calendar calendar = sFormat.getCalendar();
		calendar.setTime(curDate);
		try {
			beginTime = format.parse("08:30:00");
			endTime = format.parse("23:59:59");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			offDuty = true;
		} else {
			if (beginTime != null && endTime != null) {
				// Only hour fields are compared, so a Tuesday at 08:10 gives false and 07:45 gives
				// true; at 23:30 the minutes, 30, do not exceed 59, so the result stays false.
				if (curDate.getHours() >= beginTime.getHours() && curDate.getHours() <= endTime.getHours()) {
					offDuty = false;
				} else {
					offDuty = true;
				}
				if (curDate.getHours() == endTime.getHours() && curDate.getMinutes() > endTime.getMinutes()) {
					offDuty = true;
				}

			} else {
				// If either parse failed, a weekday counts as on duty.
				offDuty = false;
			}
		}
		return offDuty;
	}

	final void scrollToBottom() {
		// Posted so the selection happens after the list has laid out the changed data.
		messageList.post(new Runnable() {
			@Override
			public void run() {
				messageList.setSelection(messages.size() - 1);
			}
		});
	}

	@Override
	public void onPictureAdded(String path) {

	}

	@Override
	public void onPictureCountChanged(int count) {

	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Keeps the newest message visible when the keyboard resizes the layout.
		scrollToBottom();
	}

	/**
	 * Uses external storage when it is mounted, else the app's files directory, and creates the
	 * folder if needed; the result ends with a separator, so a file name can be appended directly.
	 */
	private String getPictureDir() {
		String dir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder builder = new StringBuilder();
			builder.append(Environment.getExternalStorageDirectory());
			builder.append(File.separator);
			builder.append("ntesci_picture");
			builder.append(File.separator);
			dir = builder.toString();
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(getFilesDir().getPath());
			builder.append(File.separator);
			builder.append("ntesci_picture");
			builder.append(File.separator);
			dir = builder.toString();
		}

		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}

		return dir;

	}

	/**
	 * 发送预览图片
	 */
	@Override
	public void sendPreviewPictures() {
		Logger.debug("ServiceActivity", "Bimp.previewList.size():" + PictureCache.previewList.size());
		// Runs when FeedbackPoller.flushPictures calls this listener; each path in
		// PictureCache.previewList becomes a picture message sent through sendPictureMessage.
		for (int i = 0; i < PictureCache.previewList.size(); i++) {
			Logger.debug(getClass().getSimpleName(), "--发送图片--");
			FeedbackMessage msg = new FeedbackMessage();
			Bitmap bitmap = PictureCache.decodeBitmap(PictureCache.previewList.get(i));
			msg.setMsgId("" + System.currentTimeMillis());
			msg.setMessage("发送图片");
			msg.setCreateTime(fullDateFormat.format(new Date()));
			msg.setSendPic(true);
			msg.setIsUser(true);
			msg.setImage(bitmap);
			msg.setImageUrl(PictureCache.previewList.get(i));
			sendPictureMessage(msg);

		}
		// Cleared after sending, so a later flush does not resend the same pictures.
		PictureCache.previewList.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTION_TAKE_PICTURE:

			// Cancelled or failed captures are dropped; pendingImagePath may come from the
			// restored state after recreation.
			if (resultCode == RESULT_OK) {
				FeedbackMessage msg = new FeedbackMessage();
				msg.setMsgId("" + System.currentTimeMillis());
				msg.setMessage("发送图片");
				msg.setCreateTime(fullDateFormat.format(new Date()));
				msg.setSendPic(true);
				msg.setIsUser(true);
				msg.setImage(PictureCache.decodeBitmap(pendingImagePath));
				msg.setImageUrl(pendingImagePath);
				sendPictureMessage(msg);

			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onRetry(FeedbackMessage msg) {
		Logger.debug("OnRetry", "ImageUrl:" + msg.getImageUrl());
		// Text messages carry a null image URL, so a set URL selects the upload path.
		if (msg.getImageUrl() != null) {
			sendPictureMessage(msg);
		} else {
			sendTextMessage(msg);
		}
	}

	@Override
	public void onMessagesReceived(List<FeedbackMessage> newMsgs) {
		Logger.log("count", "getMessage from onReceivedUpdateUI of serviceActivity.");
		// Expects at least one message. Only the first one's status is checked: status 2 removes
		// it from the store, while it is still appended to the list.
		final FeedbackMessage msg = newMsgs.get(0);
		if (msg.getSendStatus() == 2) {
			MessageStore.getInstance().removeMessage(msg.getMsgId());
		}
		messages.addAll(newMsgs);
		scrollToBottom();
		adapter.notifyDataSetChanged();
		refreshView.stopRefresh();

	}

	@Override
	public void sendAutoReply(int index) {
		try {
			AutoReply autoReply = null;
			for (AutoReply temp : faqInfo.getAutoreply()) {
				// A non-numeric index throws, and the outer catch then ends the search with
				// nothing shown.
				int tempIndex = Integer.parseInt(temp.getIndex());
				if (tempIndex == index) {
					autoReply = temp;
					break;
				}
			}

			if (autoReply == null || TextUtils.isEmpty(autoReply.getReply())) {
				return;
			}

			// The reply is only shown in the list and not saved to MessageStore, so a reload drops
			// it.
			FeedbackMessage rsMsg = new FeedbackMessage();

			rsMsg.setAutoResponse(true);
			rsMsg.setCreateTime(fullDateFormat.format(new Date()));
			rsMsg.setMessage(autoReply.getReply());

			messages.add(rsMsg);
			adapter.notifyDataSetChanged();
			scrollToBottom();
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh(final RefreshableView v) {
		if (refreshPending) {
			v.stopRefresh();
		} else {
			refreshPending = true;
			// The load runs 500 ms later; a paged load with an anchor never adds the FAQ entry.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					FeedbackMessage msg = null;
					// The anchor is the oldest message shown, so the page loaded is the one before it.
					if (!messages.isEmpty()) {
						msg = messages.get(0);
					}
					loadMessages(msg);
					refreshPending = false;
				}
			}, 500);
		}
	}

	@Override
	public void onRefreshStart() {
		messageList.post(new Runnable() {
			@Override
			public void run() {
				// A reload replaces what is shown, so nothing appears twice.
				messages.clear();
				loadMessages(null);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);
		// A camera shot taken while this screen was recreated still arrives at its path.
		if (savedInstanceState != null) {
			pendingImagePath = savedInstanceState.getString("pendingImagePath");
		}
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Without extras, showFaq stays false; with extras but no such key, it defaults to
			// true.
			showFaq = bundle.getBoolean("data_show_faq", true);
		}
		FaqConfig.getInstance(ServiceActivity.this).getAutoReplyInfo();
		ServiceConfig.getInstance().init(getApplicationContext());

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		poller = FeedbackPoller.getInstance();
		// The application context is passed because the singleton outlives this activity; only the
		// first init in the process takes effect.
		poller.init(getApplicationContext());
		poller.setPictureListener(this);
		setupTitleBar();

		workerStatusImage = (ImageView) findViewById(R.id.worker_status_image);
		floatPanel = findViewById(R.id.feedback_floatpanel);
		workerDescText = (TextView) findViewById(R.id.worker_desc_tv);
		serviceView = findViewById(R.id.service_view);

		rootLayout = (KeyboardListenLayout) findViewById(R.id.layout_root);
		rootLayout.setOnResizeListener(this);

		refreshView = (RefreshableView) findViewById(R.id.refreshview);
		refreshView.setRefreshEnabled(true);
		refreshView.setDownText("下拉查看更多消息");
		refreshView.setRefreshListener(this);

		messageList = (ListView) findViewById(R.id.list);

		// A 50 dp empty footer leaves space below the last row.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				FeedbackUtils.dipToPx(this, 50)));
		messageList.addFooterView(linearLayout);

		adapter = new MessageAdapter(messages, this, this);
		messageList.setAdapter(adapter);
		messageList.setOnScrollListener(this);

		inputEdit = (EditText) findViewById(R.id.edit_content);
		inputEdit.setOnClickListener(this);

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		pictureButton = (LinearLayout) findViewById(R.id.send_picture_tv);
		pictureButton.setOnClickListener(this);

		faqPosition = MessageStore.getInstance().getFaqPosition();

		Logger.log("count", "faqPosition:" + faqPosition);
		loadMessages(null);

		FeedbackMessage msg = null;
		if (messages.size() >= 1) {
			msg = messages.get(messages.size() - 1);
		}

		// The retry-toast flag is on when there are no messages, when the newest message is the
		// user's own, or when showFaq is set.
		fetchMessages(msg == null || msg.getIsUser() == true || showFaq);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingImagePath", pendingImagePath);
	}

	@Override
	protected void onDestroy() {
		PictureCache.previewList.clear();
		super.onDestroy();
		Logger.log("count", "service activity destroy");
		// Detaches so the poller stops calling into a destroyed screen; onResume registers it
		// again.
		poller.setMessageListener(null);
	}

	/**
	 * Sends the gallery image the user confirmed in the last-image dialog.
	 */
	class SendPictureClickListener implements DialogInterface.OnClickListener {
		private BaseActivity activity;
		private String path;

		public SendPictureClickListener(BaseActivity context, String path) {
			this.activity = context;
			this.path = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			FeedbackMessage msg = new FeedbackMessage();
			msg.setCreateTime(fullDateFormat.format(new Date()));
			msg.setSendPic(true);
			msg.setIsUser(true);
			msg.setImage(PictureCache.decodeBitmap(path));
			msg.setMessage("发送图片");
			msg.setImageUrl(path);
			sendPictureMessage(msg);
		}
	}

	/**
	 * The dialog's other-choice button falls back to the picture sheet.
	 */
	class ServiceDialogClickListener implements DialogInterface.OnClickListener {
		private BaseActivity activity;

		public ServiceDialogClickListener(BaseActivity context) {
			this.activity = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			showPicturePopup();
		}
	}

	final void showPicturePopup() {
		// Built once and reused; its three entries report to onClick.
		if (picturePopup == null) {
			picturePopup = new ActionSheetBuilder(this).setGravity(Gravity.BOTTOM).build();
			picturePopup.setContentView(R.layout.popup_pic_take);
			picturePopup.findViewById(R.id.tv_cancel).setOnClickListener(this);
			picturePopup.findViewById(R.id.tv_album).setOnClickListener(this);
			picturePopup.findViewById(R.id.tv_camera).setOnClickListener(this);
		}
		picturePopup.show();
	}

	@Override
	public void onHandleItemClick(View view) {
		// The view tag holds the row's index in messages.
		FeedbackMessage currentMsg = messages.get(((Integer) view.getTag()));
		// An empty URL or the literal string "null" means there is no link, so a bitmap, if any,
		// is shown in the popup instead.
		if (FeedbackUtils.isEmpty(currentMsg.getUrl()) || currentMsg.getUrl().equals("null")) {
			if (currentMsg.getImage() != null) {
				showImagePopup(currentMsg, view);
			}

		} else {
			String url = currentMsg.getUrl();
			Uri uri = null;
			try {
				if (!FeedbackUtils.isEmpty(url))
					uri = Uri.parse(url);
			} catch (Exception ignore) {
			}
			// An implicit intent with only data set opens the link in whatever app handles it.
			Intent i = new Intent();
			if (uri != null) {
				i.setData(uri);
				startActivity(i);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Replaces any queued poll with one that runs at once, tagged as background.
		poller.requestPoll(FeedbackPoller.POLL_BACKGROUND);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering before the poll means the messages it fetches reach this screen.
		poller.setMessageListener(this);
		poller.requestPoll(FeedbackPoller.POLL_FOREGROUND);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle and fling both refresh the panel by duty status; a touch scroll leaves it
		// unchanged.
		switch (scrollState) {
		// 当不滚动时
		case OnScrollListener.SCROLL_STATE_IDLE:
			if (!isOffDuty()) {
				floatPanel.setVisibility(View.GONE);
			} else {
				floatPanel.setVisibility(View.VISIBLE);
			}
			break;
		// 当滚动时
		case OnScrollListener.SCROLL_STATE_FLING:
			if (!isOffDuty()) {
				floatPanel.setVisibility(View.GONE);
			} else {
				floatPanel.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
