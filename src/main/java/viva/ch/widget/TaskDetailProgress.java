/*
 * A task progress row that inflates its own layout and keeps references to the bar, the reward
 * label, the coin icon, the coin count and the button background. It redraws them from a daily or
 * reward task record. The bean-based setData calls copy the target, the current count and the
 * status flags, set the bar, and then run setState, which picks one of three looks from status and
 * awardStatus.
 */
package viva.ch.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.fragment.me.data.TaskBean;

public class TaskDetailProgress extends RelativeLayout {
	private static float PROGRESS_MAX;

	private RelativeLayout rl = null;
	private ProgressBar mProgressBar = null;
	private TextView goldFlag = null;
	private TextView goldNumber = null;
	private LinearLayout front = null;
	private ImageView goldImg = null;
	private int awardStatus = 0;
	private int status = 0;
	private int awardCount = 0;

	public TaskDetailProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initProgressBar(context);
	}

	public TaskDetailProgress(Context context, AttributeSet attrs) {
		super(context, attrs);

		initProgressBar(context);
	}

	public TaskDetailProgress(Context context) {
		super(context);

		initProgressBar(context);
	}

	@SuppressLint("InflateParams")
	private void initProgressBar(Context context) {
		LayoutInflater layoutInflate = LayoutInflater.from(context);
		View v = layoutInflate.inflate(R.layout.task_progress_for_detail_day, null);

		rl = (RelativeLayout) v.findViewById(R.id.task_progress_for_detail_layout);
		mProgressBar = (ProgressBar) v.findViewById(R.id.task_downloadProgressId_detail);
		goldFlag = (TextView) v.findViewById(R.id.task_progress_for_detail_left);
		goldImg = (ImageView) v.findViewById(R.id.task_progress_for_detail_gold_img);
		goldNumber = (TextView) v.findViewById(R.id.task_progress_for_detail_gold_number);
		front = (LinearLayout) v.findViewById(R.id.task_press_btn);
		addView(v);
	}

	/**
	 * aw, status and awc go into awardStatus, status and awardCount. Only the bar maximum changes
	 * on screen: progress, labels and background keep their previous look, because setState is not
	 * run here.
	 */
	public void setData(int max, int aw, int status, int awc) {
		PROGRESS_MAX = max;
		mProgressBar.setMax(max);
		this.awardStatus = aw;
		this.status = status;
		this.awardCount = awc;
	}

	/**
	 * This is synchronized on this view, like setState, so copying the fields and redrawing happen
	 * as one step. Progress is set before setState, which may reset it to 0.
	 */
	public synchronized void setData(TaskBean.EveryDayTask task) {
		PROGRESS_MAX = task.completeCondition;
		mProgressBar.setMax(task.completeCondition);
		this.awardStatus = task.awardStatus;
		this.status = task.status;
		this.awardCount = task.awardCount;
		mProgressBar.setProgress(task.completeCount);
		setState();
	}

	public synchronized void setData(TaskBean.RewardTask task) {
		PROGRESS_MAX = task.completeCondition;
		mProgressBar.setMax(task.completeCondition);
		this.awardStatus = task.awardStatus;
		this.status = task.status;
		this.awardCount = task.awardCount;
		mProgressBar.setProgress(task.completeCount);
		setState();
	}

	/**
	 * Status 1 with awardStatus 1 shows the claimed text, an empty bar and no coin. Status 1 with
	 * any other awardStatus uses the finish background and shows the coin count. Any other status
	 * shows the coin count over the normal background. For example, status 1, awardStatus 0 and
	 * awardCount 20 show the claim text with 20.
	 */
	private synchronized void setState() {
		if (status == 1) {
			if (awardStatus == 1) {
				goldFlag.setText("已领取");
				// Zeroing the bar overrides the completeCount that setData set just before, so a
				// claimed task always shows an empty bar.
				mProgressBar.setProgress(0);
				goldImg.setVisibility(View.GONE);
				goldNumber.setVisibility(View.GONE);
				front.setBackgroundResource(R.drawable.task_progress_bg_nor);
			} else {
				// 完成，可以领取
				front.setBackgroundResource(R.drawable.task_finish_selector);
				goldFlag.setText("领取");
				goldImg.setVisibility(View.VISIBLE);
				goldNumber.setVisibility(View.VISIBLE);
				// Appending an empty string turns the int into text, so setText does not treat the
				// count as a resource id.
				goldNumber.setText(awardCount + "");
			}
		} else {
			goldFlag.setText("领取");
			front.setBackgroundResource(R.drawable.task_progress_bg_nor);
			goldImg.setVisibility(View.VISIBLE);
			goldNumber.setVisibility(View.VISIBLE);
			goldNumber.setText(awardCount + "");
		}
	}
}
