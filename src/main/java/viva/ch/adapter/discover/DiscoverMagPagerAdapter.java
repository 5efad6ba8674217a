/*
 * Lays out a list of subscriptions three to a page in a pager, filling left, middle and right
 * slots, with no more than three pages. instantiateItem inflates a fresh page each time and adds
 * it to the container, and destroyItem removes it, so pages are never recycled. Slots beyond the
 * end of the list are made invisible. Checkbox clicks subscribe or unsubscribe through the current
 * user and update the shown count; logo clicks open a detail page. Image sizes depend on the
 * screen width and on the type of each page's first item.
 */
package viva.ch.adapter.discover;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.InterestActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.guidance.Subscription;
import viva.ch.mine.activity.PersonalHomePageActivity;

public class DiscoverMagPagerAdapter extends PagerAdapter {
	
	/**
	 * A page whose first item has this type gets shorter logos from calImageView.
	 */
	public static final int MEDIA = 8;
	public static final int MAG = 2;

	private Activity context;

	private ArrayList<Subscription> mags;

	/**
	 * Screen width in pixels, read once; calImageView sizes every logo from it.
	 */
	private int width;
	
	private FragmentManager fragmentManager;

	public DiscoverMagPagerAdapter(Activity context,
			ArrayList<Subscription> mags, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.mags = mags;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
	}

	/**
	 * At most three pages, so only the first nine items are ever shown. For example 7 items give 3
	 * pages, 4 give 2, 1 to 3 give 1, and none give 0.
	 */
	private int getMagItemCount() {
		int count = 0;
		int size = mags.size();
		if (size > 6) {
			count = 3;
		} else if (size > 3) {
			count = 2;
		} else if (size > 0) {
			count = 1;
		}
		return count;
	}

	/**
	 * Builds a checkbox listener bound to one subscription and its own checkbox and count label.
	 * Both branches subscribe when the item is not yet subscribed and unsubscribe when it is.
	 */
	private OnClickListener getOnSubListener(final Subscription subscription,
			final CheckBox checkBox, final TextView textView, final int isLeft) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (subscription != null && subscription.getType() == 10) {
					if (!subscription.isIssubscribed()) {
						sub(subscription, checkBox, textView, R.string.sub_count, 6);
					} else {
						unSub(subscription, checkBox, textView, R.string.sub_count);
					}
				}else{
					if (!subscription.isIssubscribed()) {
						sub(subscription, checkBox, textView, R.string.sub_count, 7);
					} else {
						unSub(subscription, checkBox, textView, R.string.sub_count);
					}
				}
			}

			// A result of 1 from subscribe keeps the box checked and raises the count by one; the
			// count is shown without grouping separators. Any other result unchecks the box,
			// because the click had already toggled it.
			private void sub(Subscription subscription, CheckBox checkBox,
					TextView textView, int res, int type) {
				if (VivaApplication.getUser(context).subscribe(subscription,
						context, fragmentManager) == 1) {
					checkBox.setChecked(true);
					subscription.setSubcount(1 + subscription.getSubcount());
					// 点击后改变数字
					textView.setText(subscription.getSubcount() + context.getString(res));
				} else {
					checkBox.setChecked(false);
				}
			}

			// On success the count drops by one and is shown as 0 if it goes negative. On failure
			// the box is checked again to undo the click's toggle.
			private void unSub(Subscription subscription, CheckBox checkBox,
					TextView textView, int res) {
				if (VivaApplication.getUser(context).unSubscribe(subscription,
						context) == 1) {
					checkBox.setChecked(false);
					subscription.setSubcount(subscription.getSubcount() - 1);
					if (subscription.getSubcount() < 0)
						textView.setText("0"
								+ context.getString(res));
					else
						textView.setText(subscription.getSubcount() + context.getString(res));
				} else {
					checkBox.setChecked(true);
				}
			}
		};
	}

	/**
	 * Type 10 opens InterestActivity with 10 as its fifth argument, type 1 opens it with 1, and
	 * any other type opens PersonalHomePageActivity with 2.
	 */
	private OnClickListener getOnClickListener(final Subscription subscription) {

		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (subscription != null && subscription.getType() == 10) {
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription.getUser_id(), 1,"");
					} else if(subscription.getType() == 10){
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription.getUser_id(), 10,"");
					} else {
						PersonalHomePageActivity.invoke(context,
								subscription.getId(), subscription.getType(),
								subscription.getUser_id(), 2);
					}
				}else{
					if (subscription.getType() == 1) {
						InterestActivity.invoke(context, subscription.getId(),
								subscription.getType(), subscription.getUser_id(), 1,"");
					} else {
						PersonalHomePageActivity.invoke(context,
								subscription.getId(), subscription.getType(),
								subscription.getUser_id(), 2);
					}
				}
			}
		};
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public int getCount() {
		return getMagItemCount();
	}

	/**
	 * Page p shows items 3p to 3p+2. getCount guarantees 3p is within the list, so the left slot
	 * always has an item. With 7 items, page 2 holds only item 6, and its middle and right slots
	 * are hidden.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MagItem magItem = new MagItem();
		View item_mag = LayoutInflater.from(context).inflate(
				R.layout.fragment_discover_mag_viewpager_item, null);

		final Subscription LeftSub = mags.get(position * 3);
		// The left item's type decides the image size for all three slots on the page.
		findView(item_mag, magItem, LeftSub.getType());

		GlideUtil.loadImage(context, LeftSub.getLogo(), 0.1f, 0,
				magItem.left_mag, null);
		magItem.left_title.setText(LeftSub.getName());
		magItem.left_desc.setText(LeftSub.getSubcount()
				+ context.getResources().getString(R.string.sub_count));
		magItem.left_sub.setOnClickListener(getOnSubListener(LeftSub,
				magItem.left_sub, magItem.left_desc, position * 3));

		magItem.left_mag.setOnClickListener(getOnClickListener(LeftSub));
		if (LeftSub.isIssubscribed()) {
			magItem.left_sub.setChecked(true);
		} else {
			magItem.left_sub.setChecked(false);
		}

		if (position * 3 + 1 < mags.size()) {
			magItem.middle.setVisibility(View.VISIBLE);
			final Subscription MiddleSub = mags.get(position * 3 + 1);
			GlideUtil.loadImage(context, MiddleSub.getLogo(), 0.1f, 0,
					magItem.middle_mag, null);
			magItem.middle_title.setText(MiddleSub.getName());
			magItem.middle_desc.setText(MiddleSub.getSubcount()
					+ context.getResources().getString(R.string.sub_count));
			magItem.middle_mag.setOnClickListener(getOnClickListener(MiddleSub));
			magItem.middle_sub.setOnClickListener(getOnSubListener(MiddleSub,
					magItem.middle_sub, magItem.middle_desc, position * 3 + 1));

			if (MiddleSub.isIssubscribed()) {
				magItem.middle_sub.setChecked(true);
			} else {
				magItem.middle_sub.setChecked(false);
			}

		} else {
			magItem.middle = (RelativeLayout) item_mag
					.findViewById(R.id.middle);
			// INVISIBLE rather than GONE keeps the empty slot's space in the layout.
			magItem.middle.setVisibility(View.INVISIBLE);
		}

		if (position * 3 + 2 < mags.size()) {
			magItem.right.setVisibility(View.VISIBLE);
			final Subscription RightSub = mags.get(position * 3 + 2);
			GlideUtil.loadImage(context, RightSub.getLogo(), 0.1f, 0,
					magItem.right_mag, null);
			magItem.right_title.setText(RightSub.getName());
			magItem.right_desc.setText(RightSub.getSubcount()
					+ context.getResources().getString(R.string.sub_count));
			magItem.right_mag.setOnClickListener(getOnClickListener(RightSub));
			magItem.right_sub.setOnClickListener(getOnSubListener(RightSub,
					magItem.right_sub, magItem.right_desc, position * 3 + 2));

			if (RightSub.isIssubscribed()) {
				magItem.right_sub.setChecked(true);
			} else {
				magItem.right_sub.setChecked(false);
			}
		} else {
			magItem.right = (RelativeLayout) item_mag.findViewById(R.id.right);
			magItem.right.setVisibility(View.INVISIBLE);
		}

		// The page has to be added to the container here, because the pager only receives the
		// returned key.
		container.addView(item_mag);
		return item_mag;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is dropped entirely; going back to it calls instantiateItem again and builds a
		// new view.
		container.removeView((View) object);
	}

	private void findView(View view, MagItem magItem, int type) {
		magItem.left = (RelativeLayout) view.findViewById(R.id.left);
		magItem.left_mag = (ImageView) view.findViewById(R.id.left_mag);
		magItem.left_title = (TextView) view.findViewById(R.id.left_mag_title);
		magItem.left_desc = (TextView) view.findViewById(R.id.left_mag_desc);
		magItem.left_sub = (CheckBox) view.findViewById(R.id.left_mag_sub);

		calImageView(magItem.left_mag, type);

		magItem.middle = (RelativeLayout) view.findViewById(R.id.middle);
		magItem.middle_mag = (ImageView) view.findViewById(R.id.middle_mag);
		magItem.middle_title = (TextView) view
				.findViewById(R.id.middle_mag_title);
		magItem.middle_desc = (TextView) view
				.findViewById(R.id.middle_mag_desc);
		magItem.middle_sub = (CheckBox) view.findViewById(R.id.middle_mag_sub);

		calImageView(magItem.middle_mag, type);

		magItem.right = (RelativeLayout) view.findViewById(R.id.right);
		magItem.right_mag = (ImageView) view.findViewById(R.id.right_mag);
		magItem.right_title = (TextView) view
				.findViewById(R.id.right_mag_title);
		magItem.right_desc = (TextView) view.findViewById(R.id.right_mag_desc);
		magItem.right_sub = (CheckBox) view.findViewById(R.id.right_mag_sub);
		
		calImageView(magItem.right_mag, type);

	}

	/**
	 * The width is 28% of the screen. On a 1080-pixel screen it is 302; a MEDIA page's height is
	 * 302 × 0.63, which truncates to 190, and any other page's height is 302 × 1.33, which
	 * truncates to 401.
	 */
	private void calImageView(ImageView img, int type) {
		LayoutParams lp = img.getLayoutParams();
		if(type == MEDIA){
			lp.width = (int) (width * 0.28);
			lp.height = (int) (lp.width * 0.63);
		}else{
			lp.width = (int) (width * 0.28);
			lp.height = (int) (lp.width * 1.33);
		}
		img.setLayoutParams(lp);
	}

	/**
	 * Holds one page's views. It is filled by findView and, unlike the list adapters, not stored
	 * as a tag.
	 */
	class MagItem {
		RelativeLayout left;

		ImageView left_mag;
		TextView left_title;
		TextView left_desc;
		CheckBox left_sub;

		RelativeLayout middle;

		ImageView middle_mag;
		TextView middle_title;
		TextView middle_desc;
		CheckBox middle_sub;

		RelativeLayout right;

		ImageView right_mag;
		TextView right_title;
		TextView right_desc;
		CheckBox right_sub;
	}
}
