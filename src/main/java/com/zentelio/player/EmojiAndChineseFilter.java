/*
 * Rejects edits to an Android text field that contain characters treated as emoji, and shows a
 * short centered toast when it does. When the Chinese flag is on, it also silently rejects edits
 * containing CJK ideographs. The framework calls filter on each change, and setChinese affects
 * later edits.
 */
package com.zentelio.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiAndChineseFilter implements InputFilter {

    private final Context mContext;
    private boolean mIsChinese = false;

    public EmojiAndChineseFilter(Context context) {
        this.mContext = context;
    }

    /**
     * Returning "" drops the whole inserted text and null keeps it unchanged, so one matching
     * character rejects the entire edit.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int index = start; index < end; index++) {
            if (isEmojiCharacter(Character.codePointAt(source, index))) {
                showToast();
                return "";
            } else if (mIsChinese && containsChinese(source.toString())) {
                return "";
            }
        }
        return null;
    }

    /**
     * A new view is built on each call. Corner radius and padding are in pixels, and only the text
     * size is in sp.
     */
    private void showToast() {
        Toast toast = new Toast(mContext);

        TextView textView = new TextView(mContext);
        textView.setText("暂时不支持表情输入");

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.BLACK);
        gradientDrawable.setCornerRadius(20);
        textView.setBackground(gradientDrawable);

        textView.setTextColor(Color.WHITE);
        textView.setPadding(80, 30, 80, 30);
        textView.setTextSize(16); //sp

        toast.setView(textView);
        // The negative y offset lifts the toast 150 pixels above the screen center.
        toast.setGravity(Gravity.CENTER, 0, -150);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    // Anything outside the ordinary text ranges (controls, lone surrogates, U+FFFE/U+FFFF) counts as emoji;
    // emoji surrogate pairs are caught through their low surrogate.
    private boolean isEmojiCharacter(int codePoint) {
        return !(codePoint == 0x0 || codePoint == 0x9 || codePoint == 0xA || codePoint == 0xD)
                && ((codePoint < 0x20) || (codePoint > 0xD7FF))
                && ((codePoint < 0xE000) || (codePoint > 0xFFFD))
                && ((codePoint < 0x10000) || (codePoint > 0x10FFFF));
    }

    /**
     * For "a中", find stops at U+4E2D and returns true. Null or empty input returns false before
     * the pattern is compiled.
     */
    private static boolean containsChinese(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        String regex = "[\\u4E00-\\u9FA5]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.find();
    }

    public void setChinese(boolean chinese) {
        mIsChinese = chinese;
    }
}
