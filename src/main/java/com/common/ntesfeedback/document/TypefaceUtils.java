/*
 * Font helpers that apply a custom Typeface only when a flag allows it; the flag is fixed once,
 * when the class loads, from the SDK version. getFont loads a face from assets, and changeFont
 * walks a view tree, handing each TextView to setFont. Both setFont overloads do nothing while the
 * flag is false or the view or typeface is null.
 */
package com.common.ntesfeedback.document;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import plugin.feedback.DeviceInfo;
import plugin.feedback.FeedbackUtils;

public class TypefaceUtils {
    public static boolean isCustomFont = false;

    static {
        String androidVersion = DeviceInfo.getInstance().getSdkVersion();
        // An SDK version of "9" or higher enables custom fonts; "8" leaves them off.
        if (FeedbackUtils.parseIntSafe(androidVersion) > 8) {
            isCustomFont = true;
        } else {
            isCustomFont = false;
        }
    }

    public static final String FONT_DIGITAL = "digital-7.ttf";
    public static final String FONT_NUMBER = "Book Antiqua.ttf";
    public static final String FONT_NORMAL = "font.ttf";

    /**
     * 改变一个ViewGroup下标签的字体
     *
     * @param vg
     */
    public static void changeFont(ViewGroup vg, Typeface typeface) {
        if (isCustomFont) {
            int num = vg.getChildCount();
            for (int i = 0; i < num; i++) {
                View child = vg.getChildAt(i);
                // Button and EditText extend TextView, so they are restyled too; a null typeface
                // still walks nested groups but changes nothing.
                if (child instanceof TextView && typeface != null) {
                    setFont((TextView) child, typeface);
                } else if (child instanceof ViewGroup) {
                    changeFont((ViewGroup) child, typeface);
                }
            }
        }
    }

    //在应用内assets目录下获取字体,注意字体文件扩充名大小写
    public static Typeface getFont(Context context, String fontName) {
        // Only FONT_NUMBER is loaded; any other name, including FONT_DIGITAL and FONT_NORMAL,
        // returns null, as does a failed load.
        if (FONT_NUMBER.equals(fontName)) {
            AssetManager mgr = context.getAssets();
            Typeface tf = null;
            try {
                // Each call creates a new Typeface from the asset.
                tf = Typeface.createFromAsset(mgr, fontName);
            } catch (Exception e) {
            }
            return tf;
        } else {
            return null;
        }
    }

    /**
     * 设置并指定字体
     *
     * @param textView
     * @param typeface
     */
    public static void setFont(TextView textView, Typeface typeface) {
        if (isCustomFont && textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * 设置并指定字体
     *
     * @param textView
     * @param typeface
     * @param style
     */
    public static void setFont(TextView textView, Typeface typeface, int style) {
        if (isCustomFont && textView != null && typeface != null) {
            textView.setTypeface(typeface, style);
        }
    }
}
