/*
 * Renders article text with every bracketed run of one to five digits turned into a clickable
 * span. A tap hands those digits to the callback, which is read at tap time, so it may be set
 * before or after the content.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The body of a news article. Stock codes written in brackets in the text, e.g. "(00005)" or
 * "（00700）", are made links that call NewsContentCallBack.onCodeClick with the code.
 */
public class NewsTextView extends TextView {

    public interface NewsContentCallBack {
        void onCodeClick(String qcode);
    }

    /**
     * ASCII and full-width brackets are separate character classes, so mixed pairs such as "(700）"
     * match too; "(123456)" does not, because a closing bracket must follow within five digits.
     */
    private static final Pattern CODE = Pattern.compile("[(（](\\d{1,5})[)）]");

    private NewsContentCallBack callBack;
    private String language = "";

    public NewsTextView(Context context) {
        super(context);
    }

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNewsContentCallBack(NewsContentCallBack callBack) {
        this.callBack = callBack;
    }

    public String getLanguage() {
        return language;
    }

    /** Shows the article text (in the given language) with its stock codes as links. */
    public void setContent(String content, String language) {
        this.language = language == null ? "" : language;
        if (content == null) content = "";
        SpannableString text = new SpannableString(content);
        Matcher m = CODE.matcher(content);
        boolean linked = false;
        while (m.find()) {
            final String code = m.group(1);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callBack != null) callBack.onCodeClick(code);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, m.start(1), m.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linked = true;
        }
        // When no code is found the movement method is left as it was, including one set by
        // earlier content.
        if (linked) setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
    }
}
