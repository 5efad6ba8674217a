/*
 * Sorts a contact list in place by the index letter of each nickname and draws those letters as a
 * vertical bar. A touch maps to a letter by dividing the inner height evenly; the letter is shown
 * in the hint TextView and the linked LinearLayoutManager scrolls to the first contact with that
 * letter. The scroll only lands on a group's top because setmSourceDatas sorted the same list.
 * With isNeedRealIndex on and data set, only the letters present in the data are drawn; otherwise
 * all 27 entries are.
 */
package viva.ch.indexLib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import viva.ch.bean.ContactsInfo;

/**
 * 联系人列表右侧的字母索引条：按昵称（汉字取拼音）首字母 A-Z、其余归 "#" 给数据排序，
 * 按下某个字母时在提示框里显示它，并让列表滚到该字母的第一个联系人.
 */
public class IndexBar extends View {

    /** 所有索引，"#" 排在最后. */
    private static final String[] INDEX_STRING = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Letters currently drawn, always in INDEX_STRING order; it is rebuilt by every setter that
     * can change it.
     */
    private List<String> mIndexDatas = new ArrayList<String>();
    /** true 时只显示数据中出现的字母. */
    private boolean isNeedRealIndex;
    private List<ContactsInfo> mSourceDatas;
    private TextView mPressedShowTextView;
    private LinearLayoutManager mLayoutManager;

    private Paint mPaint;
    /**
     * Pixel height of one letter row, derived in onSizeChanged; zero means onDraw must compute it
     * from the current height.
     */
    private int mGapHeight;
    private int mPressedBackground = Color.parseColor("#39000000");

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        mPaint.setColor(Color.parseColor("#666666"));
        mPaint.setTextAlign(Paint.Align.CENTER);
        initIndexDatas();
    }

    /** 昵称的索引：英文字母取大写，汉字取拼音首字母，其余为 "#". */
    public static String getIndexTag(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        // A name of only whitespace trims to nothing and falls back to '#', which fails the A-Z
        // check below and yields "#".
        char c = name.trim().length() > 0 ? name.trim().charAt(0) : '#';
        String letter = null;
        // ASCII is uppercased directly: " zhang" gives "Z", while "1abc" gives "1", which is not
        // A-Z and becomes "#".
        if (c < 128) {
            letter = String.valueOf(c).toUpperCase();
        } else {
            try {
                // For a Chinese character the first pinyin reading's first letter is used, so a
                // character read "li3" gives "L"; anything with no reading ends as "#".
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
                if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                    letter = pinyins[0].substring(0, 1).toUpperCase();
                }
            } catch (Exception e) {
                letter = null;
            }
        }
        if (letter != null && letter.matches("[A-Z]")) {
            return letter;
        }
        return "#";
    }

    public IndexBar setmPressedShowTextView(TextView pressedShowTextView) {
        mPressedShowTextView = pressedShowTextView;
        return this;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        isNeedRealIndex = needRealIndex;
        initIndexDatas();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    /** 给数据源按索引排序（就地排序，列表与悬停标题共用同一顺序）. */
    public IndexBar setmSourceDatas(List<ContactsInfo> sourceDatas) {
        mSourceDatas = sourceDatas;
        if (mSourceDatas != null) {
            // Equal tags compare as 0, and Collections.sort is stable, so contacts inside one
            // letter group keep their original relative order.
            Collections.sort(mSourceDatas, new Comparator<ContactsInfo>() {
                @Override
                public int compare(ContactsInfo a, ContactsInfo b) {
                    String ta = getIndexTag(a.getNickName());
                    String tb = getIndexTag(b.getNickName());
                    if (ta.equals(tb)) {
                        return 0;
                    }
                    // "#" sorts after every letter even though '#' is below 'A' in character
                    // order, matching its last place in INDEX_STRING.
                    if ("#".equals(ta)) {
                        return 1;
                    }
                    if ("#".equals(tb)) {
                        return -1;
                    }
                    return ta.compareTo(tb);
                }
            });
        }
        // Data changes can change which letters are present and so the number of rows, which
        // changes the measured height.
        initIndexDatas();
        requestLayout();
        return this;
    }

    private void initIndexDatas() {
        mIndexDatas.clear();
        // Resetting the row height forces onDraw to recompute it, since the row count may have
        // changed without a size change.
        mGapHeight = 0;
        if (!isNeedRealIndex || mSourceDatas == null) {
            Collections.addAll(mIndexDatas, INDEX_STRING);
            return;
        }
        // Walking INDEX_STRING in the outer loop keeps the output in A-Z,# order with each letter
        // at most once, at the cost of one tag lookup per contact per letter.
        for (String index : INDEX_STRING) {
            for (ContactsInfo info : mSourceDatas) {
                if (index.equals(getIndexTag(info.getNickName()))) {
                    mIndexDatas.add(index);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // One text line height per row; the width is a "W" plus padding plus one extra line height
        // as side margin.
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int wantWidth = (int) Math.ceil(mPaint.measureText("W")) + getPaddingLeft() + getPaddingRight() + textHeight;
        int wantHeight = textHeight * mIndexDatas.size() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mIndexDatas.isEmpty()) {
            // Integer division: a 540 px tall bar with no padding and 27 letters gives 20 px rows.
            mGapHeight = (h - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndexDatas.isEmpty()) {
            return;
        }
        int gap = mGapHeight > 0 ? mGapHeight
                : (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexDatas.size(); i++) {
            float centerY = getPaddingTop() + gap * i + gap / 2f;
            // Ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down to center the glyphs on centerY.
            float baseline = centerY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mIndexDatas.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexDatas.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(mPressedBackground);
                // At least 1 avoids dividing by zero when the bar is shorter than its row count.
                int gap = Math.max(1, (getHeight() - getPaddingTop() - getPaddingBottom()) / mIndexDatas.size());
                // With top padding 5 and 20 px rows, a touch at y 65 gives (65 - 5) / 20 = 3, the
                // fourth letter.
                int index = (int) ((event.getY() - getPaddingTop()) / gap);
                // Clamping makes drags above or below the bar select the first or last letter
                // instead of failing.
                index = Math.max(0, Math.min(mIndexDatas.size() - 1, index));
                onIndexPressed(mIndexDatas.get(index));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                // Any action other than down and move ends the press: the background and hint are
                // cleared and the gesture stays consumed.
                setBackgroundColor(Color.TRANSPARENT);
                if (mPressedShowTextView != null) {
                    mPressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    private void onIndexPressed(String text) {
        if (mPressedShowTextView != null) {
            mPressedShowTextView.setVisibility(View.VISIBLE);
            mPressedShowTextView.setText(text);
        }
        if (mLayoutManager == null || mSourceDatas == null) {
            return;
        }
        // If no contact has the pressed letter, which can happen when all 27 letters are shown,
        // the list does not scroll.
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (text.equals(getIndexTag(mSourceDatas.get(i).getNickName()))) {
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
