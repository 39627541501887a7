/*
 * Static text helpers: uppercase filters and cursor placement for EditText, pixel width
 * measurement, random ids, turning long digit runs in a TextView into tap-to-copy spans, and small
 * string cleanups. The methods share no state, and each one works on its own.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本相关工具类
 */
public class TextUtil {
    /**
     * 使EditView输入自动变大写
     */
    public static void applyAllCaps(EditText editText) {
        // This replaces every filter already on the field, including any length limit, with a
        // single AllCaps filter.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

    public static void applyAllCapsToEnd(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        Editable etext = editText.getText();
        // Selection.setSelection needs a Spannable. EditText text normally is one, so the cursor
        // moves after the last character.
        if (etext instanceof Spannable) {
            Selection.setSelection(etext, etext.length());
        }
    }

    /**
     * TextView 根据文字测量宽度
     */
    public static float measureTextWidth(TextView textView, String text) {
        // measureText returns the advance width including side bearings. The getTextBounds methods
        // below return the tighter ink bounds, so the two kinds of result can differ for the same
        // string.
        Paint paint = textView.getPaint();
        return paint.measureText(text);
    }

    public static float getTextWidth(TextView mTextView) {
        Rect bounds = new Rect();
        TextPaint paint = mTextView.getPaint();
        // This cast needs getText to return a plain String. Styled or spanned text throws
        // ClassCastException.
        paint.getTextBounds((String) mTextView.getText(), 0, mTextView.getText().length(), bounds);
        return bounds.width();
    }

    public static float getStringWidth(TextView mTextView, String text) {
        Rect bounds = new Rect();
        TextPaint paint = mTextView.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * 用指定字体大小测量文字区间的宽度
     *
     * @param text
     * @param textSize
     * @param start
     * @param end
     */
    public static float measureTextWidthWithSize(String text, float textSize, int start, int end) {
        // A new Paint uses the default typeface, so the result matches a view only when that view
        // also uses the default font. start is inclusive and end is exclusive.
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Rect rect = new Rect();
        textPaint.getTextBounds(text, start, end, rect);
        return rect.width();
    }

    public static String randomUuid() {
        // A UUID string has 36 characters. Removing its 4 hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().trim().replaceAll("-", "");
    }

    /**
     * Builds 32 characters, each picked at random with repetition from the given alphabet. A null
     * alphabet gives "". An empty alphabet makes nextInt(0) throw IllegalArgumentException.
     */
    public static String randomString(String string) {
        StringBuffer str = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < 32; i++) {//生成32位字符
            if (string != null) {
                int number = random.nextInt(string.length());
                str.append(string.substring(number, number + 1));
            }
        }
        return "" + str;
    }

    /**
     * 将文本中7位以上的数字设为可点击复制的链接样式
     */
    public static void linkifyPhoneNumbers(final Context context, final String text, EmojiconTextView tv) {
        // Matches runs of 7 to 100 digits. Matching is greedy, so a run of 12 digits is one match,
        // not two.
        Pattern pattern = Pattern.compile("\\d{7,100}");
        final List<String> stringList = new ArrayList<>();
        // A null text is skipped and leaves the view as it is.
        if (text != null) {
            final Matcher matcher = pattern.matcher(text);
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            if (text.equals("")) {
                tv.setText("");
            } else {
                // No run of 7 digits fits in a shorter text, so plain text is set with no movement
                // method.
                if (text.length() < 7) {
                    tv.setText(text);
                } else {
                    while (matcher.find()) {
                        stringList.add(matcher.group());
                    }
                    if (stringList.size() > 0) {
                        for (int i = 0; i < stringList.size(); i++) {
                            int start = 0;
                            final String res = stringList.get(i);
                            // Each span copies only its own number and then shows a toast.
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    ClipboardUtils.copyText(res, context);
                                    ToastUtils.showToast(context, "复制成功");
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    // Uses the view's link color and drops the default underline.
                                    ds.setColor(ds.linkColor);
                                    ds.setUnderlineText(false);
                                }
                            };
                            List<Integer> integerList = new ArrayList<>();
                            int fromIndex = 0;
                            // integerList collects the end offset of each non-overlapping
                            // occurrence of res, scanning left to right.
                            while (true) {
                                start = text.indexOf(res, fromIndex);
                                if (start >= 0) {
                                    fromIndex = start + res.length();
                                    integerList.add(fromIndex);
                                } else {
                                    break;
                                }
                            }
                            // The first occurrence is the default. Each earlier match that
                            // contains res moves the span to the next occurrence. Example: in
                            // "1234567 and 1234567", integerList is [7, 19], and for i=1 count
                            // becomes 1, giving start = 19 - 7 = 12.
                            start = text.indexOf(res);
                            int count = 0;
                            for (int n = 0; n < i; n++) {
                                if (stringList.get(n).contains(res)) {
                                    count++;
                                    start = integerList.get(count) - res.length();
                                }
                            }
                            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
                            // span. The click span and the color span cover the same range.
                            spannable.setSpan(clickableSpan, start, start + res.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#6e7b9c")),
                                    start,
                                    start + res.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            LogUtil.logError("hsahjsahsja", "res=" + res + " i= " + i + "  a=" + start + "\n\n\n\n");

                        }
                    }
                    tv.setText(spannable);
                    // ClickableSpan receives taps only when LinkMovementMethod is set on the view.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
    }


    /**
     * desc:   去除方括号和空格
     */
    public static String stripBrackets(String target) {
        // Removes only '[', ']' and the ASCII space. Tabs and other whitespace stay. A null target
        // throws NullPointerException.
        return target.replace("[", "").
                replace("]", "").
                replace(" ", "");
    }

    /**
     * 当字符串等于null或者""时返回 true
     *
     * @param str 字符串
     * @return boolean
     */
    public static boolean isEmpty(String str) {
        // A string of spaces is not empty by this test.
        return null == str || "".equals(str);
    }


    // 把EditText的光标定位到末尾
    public static void moveCursorToEnd(EditText et) {
        // Places the cursor just after the last character.
        et.setSelection(("" + et.getText()).length());
    }

    /**
     * String判断，null或者"null"都返回""
     */
    public static String nullToEmptyTrim(String p) {
        // The literal text "null" counts as missing. The result is trimmed, so "  a " becomes "a".
        if (p == null || p.equals("null")) {
            p = "";
        }
        return p.trim();
    }
}
