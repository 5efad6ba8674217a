/*
 * A progress bar with a percentage label and an arrow image whose left margin follows the filled
 * end of the bar. setMax stores the maximum both in the bar and as a float, which is used for the
 * arrow offset and the percentage. setProgress then places the arrow, sets the bar and writes the
 * rounded percentage. Offsets come from the bar's laid-out width and left edge, so before layout
 * getWidth is 0 and the arrow stays near the left.
 */
package viva.ch.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;

public class TaskProgressBarBlue extends RelativeLayout {
    private float PROGRESS_MAX;
    private ProgressBar mProgressBar = null;
    private TextView mProgressTxt = null;
    private ImageView mArrowImg = null;

    public TaskProgressBarBlue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initArrowProgressBar(context);
    }

    public TaskProgressBarBlue(Context context, AttributeSet attrs) {
        super(context, attrs);
        initArrowProgressBar(context);
    }

    public TaskProgressBarBlue(Context context) {
        super(context);
        initArrowProgressBar(context);
    }


    @SuppressLint("InflateParams")
	private void initArrowProgressBar(Context context) {
        LayoutInflater layoutInflate = LayoutInflater.from(context);
        View v = layoutInflate.inflate(R.layout.task_progress_bar_layout_for_blue, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.task_downloadProgressId_blue);
        mProgressTxt = (TextView) v.findViewById(R.id.task_progressTxtId_blue);
        mArrowImg = (ImageView) v.findViewById(R.id.task_arrowImgId_blue);
        addView(v);
    }

    /**
     * Call before setProgress. The max is kept per instance.
     */
    public void setMax(int max) {
        PROGRESS_MAX = max;
        mProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        if (progress < PROGRESS_MAX) {
            mArrowImg.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutP = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();

            // The margin is the bar's left edge plus the filled share of its width, rounded up.
            // For example, width 300, left 20, max 10 and progress 4 give 300/10*4 + 20 = 140.
            int len = (int) (Math.ceil(mProgressBar.getWidth() / PROGRESS_MAX
                    * progress + mProgressBar.getLeft()));

            layoutP.leftMargin = len;
            mArrowImg.setLayoutParams(layoutP);
        } else {
            mArrowImg.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutP = null;
            // This branch is reached only when progress and max are both 0, as with a max that was
            // never set. The arrow then sits 3px inside the left edge.
            if (progress == PROGRESS_MAX && progress == 0 && PROGRESS_MAX == 0.0f) {
                layoutP = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();
                int len = (int) (Math.ceil(mProgressBar.getLeft() + 3));
                layoutP.leftMargin = len;
                mArrowImg.setLayoutParams(layoutP);
            } else {

                layoutP = (RelativeLayout.LayoutParams) mArrowImg.getLayoutParams();
                // Any progress at or above a nonzero max pins the arrow 3px inside the bar's right
                // end.
                int len = (int) (Math.ceil(mProgressBar.getWidth() + mProgressBar.getLeft() - 3));
                layoutP.leftMargin = len;
                mArrowImg.setLayoutParams(layoutP);
            }

        }
        mProgressBar.setProgress(progress);

        // Float division gives the share, and rint rounds half to even. So 4/10 shows 40%, and
        // 12/10 shows 120% even though the bar stops at max. With max 0 and progress 0, 0/0 is
        // NaN, and the int cast turns it into 0%.
        double temp = Math.rint((double) (progress / PROGRESS_MAX) * 100.0);


        int n = (int) temp;
        mProgressTxt.setText(n + "%");
    }

}
