/*
 * Keeps the conversation in one SQLite table and reads it back as FeedbackMessage lists. Each call
 * goes through db(), which opens the database on the context ServiceConfig holds, so
 * ServiceConfig.init must run first. Rows are mapped to messages by column position, so query and
 * COLUMNS must stay in step.
 */
package plugin.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.ntesfeedback.document.FeedbackMessage;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The conversation kept on the device (SQLite), keyed by message id. Pages hold the newest
 * PAGE_SIZE messages older than an anchor, oldest first.
 */
public class MessageStore {
    private static final int PAGE_SIZE = 20;
    /**
     * This order fixes the indexes query reads, 0 for msg_id through 7 for send_pic.
     */
    private static final String COLUMNS = "msg_id, message, create_time, is_user, image_url, url, send_status, send_pic";
    private static final MessageStore instance = new MessageStore();

    private SQLiteOpenHelper helper;
    private Context helperContext;

    public static MessageStore getInstance() {
        return instance;
    }

    /**
     * A new helper is built whenever ServiceConfig's context differs from the last call's;
     * synchronized so concurrent callers don't race on helper.
     */
    private synchronized SQLiteDatabase db() {
        Context context = ServiceConfig.getInstance().getContext();
        if (helper == null || helperContext != context) {
            helperContext = context;
            helper = new SQLiteOpenHelper(context, "feedback_messages.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // create_time is TEXT, so ORDER BY and the < and > comparisons below compare
                    // strings and follow time only while the stored strings sort that way.
                    db.execSQL("CREATE TABLE messages (msg_id TEXT PRIMARY KEY, message TEXT, create_time TEXT,"
                            + " is_user INTEGER, image_url TEXT, url TEXT, send_status INTEGER, send_pic INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public void saveMessage(FeedbackMessage msg) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msg.getMsgId());
        values.put("message", msg.getMessage());
        values.put("create_time", msg.getCreateTime());
        values.put("is_user", msg.getIsUser() ? 1 : 0);
        values.put("image_url", msg.getImageUrl());
        values.put("url", msg.getUrl());
        values.put("send_status", msg.getSendStatus());
        values.put("send_pic", msg.isSendPic() ? 1 : 0);
        // A msg_id already stored is replaced whole, so saving a message again after its send
        // status changes updates its row instead of adding one.
        db().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeMessage(String msgId) {
        db().delete("messages", "msg_id = ?", new String[] { msgId });
    }

    public ArrayList<FeedbackMessage> getAllMessages() {
        return query("SELECT " + COLUMNS + " FROM messages ORDER BY create_time", null);
    }

    /**
     * The newest page when anchor is null, else the page just older than the anchor's time.
     */
    public ArrayList<FeedbackMessage> loadMessages(FeedbackMessage anchor) {
        ArrayList<FeedbackMessage> page;
        if (anchor == null) {
            page = query("SELECT " + COLUMNS + " FROM messages ORDER BY create_time DESC LIMIT " + PAGE_SIZE, null);
        } else {
            // With 45 messages in time order, a null anchor gives 26 to 45, anchor 26 gives 6 to
            // 25, then anchor 6 gives 1 to 5; the strict < leaves out the anchor and any message
            // sharing its create_time.
            page = query("SELECT " + COLUMNS + " FROM messages WHERE create_time < ? ORDER BY create_time DESC LIMIT "
                    + PAGE_SIZE, new String[] { anchor.getCreateTime() });
        }
        // Newest first lets LIMIT keep the newest; reversing puts the page oldest first.
        Collections.reverse(page);
        return page;
    }

    /**
     * How many stored messages came after the user's newest one: where the FAQ card goes,
     * counted back from the newest message.
     */
    public int getFaqPosition() {
        // Example: a user message at t3 and agent replies at t4 and t5 give a count of 2.
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM messages WHERE create_time >"
                + " IFNULL((SELECT MAX(create_time) FROM messages WHERE is_user = 1), '')", null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private ArrayList<FeedbackMessage> query(String sql, String[] args) {
        ArrayList<FeedbackMessage> msgs = new ArrayList<FeedbackMessage>();
        // args is null for statements without placeholders; the cursor is closed in finally even
        // when mapping a row throws.
        Cursor cursor = db().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                FeedbackMessage msg = new FeedbackMessage();
                msg.setMsgId(cursor.getString(0));
                msg.setMessage(cursor.getString(1));
                msg.setCreateTime(cursor.getString(2));
                msg.setIsUser(cursor.getInt(3) == 1);
                msg.setImageUrl(cursor.getString(4));
                msg.setUrl(cursor.getString(5));
                msg.setSendStatus(cursor.getInt(6));
                msg.setSendPic(cursor.getInt(7) == 1);
                msgs.add(msg);
            }
        } finally {
            cursor.close();
        }
        return msgs;
    }
}
