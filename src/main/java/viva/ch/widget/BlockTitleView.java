/*
 * A LinearLayout title row that finds its title TextView after inflation. Only the getData
 * overload taking typeRef acts: it shows that string as the title. The other two overloads do
 * nothing.
 */
package viva.ch.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.util.StringUtil;

public class BlockTitleView extends LinearLayout implements TopicFragmentData {
	TextView left;

	public BlockTitleView(Context context) {
		super(context);
	}

	public BlockTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void loadBlockTitleView() {
		// Stays null if the inflated layout lacks this id, or when onFinishInflate returns early
		// in edit mode.
		left = (TextView) findViewById(R.id.template107_title_textview);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor the lookup is skipped, so left is never set.
		if (isInEditMode())
			return;
		loadBlockTitleView();
	}

	@Override
	public void getData(Object datumObject, int index, int columnIndex) {

	}

	@Override
	public void getData(Object datumObject, Bundle iconMap,
			LayoutInflater mInflater, String typeRef) {
		
		// An empty typeRef keeps whatever title text the layout already has.
		if(!StringUtil.isEmpty(typeRef))
			left.setText(typeRef);
	}

	@Override
	public void getData(Object datumObject, ArticleCommentBar mCommentBar,
			XListView allListView, int index, int columnIndex,
			boolean fromSpecial, int firstIndex, int lastIndex) {

	}

}
