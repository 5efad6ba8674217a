/*
 * Lays out one list row of three equal-width album cells and fills them either from a
 * RecordSetGroup or from a TopicBlock's album list. A cell with no album is handed null, and
 * RecordSetItemLayout turns that into an invisible placeholder that still keeps its width.
 */
package viva.ch.recordset.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.solnorix.utils.Utils;

import java.util.List;

import viva.ch.meta.topic.TopicBlock;
import viva.ch.recordset.bean.AlbumSet;
import viva.ch.recordset.bean.RecordSetGroup;

/**
 * 文集列表的一行：左、中、右三个文集格（layout_record_set_group 的根布局）
 */
public class RecordSetGroupLayout extends LinearLayout {

	private RecordSetItemLayout mLeftItem;
	private RecordSetItemLayout mMiddleItem;
	private RecordSetItemLayout mRightItem;

	public RecordSetGroupLayout(Context context) {
		super(context);
		init(context);
	}

	public RecordSetGroupLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = Utils.dip2px(context, 10);
		setPadding(0, padding, 0, padding);
		mLeftItem = new RecordSetItemLayout(context);
		mMiddleItem = new RecordSetItemLayout(context);
		mRightItem = new RecordSetItemLayout(context);
		// Zero width with weight 1 for each cell splits the row into thirds, even when some cells
		// are invisible.
		addView(mLeftItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mMiddleItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mRightItem, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * 一行三个文集；isCollect 为 true 表示收藏的文集
	 */
	public void setData(RecordSetGroup group, boolean isCollect, RecordSetItemLayout.OnOperateRecordListener listener, Typeface tf) {
		// A null group blanks all three cells, and each cell then hides itself.
		mLeftItem.setData(group == null ? null : group.getLeftSet(), isCollect, listener, tf);
		mMiddleItem.setData(group == null ? null : group.getMiddleSet(), isCollect, listener, tf);
		mRightItem.setData(group == null ? null : group.getRightSet(), isCollect, listener, tf);
	}

	/**
	 * 个人主页文集列表：一个模块的前三个文集
	 */
	public void setData(TopicBlock block, boolean isCollect, RecordSetItemLayout.OnOperateRecordListener listener, Typeface tf) {
		// Takes at most the first three albums, so extra ones are ignored. A shorter or null list
		// leaves the trailing cells empty; for example, two albums fill the left and middle cells
		// and the right cell gets null.
		List<AlbumSet> sets = block == null ? null : block.getAlbumSetList();
		mLeftItem.setData(get(sets, 0), isCollect, listener, tf);
		mMiddleItem.setData(get(sets, 1), isCollect, listener, tf);
		mRightItem.setData(get(sets, 2), isCollect, listener, tf);
	}

	private static AlbumSet get(List<AlbumSet> sets, int index) {
		// The bounds check returns null instead of throwing for a missing index.
		return sets != null && sets.size() > index ? sets.get(index) : null;
	}
}
