/*
 * Builds a SpannableString of a title with every occurrence of a keyword painted red, for display
 * in search results.
 */
package viva.ch.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * TextView 文字工具
 */
public class ChTextViewUtil {

    /**
     * 标题中出现的搜索词标成红色（每处都标）；搜索词为空时原样返回
     */
    public static CharSequence matcherSearchTitle(String title, String keyword) {
        // A null title gives an empty string instead of a span, so callers can pass the result
        // straight to setText.
        if (title == null) {
            return "";
        }
        SpannableString s = new SpannableString(title);
        if (TextUtils.isEmpty(keyword)) {
            return s;
        }
        // Each search resumes at the end of the previous match, so matches never overlap; for
        // example, title "aaaa" with keyword "aa" marks 0–2 and 2–4, and title "aaa" marks only
        // 0–2.
        int start = title.indexOf(keyword);
        while (start >= 0) {
            int end = start + keyword.length();
            // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of a match is not
            // coloured.
            s.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = title.indexOf(keyword, end);
        }
        return s;
    }
}
