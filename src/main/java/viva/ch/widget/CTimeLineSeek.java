/*
 * Draws a vertical timeline of 24 hour rows beside a thin guide line and lets the user pick a row
 * by touching or dragging. init loads sizes, colours, the arrow bitmap and the end-row labels from
 * resources. onDraw lays rows out top to bottom by translating the canvas, and gives the selected
 * row extra height, a background, bold text and the arrow. dispatchTouchEvent maps the touch y to
 * a row index, redraws while the finger moves and reports the row to the listener on release.
 * mChoose is the state that drawing, touch handling and setmChoose share.
 */
package viva.ch.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import viva.ch.R;
import viva.ch.util.Log;

public class CTimeLineSeek extends View {
    /**
     * Row labels, one per row and 24 in all; the first and last are empty and are only shown when
     * selected, where they are replaced by the resource strings s1 and s24.
     */
    public static String[] mtime = { "", "2", "3", "4",
            "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
            "17", "18", "19", "20", "21", "22", "23", "" };
    /**
     * Index of the highlighted row; any value of zero or more switches onDraw to the compressed
     * layout, and init sets it to 0.
     */
    private int mChoose = -1;// choose position
    private Paint paint = new Paint();
    private TextPaint mChoosePaint = new TextPaint();// choose paint
    private OnTouchingTimeChangedListener onTouchingLetterChangedListener;
    // big text size
    private float bigTextSize;
    // small text size;
    private float smallTextSize;
    private int BigTextColor;
    private int smallTextColor;
    private int textRightPadding;
    private Bitmap mArraw;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private Paint mLinePaint;
    private int mSelectBackground;
    private Resources mRes;
    private String s1;
    private String s24;

    private Rect rectText = new Rect();

    private float mLineX;

    public CTimeLineSeek(Context context, AttributeSet tAttributeSet,
            int defStyleRes) {
        super(context, tAttributeSet, defStyleRes);
        init(context, tAttributeSet);
    }

    public CTimeLineSeek(Context context, AttributeSet tAttributeSet) {
        super(context, tAttributeSet);
        init(context, tAttributeSet);
    }

    public CTimeLineSeek(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        mRes = context.getResources();
        smallTextSize = (float) mRes
                .getDimensionPixelSize(R.dimen.timeline_normal_textsize);
        bigTextSize = (float) mRes
                .getDimensionPixelSize(R.dimen.timeline_big_textsize);
        mChoosePaint.setColor(mRes.getColor(R.color.day_002));
        mChoosePaint.setTextSize(bigTextSize);
        mChoosePaint.setAntiAlias(true);
        mChoosePaint.setFakeBoldText(true);
        paint.setTextSize(smallTextSize);
        paint.setFakeBoldText(false);
        paint.setAntiAlias(true);
        mArraw = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.timeline_seeker);
        mBitmapWidth = mArraw.getWidth();
        mBitmapHeight = mArraw.getHeight();
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(1);
        textRightPadding = mRes
                .getDimensionPixelSize(R.dimen.timeline_textRight_padding);
        s1 = mRes.getText(R.string.homepage_hour_1).toString();
        s24 = mRes.getText(R.string.homepage_hour_24).toString();

        mChoose = 0;
    }

    /**
     * Maps an outside index to a row. When last is false a positive index moves down one (5
     * selects row 4) and zero or below is kept; when last is true the final row 23 is chosen. It
     * then redraws without notifying the listener.
     */
    public void setmChoose(int index, boolean last) {
        if (!last) {
            if (index > 0) {
                index--;
            } else if (index >= 24) {
                index = 23;
            }
        } else {
            index = 23;
        }
        mChoose = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float defaultInterval = height / (float) (mtime.length);
        // With a selection every row gets height/24.5 and the selected one 1.5 times that, so all
        // rows still fill the height: for height 490, 23 rows of 20 plus one of 30 make 490.
        float selectInterval = height / (mtime.length + 0.5f);
        // The guide line sits 10 px left of the right padding, and the two 16 px ticks mark its
        // top and bottom ends.
        mLineX = width - textRightPadding - 10;
        canvas.drawLine(mLineX, 0, mLineX, height, mLinePaint);
        canvas.drawLine(mLineX - 8, 0, mLineX + 8, 0, mLinePaint);
        canvas.drawLine(mLineX - 8, height - 1, mLineX + 8, height - 1,
                mLinePaint);
        float selectY = 0;
        float defaultY = 0;
        // the selected row takes one and a half rows, so the others shrink
        if (mChoose >= 0) {
            defaultY = selectInterval;
            selectY = selectInterval;
        } else {
            defaultY = defaultInterval;
        }
        for (int i = 0; i < mtime.length; i++) {

            if (i == mChoose) {
                float extraSpace = selectY * 0.5f;
                paint.setColor(mRes.getColor(R.color.day_100));
                canvas.drawRect(0, 0, getWidth(), selectY + extraSpace, paint);
                String clockTime = mtime[i];
                if (mChoose == 0)
                    clockTime = s1;
                else if (mChoose == mtime.length - 1) {
                    clockTime = s24;
                }
                mChoosePaint.getTextBounds(clockTime, 0, clockTime.length(),
                        rectText);
                canvas.drawText(clockTime, 10, (rectText.height() + selectY
                        + extraSpace) / 2, mChoosePaint);
                canvas.drawBitmap(mArraw, mLineX - mBitmapWidth / 2,
                        (selectY + extraSpace - mBitmapHeight) / 2, paint);
                // Each row is drawn at the canvas origin and the canvas is then moved down by that
                // row's height, so the next row starts below it.
                canvas.translate(0, selectY + extraSpace);
            } else {
                paint.setColor(mRes.getColor(R.color.day_009));

                Rect rect = new Rect();
                paint.getTextBounds(mtime[i], 0, mtime[i].length(), rect);
                // Unselected labels are right-aligned 10 px left of the guide line.
                float x = (mLineX - paint.measureText(mtime[i]) - 10);
                float y = (rect.height() + defaultY) / 2;
                canvas.drawText(mtime[i], x, y, paint);

                canvas.translate(0, defaultY);
            }
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = mChoose;
        final OnTouchingTimeChangedListener listener = onTouchingLetterChangedListener;
        // Maps y to a row by equal slices of the height and ignores the larger selected row:
        // height 480 and y 100 give 100/480*24 = 5.
        final int c = (int) (y / getHeight() * mtime.length);

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (oldChoose != c) {
                if (c >= 0 && c < mtime.length) {
                    mChoose = c;
                    invalidate();
                }
            }

            break;

        case MotionEvent.ACTION_MOVE:
            if (oldChoose != c) {
                if (c >= 0 && c < mtime.length) {
                    mChoose = c;
                    invalidate();
                }
            }
            break;

        case MotionEvent.ACTION_UP:

            Log.d("Seek", "oldChoose ==" + oldChoose + "  c===" + c
                    + "listener===" + (listener == null));
            // Only the release notifies the listener, and it passes the raw mtime entry rather
            // than s1 or s24. A release outside the rows or with no listener still redraws, but
            // the selection stays where the last move put it.
            if (c >= 0 && c < mtime.length && listener != null) {
                mChoose = c;
                listener.onTouchingTimeChanged(mtime[c], c);

            }
            invalidate();
            break;

        default:
            if (oldChoose != c) {
                if (c >= 0 && c < mtime.length) {
                    mChoose = c;
                    invalidate();
                }
            }
            break;
        }
        // Returning true consumes every touch event, so later moves and the release keep arriving
        // here.
        return true;
    }
    public void
            setOnTouchingTimeChangedListener(OnTouchingTimeChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }
    public interface OnTouchingTimeChangedListener {
        public void onTouchingTimeChanged(String time, int index);
    }
}
