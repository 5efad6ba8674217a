/*
 * Draws one album cell as a cover image above a single-line title and a count, and turns clicks
 * into open, add or delete callbacks. setData stores the album, the collected flag and the
 * listener that the click handlers read later, so a cell reused for another album acts on its new
 * data. An item type of 1 switches the cell to an add-new-album look and makes a click call onAdd.
 */
package viva.ch.recordset.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.recordset.bean.AlbumSet;

/**
 * 文集列表中的一格：封面、名称和文章数。itemType 为 1 的是"新建文集"格。
 * 点击打开文集（或新建），长按收藏的文集可删除（取消收藏）。
 */
public class RecordSetItemLayout extends LinearLayout {

	/**
	 * 文集格的操作
	 */
	public interface OnOperateRecordListener {
		/** 打开文集，isCreate 为 true 表示是自己创建的文集 */
		void onOpen(AlbumSet albumSet, boolean isCreate);

		/** 新建文集 */
		void onAdd();

		/** 删除（取消收藏）文集 */
		void onDelete(AlbumSet albumSet);
	}

	private ImageView mCoverIv;
	private TextView mTitleTv;
	private TextView mCountTv;
	/**
	 * The cover size is kept so the title and count rows share its width and the image load asks
	 * for the same size.
	 */
	private int mCoverWidth;
	private int mCoverHeight;

	/**
	 * Last data given to setData; the click handlers read these fields, and a null album makes
	 * both handlers do nothing.
	 */
	private AlbumSet mAlbumSet;
	private boolean mIsCollect;
	private OnOperateRecordListener mListener;

	public RecordSetItemLayout(Context context) {
		super(context);
		init(context);
	}

	public RecordSetItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		mCoverWidth = Utils.dip2px(context, 90);
		mCoverHeight = Utils.dip2px(context, 120);

		mCoverIv = new ImageView(context);
		mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mCoverIv, new LayoutParams(mCoverWidth, mCoverHeight));

		mTitleTv = new TextView(context);
		mTitleTv.setTextColor(Color.parseColor("#333333"));
		mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		mTitleTv.setSingleLine(true);
		mTitleTv.setGravity(Gravity.CENTER);
		addView(mTitleTv, new LayoutParams(mCoverWidth, LayoutParams.WRAP_CONTENT));

		mCountTv = new TextView(context);
		mCountTv.setTextColor(Color.parseColor("#999999"));
		mCountTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mCountTv.setGravity(Gravity.CENTER);
		addView(mCountTv, new LayoutParams(mCoverWidth, LayoutParams.WRAP_CONTENT));

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null || mAlbumSet == null) {
					return;
				}
				// Item type 1 is the add cell. Any other type opens the album, flagged as created
				// by the user whenever the cell is not in the collected list.
				if (mAlbumSet.getItemType() == 1) {
					mListener.onAdd();
				} else {
					mListener.onOpen(mAlbumSet, !mIsCollect);
				}
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 只有收藏的文集可以长按删除
				if (mListener == null || mAlbumSet == null || !mIsCollect) {
					return false;
				}
				// Returning true marks the long press as handled, so no click follows it.
				mListener.onDelete(mAlbumSet);
				return true;
			}
		});
	}

	/**
	 * albumSet 为 null 时这一格不显示（占位）
	 */
	public void setData(AlbumSet albumSet, boolean isCollect, OnOperateRecordListener listener, Typeface tf) {
		mAlbumSet = albumSet;
		mIsCollect = isCollect;
		mListener = listener;
		if (albumSet == null) {
			// INVISIBLE rather than GONE keeps the empty cell's share of the row, so the other
			// cells do not shift.
			setVisibility(INVISIBLE);
			return;
		}
		setVisibility(VISIBLE);
		// A null typeface keeps whatever font the title already had, possibly one set by an
		// earlier setData.
		if (tf != null) {
			mTitleTv.setTypeface(tf);
		}
		if (albumSet.getItemType() == 1) {
			// 新建文集
			mCoverIv.setScaleType(ImageView.ScaleType.CENTER);
			mCoverIv.setBackgroundColor(Color.parseColor("#eeeeee"));
			mCoverIv.setImageResource(R.drawable.ic_menu_add_to);
			mTitleTv.setText(R.string.record_set_new_album);
			mCountTv.setText("");
		} else {
			mCoverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mCoverIv.setBackgroundColor(Color.TRANSPARENT);
			GlideUtil.loadImage(getContext(), albumSet.getImg(), 0, R.drawable.ic_article_cover_detault, mCoverIv, mCoverWidth, mCoverHeight, null);
			mTitleTv.setText(albumSet.getTitle());
			mCountTv.setText(getResources().getString(R.string.record_set_album_article_count, albumSet.getCount()));
		}
	}
}
