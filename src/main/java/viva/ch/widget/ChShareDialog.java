/*
 * Builds a titleless dialog at the bottom of the screen, entirely in code: a four-column grid of
 * the names in ITEMS and a full-width cancel button. Each name is wrapped in a HashMap under
 * "ItemText" so SimpleAdapter binds it to android.R.id.text1. Callers wire both clicks through the
 * two setters, and the dialog does not dismiss itself on either.
 */
package viva.ch.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import viva.ch.util.ChWidgetUtil;

/**
 * 分享面板: 底部弹出, 列出各分享平台与取消按钮. 每一项是一个 HashMap, 其 "ItemText" 为平台名,
 * ChShareUtil 按这些名字选择平台.
 */
public class ChShareDialog extends Dialog {

	/**
	 * Order is the grid order, so an item click's position indexes this array. Seven names in four
	 * columns make two rows, the second with three.
	 */
	private static final String[] ITEMS = { "微信好友", "朋友圈", "微博", "QQ好友", "QQ空间", "邮箱", "复制链接" };

	private final GridView mGridView;

	private final Button mCancelButton;

	public ChShareDialog(Context context) {
		super(context);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		int pad = ChWidgetUtil.dip2px(context, 12);
		root.setPadding(pad, pad, pad, pad);

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String name : ITEMS) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemText", name);
			items.add(map);
		}
		mGridView = new GridView(context);
		mGridView.setNumColumns(4);
		mGridView.setAdapter(new SimpleAdapter(context, items, android.R.layout.simple_list_item_1,
				new String[] { "ItemText" }, new int[] { android.R.id.text1 }));
		root.addView(mGridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mCancelButton = new Button(context);
		mCancelButton.setText("取消");
		root.addView(mCancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);

		// Set after the content so the window fills the width and sits at the bottom.
		Window window = getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		mCancelButton.setOnClickListener(listener);
	}

	/**
	 * The listener receives the position; the item at that position is the map whose "ItemText" is
	 * the platform name.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}
}
