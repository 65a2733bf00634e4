/*
 * Holds one chat message as it is stored, sent and shown. It is a plain data holder with a getter
 * and setter per field. Gson fills it from the poll's JSON, and the screens set the rest.
 */
package com.common.ntesfeedback.document;

import android.graphics.Bitmap;

/**
 * One chat message: the user's (text or picture), an agent's reply, or an automatic reply with
 * FAQ questions. sendStatus 0 sending, 1 failed, 2 sent. The decoded picture is not kept in the
 * store or sent over the wire.
 */
public class FeedbackMessage {
    private String msgId;
    private String message;
    /**
     * Kept as text; MessageTimeComparator parses it with the screen's full date format, and times
     * that don't parse compare as equal.
     */
    private String createTime;
    private boolean isUser;
    private String imageUrl;
    private String url;
    /**
     * 0 sending, 1 failed, 2 sent. The field starts at 0, so a new message counts as sending until
     * it is set.
     */
    private int sendStatus;
    private boolean sendPic;
    /**
     * Gson skips transient fields, so a message built from JSON always has a null image until
     * setImage is called.
     */
    private transient Bitmap image;
    /**
     * Public and without a getter, so readers use the field directly, while writers can also call
     * setAutoResponse.
     */
    public boolean isAutoResponse;
    /**
     * The FAQ entries that an automatic reply offers as questions; null for ordinary messages.
     */
    private AutoReply[] autoResponseQuestions;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean getIsUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isSendPic() {
        return sendPic;
    }

    public void setSendPic(boolean sendPic) {
        this.sendPic = sendPic;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setAutoResponse(boolean isAutoResponse) {
        this.isAutoResponse = isAutoResponse;
    }

    public AutoReply[] getAutoResponseQuestions() {
        return autoResponseQuestions;
    }

    public void setAutoResponseQuestions(AutoReply[] autoResponseQuestions) {
        this.autoResponseQuestions = autoResponseQuestions;
    }
}
