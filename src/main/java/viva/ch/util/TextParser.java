/*
 * Collects text segments in order with append; parse then concatenates them into one
 * SpannableStringBuilder and sets it on a TextView. Each segment gets its own size, color and
 * optional style span over exactly its own character range. Segments are never cleared, so calling
 * parse again redisplays all of them.
 */
package viva.ch.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 把多段不同字号、颜色和字形的文字拼成一段，显示在 TextView 上
 */
public class TextParser {

    private final ArrayList<Segment> mSegments = new ArrayList<Segment>();

    private static class Segment {
        String text;
        int size;
        int color;
        int style;
    }

    /**
     * @param text  文字
     * @param size  字号（像素）
     * @param color 颜色
     * @param style 字形，Typeface 的 NORMAL/BOLD/ITALIC/BOLD_ITALIC
     */
    public void append(String text, int size, int color, int style) {
        Segment segment = new Segment();
        segment.text = text == null ? "" : text;
        segment.size = size;
        segment.color = color;
        segment.style = style;
        mSegments.add(segment);
    }

    public void parse(TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Segment segment : mSegments) {
            int start = builder.length();
            builder.append(segment.text);
            int end = builder.length();
            // An empty segment would give a zero-length span, so it is skipped.
            if (start == end) {
                continue;
            }
            // EXCLUSIVE_EXCLUSIVE keeps each span from growing onto text appended at its edges.
            builder.setSpan(new AbsoluteSizeSpan(segment.size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(segment.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 0 is Typeface.NORMAL, which needs no span.
            if (segment.style != 0) {
                builder.setSpan(new StyleSpan(segment.style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }
}
