/*
 * Binds a list of feedback chat messages to list rows of three kinds: messages the user sent,
 * replies from a service agent, and automatic replies with suggested questions. getItemViewType
 * picks the kind from the message flags. getView then inflates or reuses a ViewHolder for that
 * kind and fills it, loading pictures from local files, the image file cache or a download. Some
 * taps reach the ItemClickListener through onClick, with the row position stored as the view's
 * tag; others use listener objects built around this adapter. Binding also writes back into
 * messages, storing a detected link URL and a loaded bitmap.
 */
package plugin.feedback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.ntesfeedback.R;
import com.common.ntesfeedback.activities.FeedbackPoller;
import com.common.ntesfeedback.document.AutoReply;
import com.common.ntesfeedback.document.FeedbackMessage;
import com.common.ntesfeedback.image_loader.ImageFileCache;
import com.common.ntesfeedback.image_loader.ImageDownloader;
import com.common.ntesfeedback.image_loader.ImageLoader;
import com.common.ntesfeedback.sendpicture.PictureCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 在线客服的聊天信息的Adapter
 */
public class MessageAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<FeedbackMessage> messages;
    private SimpleDateFormat shortTimeFormat, fullTimeFormat;
    Context context;
    ItemClickListener clickListener;
    final String timeFormatPattern = "MM-dd HH:mm:ss";

    /**
     * The caller's list itself is kept, not a copy, so rows follow later changes to it once the
     * list view refreshes.
     */
    public MessageAdapter(ArrayList<FeedbackMessage> messages, Context context,
            ItemClickListener clickListener) {
        super();
        this.shortTimeFormat = new SimpleDateFormat(timeFormatPattern, Locale.CHINA);
        this.fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        this.messages = messages;
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * The characters a link may end with; extractUrlFrom trims any trailing characters outside
     * this lowercase set.
     */
    private String allowedUrlChars = "&.:/?0123456789abcdefghijklmnopqrstuvwxyz";

    //解析url
    private String extractUrlFrom(String content, String prefix) {
        String url = null;

        if (content.contains(prefix)) {
            int idx = content.length() - 1;
            char last = content.charAt(idx);
            while (allowedUrlChars.indexOf(last) == -1) {
                idx = idx - 1;
                last = content.charAt(idx);
            }

            int start = content.indexOf(prefix);
            int end = idx + 1;
            url = content.substring(start, end);
        }
        return url;
    }

    /**
     * 判断文件是否存在
     */
    final boolean localFileExists(String localfile) {
        // Null or empty paths count as missing, so a message without a local picture shows the
        // loading icon.
        if (localfile != null && localfile.equals("") == false) {
            File file = new File(localfile);
            return file.exists();
        }

        return false;
    }

    //提取ntescaipiao链接
    private String extractCaipiaoUrl(String content) {
        // Lowercasing makes the prefix match case-insensitive and lets letters match the lowercase
        // allowed set; the returned link is therefore lowercase too.
        String lowcaseContent = content.toLowerCase(Locale.US);
        return extractUrlFrom(lowcaseContent, "ntescaipiao");
    }

    //弹窗显示图片
    public void showImagePopup(FeedbackMessage message, View view) {
        if (message.getImageUrl() != null) {
            View popupView = LayoutInflater.from(context).inflate(R.layout.activity_show_image_popup,
                    null);// 自定义显示图像的layout

            PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT); //全屏显示

            ImageView imageView = (ImageView) popupView.findViewById(R.id.listview_popup_show_iv);

            // 设置window的属性
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);

            imageView.setImageBitmap(PictureCache.getBitmap(message.getImageUrl()));
            // The full picture is read from PictureCache by the message's image path; a tap on it
            // goes to PopupDismissListener together with this popup.
            imageView.setOnClickListener(new PopupDismissListener(this, popup));

            popup.showAtLocation(view, Gravity.BOTTOM, 0, 0); // 需要指定Gravity
        }
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1, 2), because the
        // list view recycles rows only between positions of the same type.
        return 3;
    }

    // 0:用户发送 1:客服回复 2:自动回复
    @Override
    public int getItemViewType(int position) {
        // BaseAdapter's default here is 0, so a failure while reading the message falls back to
        // the user-sent layout.
        int type = super.getItemViewType(position);
        try {
            FeedbackMessage item = messages.get(position);
            if (item.getIsUser()) {
                type = 0;
                FeedbackUtils.normalizePunctuation(item.getMessage());
            } else if (item.isAutoResponse) {
                type = 2;
            } else {
                type = 1;
            }
        } catch (Exception e) {
        }
        return type;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedbackMessage item = messages.get(position);
        int type = getItemViewType(position);
        ViewHolder holder = null;

        // A new row is built only when there is nothing to recycle. Each kind fills just the
        // holder fields its layout has, so picContent, for example, stays null for service and
        // automatic rows.
        if (convertView == null) {
            switch (type) {
            case 1: // 客服回复
                convertView = LayoutInflater.from(context).inflate(R.layout.item_service_receive,
                        null);
                holder = new ViewHolder(this);
                holder.textContent = (TextView) convertView.findViewById(R.id.text_content);
                holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                break;
            case 0: // 用户发送
                convertView = LayoutInflater.from(context).inflate(R.layout.item_service_send, null);
                holder = new ViewHolder(this);
                holder.position = position;
                holder.textContent = (TextView) convertView.findViewById(R.id.text_content);
                holder.picContent = (ImageView) convertView.findViewById(R.id.pic_content);
                holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.headImg = (ImageView) convertView.findViewById(R.id.head_img);
                break;
            case 2: // 自动回复
                convertView = LayoutInflater.from(context).inflate(R.layout.item_service_auto, null);

                holder = new ViewHolder(this);
                holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
                holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.onlineText = (TextView) convertView.findViewById(R.id.online_text);
                break;
            default:
                break;
            }
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on every call, so recycled rows reuse the view
        // lookups done when they were inflated.
        holder = (ViewHolder) convertView.getTag();
        //图片点击
        if (holder.picContent != null) {
            holder.picContent.setOnClickListener(new ImageClickListener(this, item));
        }

        switch (type) {
        case 0: {
            if (item.isSendPic()) {
                holder.picContent.setVisibility(View.VISIBLE);
                //加载图片
                if (!localFileExists(item.getImageUrl())) {
                    holder.picContent.setImageResource(R.drawable.image_loading_icon);
                } else {
                    holder.picContent.setImageBitmap(PictureCache.getBitmap(item.getImageUrl()));
                }

                holder.textContent.setVisibility(View.GONE);
            } else {
                String content = FeedbackUtils.normalizePunctuation(item.getMessage());
                holder.textContent.setText(content);
                holder.textContent.setOnClickListener(new TextClickListener(this, item));
                holder.textContent.setVisibility(View.VISIBLE);
                holder.picContent.setVisibility(View.GONE);
            }
            // 0:发送中 1:发送失败 2:发送成功
            switch (item.getSendStatus()) {
            case 2:
                holder.textTime.setText(item.getCreateTime());
                break;
            case 0:
                holder.textTime.setText("正在发送");
                break;
            case 1:
                holder.textTime.setText("发送失败，点击重试");
                break;
            default:
                break;
            }

            if (item.isSendPic() && !localFileExists(item.getImageUrl())) {
                holder.textTime.setText("未找到图片");
            }

            // The side image is shown only for failed sends, next to the retry text.
            holder.image.setVisibility(item.getSendStatus() == 1
                    ? View.VISIBLE : View.GONE);

            // The head picture is requested only once a server token exists; HeadImageCallback
            // gets the holder so the result reaches this row's views.
            if (FeedbackPoller.getInstance().getServerToken() != null) {
                ImageLoader.load(ServiceConfig.getInstance().getUserInfo().getHeadUrl(),
                        new HeadImageCallback(this, holder));
            }
            break;
        }

        case 1: {
            String content = FeedbackUtils.normalizePunctuation(item.getMessage());
            String lowercaseContent = content.toLowerCase(Locale.US);

            holder.textContent.setText(content);
            // 打开文字自动识别连接打开
            holder.textContent.setAutoLinkMask(Linkify.ALL);
            holder.textContent.setMovementMethod(LinkMovementMethod.getInstance());

            // A detected link is stored on the message only if it has none yet, so the first URL
            // found is kept; the text passed in is already lowercase.
            String url = extractCaipiaoUrl(lowercaseContent);
            if (item.getUrl() == null && url != null) {
                item.setUrl(url);
            }
            holder.textTime.setText(item.getCreateTime());
            holder.image.setVisibility(FeedbackUtils.isNotEmpty(item.getImageUrl()) ? View.VISIBLE
                    : View.GONE);
            // Taps on the text and picture go to onClick, which forwards them to the
            // ItemClickListener; the Integer position tag tells it which message was tapped.
            holder.textContent.setOnClickListener(MessageAdapter.this);
            holder.textContent.setTag(Integer.valueOf(position));

            if (FeedbackUtils.isNotEmpty(item.getImageUrl())) {
                // The file cache is keyed by the lowercase MD5 hex of the picture URL. On a hit
                // the scaled bitmap is shown, the full bitmap is kept on the message, and the
                // picture becomes clickable. On a miss a download starts and ImageLoadCallback
                // receives this adapter.
                String imageMD5 = FeedbackUtils.md5Hex(item.getImageUrl());
                Bitmap bm = ImageFileCache.loadBitmap(imageMD5);
                if (bm != null) {
                    holder.image.setImageBitmap(PictureCache.scaleBitmap(bm));
                    item.setImage(bm);
                    holder.image.setOnClickListener(MessageAdapter.this);
                    holder.image.setTag(Integer.valueOf(position));
                } else {
                    // A recycled row drops the last message's picture, and its picture is not
                    // clickable until this one is loaded.
                    holder.image.setImageDrawable(null);
                    holder.image.setOnClickListener(null);
                    ImageDownloader task = new ImageDownloader(item.getImageUrl());
                    task.download(new ImageLoadCallback(this));
                }
            }

            break;
        }
        case 2: {
            holder.textTime.setText(item.getCreateTime());
            // A recycled row still holds the children added at its last bind, so they are removed
            // before the text and questions are added again.
            holder.layoutContent.removeAllViews();

            // 处理消息
            if (FeedbackUtils.isNotEmpty(item.getMessage())) {
                TextView textView = new TextView(context);
                textView.setTextColor(context.getResources().getColor(R.color.mm_color_v2_text_black));
                textView.setTextSize(16.0f);

                String content = FeedbackUtils.normalizePunctuation(item.getMessage());
                textView.setText(content);
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.layoutContent.addView(textView, params);
            }

            // 处理相关问题
            holder.onlineText.setVisibility(View.GONE);
            AutoReply[] questions = item.getAutoResponseQuestions();
            if (questions != null) {
                holder.onlineText.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                for (AutoReply reply : questions) {
                    TextView quesView = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.item_service_auto_title, null);
                    quesView.setText(Html.fromHtml("<u>" + reply.getQuestion() + "</u>"));
                    quesView.setOnClickListener(new AutoReplyClickListener(this, reply));
                    holder.layoutContent.addView(quesView, params);
                }

                // A "more" entry follows the questions only while the poller reports an agent
                // online, and only when there are questions.
                if (FeedbackPoller.getInstance().isWorkerOnline()) {
                    TextView quesView = (TextView) LayoutInflater.from(context).inflate(
                            R.layout.item_service_auto_title, null);
                    quesView.setText("更多");
                    quesView.setOnClickListener(new MoreClickListener(MessageAdapter.this));
                    holder.layoutContent.addView(quesView, params);
                }
            }
            break;
        }
        default:
            break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no listener was given.
        if (clickListener != null) {
            clickListener.onHandleItemClick(v);
        }
    }
}
