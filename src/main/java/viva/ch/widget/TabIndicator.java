/*
 * A tab header that inflates a layout holding an icon and a label inside a content row, then lets
 * callers fill both and set the row's direction. Each setter looks up its child views by id on
 * every call, so the inflated layout must contain the label, icon and content ids for the casts
 * and calls to work.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.ch.R;

public class TabIndicator extends FrameLayout {

	public TabIndicator(Context context) {
		super(context);
		View view = View.inflate(getContext(), R.layout.tab_indicator, null);
		addView(view);
		// This sets the inner row's orientation, not this frame's. It must run after addView
		// above, because the id lookup searches the inflated children.
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setLabel(int strRes, int drawRes) {
		TextView label = (TextView) this.findViewById(R.id.tab_indicator_label);
		ImageView img = (ImageView) this.findViewById(R.id.tab_indicator_icon);
		label.setText(strRes);
		img.setImageResource(drawRes);
	}

	public void setLabel(CharSequence labelStr, int drawRes) {
		TextView label = (TextView) this.findViewById(R.id.tab_indicator_label);
		ImageView img = (ImageView) this.findViewById(R.id.tab_indicator_icon);
		label.setText(labelStr);
		img.setImageResource(drawRes);
	}

	public void setLabel(CharSequence labelStr, Drawable drab) {
		TextView label = (TextView) this.findViewById(R.id.tab_indicator_label);
		ImageView img = (ImageView) this.findViewById(R.id.tab_indicator_icon);
		label.setText(labelStr);
		img.setImageDrawable(drab);
		// Scale type and view bounds stay set on the image view, so a later setLabel call with a
		// resource id still center-crops.
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setAdjustViewBounds(true);
	}

	public void setOrientation(int orientation) {
		LinearLayout container = (LinearLayout) this.findViewById(R.id.tab_indicator_content);
		container.setOrientation(orientation);
	}

	@Override
	public void setSelected(boolean selected) {
		// Both branches clear the content row's background with resource 0. Super then records the
		// selected state for drawable states and listeners.
		View vp = this.findViewById(R.id.tab_indicator_content);
		if (selected) {
			vp.setBackgroundResource(0);
		} else {
			vp.setBackgroundResource(0);
		}
		super.setSelected(selected);
	}

}
