/*
 * Builds and binds the row views of a topic feed, picking a layout from a numeric template type
 * and the runtime type of the row data. getView is the only public entry: it dispatches on
 * TopicBlock, TopicItem or String[] and then on viewType to a helper. Each helper inflates its
 * layout when no recycled view is supplied and hands the data to the view through
 * TopicFragmentData.getData. Block and item rows then pass through setAngleMark, which adds a
 * corner badge or, when tagId is 143, a "more" button that opens a share/delete popup. The rows
 * share one Bundle, two saved scroll positions for the magazine rows, an optional
 * TimeLineViewController and the tagId parsed in the constructor.
 */
package viva.ch.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.TabHome;
import viva.ch.adapter.MagListItemAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.bean.message.TimeLineViewController;
import viva.ch.fragment.ShareMenuFragment;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.ShareModel;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.HttpReq;
import viva.ch.network.VivaHttpRequest;
import viva.ch.network.VivaHttpResponse;
import viva.ch.widget.Template152View;
import viva.ch.widget.Template217View;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.topic.TopicFragmentContentLineLayout;

public class GetViewTypeUtil {
	Context mContext;
	int mCloHeight;
	int mCloWidth;
	int mLayoutMargin;
	private LayoutInflater mLayoutInflater;
	/**
	 * A single Bundle created with this object and passed to every four-argument getData call, so
	 * all rows bound by one instance receive the same Bundle.
	 */
	private Bundle bundle = new Bundle();
	/**
	 * First visible position of the horizontal list in the view-type 216 row. It is saved when
	 * scrolling stops and restored on every rebind. It starts at 0 and is set back to 0 by
	 * resetTimeLinePosition.
	 */
	private int mScrollPostion216;
	/**
	 * The same saved position for the view-type 217 row. It is kept apart from the 216 value so
	 * the two magazine rows restore their scroll positions independently.
	 */
	private int mScrollPostion217;
	private Resources res;
	/**
	 * Optional controller set through setTimeLineViewController. It is passed to rows 213 and 214,
	 * and setAngleMark reads it to choose the badge view for stypeid 4 and 18. It stays null until
	 * that setter is called.
	 */
	private TimeLineViewController controller;
	/**
	 * Parsed from the topic id in the constructors. A value of 143 turns setAngleMark into the
	 * mode with a popup, and the value is sent as a string to the share menu. If parsing throws,
	 * it keeps the int default of 0.
	 */
	private int tagId;
	String mTopicInfoId;
	/**
	 * Leaves every field at its default, so mLayoutInflater, res and mContext stay null.
	 */
	public GetViewTypeUtil() {

	}

	public GetViewTypeUtil(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		res = mContext.getResources();
	}

	/**
	 * Besides the inflater and resources, stores the topic id, which every bind receives and from
	 * which tagId is derived.
	 */
	public GetViewTypeUtil(Context context, String mTopicInfoId) {
		mContext = context;
		this.mTopicInfoId = mTopicInfoId;
		mLayoutInflater = LayoutInflater.from(context);
		res = mContext.getResources();
		try {
			// Any exception, whether from DataTools.getSubId or from a non-numeric result, is
			// swallowed and tagId stays 0. For example, a sub-id of "143" gives tagId 143, and a
			// sub-id of "abc" leaves it at 0.
			tagId = Integer.parseInt(DataTools.getSubId(mTopicInfoId));
		} catch (Exception e) {

		}
	}

	/**
	 * Sets up the same state as the two-argument constructor; the list and the flag are not
	 * stored.
	 */
	public GetViewTypeUtil(Context context, List<TopicBlock> datalist, String mTopicInfoId, boolean isUserCollect) {
		mContext = context;
		this.mTopicInfoId = mTopicInfoId;
		mLayoutInflater = LayoutInflater.from(context);
		res = mContext.getResources();
		try {
			tagId = Integer.parseInt(DataTools.getSubId(mTopicInfoId));
		} catch (Exception e) {

		}
	}

	/**
	 * Callback run by the popup's delete button. It is set only by the five-argument constructor;
	 * while it is null, tapping delete just closes the popup.
	 */
	private DeleteMineData mDeleteMineData = null;

	public GetViewTypeUtil(Context context, List<TopicBlock> datalist, String mTopicInfoId,
			boolean isUserCollect, DeleteMineData deletaData) {
		mContext = context;
		this.mTopicInfoId = mTopicInfoId;
		this.mDeleteMineData = deletaData;
		mLayoutInflater = LayoutInflater.from(context);
		res = mContext.getResources();
		try {
			tagId = Integer.parseInt(DataTools.getSubId(mTopicInfoId));
		} catch (Exception e) {

		}
	}

	/**
	 * Returns a view for one row. The result is never null, because an unmatched type or an
	 * unknown data class yields an empty View. The mContext parameter shadows the field and is
	 * used only for that empty fallback.
	 */
	public View getView(View convertView, Object data, int viewType, int position, Context mContext) {

		// A recycled view whose id is -1 (View.NO_ID) is dropped so the helper inflates a fresh
		// one. The empty fallback Views made at the end have no id, so they are never reused as
		// template rows.
		if (convertView != null && convertView.getId() == -1) {
			convertView = null;
		}

		if (data instanceof TopicBlock) {
			TopicBlock mTopicBlock = ((TopicBlock) data);

			switch (viewType) {
			case 101:
				convertView = getGalleryBannerView(position, convertView, mTopicBlock);
				break;
			case 20000:
				convertView = getTemplate20000View(position, convertView, mTopicBlock);
				break;
			case 20003:
				convertView = getTemplate20003View(position, convertView, mTopicBlock);
				break;
			case 201:
				convertView = getGalleryBannerView(position, convertView, mTopicBlock);
				break;
			case 20005:
				convertView = getTemplate20005(mTopicBlock, convertView, position);
				break;
			case 208:
				convertView = getTemplate208View(position, convertView, mTopicBlock);
				break;
			case 216:
				convertView = getTemlpate216View(mTopicBlock, convertView, position);// 雅文杂志Headview
				break;
			case 217:
				convertView = getTemplate217View(mTopicBlock, convertView, position);// 雅文杂志tailview
				break;
			case 151:
				convertView = getTemplate151(position, convertView, mTopicBlock);
				break;
			}

			// A block takes its badge from its first item; a block whose item list is null or
			// empty gets none. setAngleMark returns at once when convertView is null, for example
			// after an unmatched viewType.
			if (mTopicBlock != null) {
				List<TopicItem> list = mTopicBlock.getTopicItems();
				if (list != null && list.size() > 0) {
					setAngleMark(convertView, list.get(0), position);
				}
			}
		} else if (data instanceof TopicItem) {
			TopicItem mTopicItem = (TopicItem) data;

			switch (viewType) {
			case 104:
			case 205:
				convertView = getTemlpate104View(position, convertView, mTopicItem);
				break;
			case 115:
				convertView = getTemplate115View(position, convertView, mTopicItem);
				break;
			case 116:
			case 160:
				convertView = getTemlpate116View(position, convertView, mTopicItem);
				break;
			case 119:
				convertView = getTemlpate119View(position, convertView, mTopicItem);
				break;
			case 120:
				convertView = getTemplate120View(position, convertView, mTopicItem);
				break;
			case 121:
			case 20001:
				convertView = getTemlpate121View(position, convertView, mTopicItem);
				break;
			case 122:
				convertView = getTemplate122View(position, convertView, mTopicItem);
				break;
			case 102:
			case 221:
				// For view types 102 and 221, an item whose stypeid is 6 gets the template_jingcai
				// layout; every other item gets template102.
				if (mTopicItem.getStypeid() == 6) {
					convertView = getTempalteJCActivity(position, convertView, mTopicItem,
							R.layout.template_jingcai);
				} else {
					convertView = getTemlpate102View(position, convertView, mTopicItem, R.layout.template102);
				}
				break;
			case 103:
				convertView = getTemlpate103View(position, convertView, mTopicItem, R.layout.template103);
				break;
			case 106:
			case 212:
				convertView = getTemlpate106View(position, convertView, mTopicItem);
				break;
			case 20002:
				convertView = getTemplate20002View(position, convertView, mTopicItem);
				break;
			case 222:
				convertView = getTemplateJCOverActivity(position, convertView, mTopicItem, R.layout.template_jingcai_over);
				break;
			case 204:
				convertView = getTemlpate103View(position, convertView, mTopicItem, R.layout.template103);
				break;
			case 147:
				convertView = getTemlpate147View(position, convertView, mTopicItem, R.layout.template147);
				break;
			case 148:
			case 153:
				convertView = getTemplate148View(position, convertView, mTopicItem);
				break;
			case 149:
				convertView = getTemplate149View(position, convertView, mTopicItem);
				break;
			case 207:
			case 206:
				convertView = getTemplate206View(position, convertView, mTopicItem);
				break;
			case 209:
				convertView = getTemplate209View(position, convertView, mTopicItem);
				break;
			case 210:
				convertView = getTemplate210View(position, convertView, mTopicItem);
				break;
			case 211:
				convertView = getTemplate115View(position, convertView, mTopicItem);
				break;
			case 202:
				convertView = getTemplate120View(position, convertView, mTopicItem);
				break;
			case 143:
			case 144:
			case 145:
			case 146:
				// View types 143 to 146 share one content-line row, which is bound with a divider
				// height of 1.
				convertView = getTopicFragmentContent(convertView, mTopicItem, 1, position);
				break;

			case 10001:
				convertView = getTemplate10001(convertView, mTopicItem);
				break;
			case 10002:
				convertView = getTemplate10002(convertView, mTopicItem);
				break;

			case 10003:
				convertView = getTemplate10003(convertView, mTopicItem);
				break;
			case 213:
				convertView = getTemplate213View(position, convertView, mTopicItem);
				break;
			case 214:
				convertView = getTemplate214View(position, convertView, mTopicItem);
				break;
			case 220:
				convertView = getTemplate152(convertView, mTopicItem, position);
				break;
			case 152:
				convertView = getTemplate152(convertView, mTopicItem, position);
				break;
			case 154:
			case 218:
			case 219:
				convertView = getTemplate154View(convertView, mTopicItem, position);
				break;
			case 141:
			case 136:
			case 203:
				convertView = getTemplatezixunThree(position, convertView, mTopicItem);
				break;
			}

			// Runs for every item row, even when viewType matched no case. In that case
			// convertView is still the recycled view or null, so a recycled view is decorated
			// unchanged.
			setAngleMark(convertView, mTopicItem, position);
		} else if (data instanceof String[]) {
			// Title rows return at once, so they skip both the badge step and the empty-View
			// fallback.
			return getBlockTitleView(position, convertView, (String[]) data);
		}

		if (convertView == null) {
			convertView = new View(mContext);
		}

		return convertView;
	}

	/**
	 * Binds the magazine header row (view type 216). When the view is a Template217View, it also
	 * restores the inner list to the position saved in mScrollPostion216 and refreshes its
	 * adapter.
	 */
	private View getTemlpate216View(TopicBlock mTopicBlock, View convertView, int position) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.magazine_row_item, null);
		}

		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData fragmentData = (TopicFragmentData) convertView;
			fragmentData.getData(mTopicBlock, bundle, null, mTopicInfoId);
		}

		if (convertView instanceof Template217View) {
			Template217View template217View = (Template217View) convertView;
			RecyclerView mRecyclerView = template217View.getRecyclerView();
			if (mRecyclerView != null) {
				// setOnScrollListener replaces any listener set on an earlier bind, so rebinding a
				// recycled row does not stack listeners. Only the idle state records a position,
				// which means a fling is saved where it stops.
				mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);

						switch (newState) {
						case RecyclerView.SCROLL_STATE_IDLE:
							// Assumes the inner list uses a LinearLayoutManager; any other manager
							// type would throw a ClassCastException here when scrolling stops.
							LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
									.getLayoutManager();
							mScrollPostion216 = layoutManager.findFirstVisibleItemPosition();
							break;
						default:
							break;
						}
					}
				});
				RecyclerView.LayoutManager mlayoutManager = mRecyclerView.getLayoutManager();
				// Runs on every bind, after the listener is attached. A recycled row therefore
				// jumps back to the saved index, for example item 3 if the user last stopped
				// there, instead of keeping the scroll state of whatever block it showed before.
				mlayoutManager.scrollToPosition(mScrollPostion216);
			}

			MagListItemAdapter adapter = template217View.getmMagListItemAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		return convertView;
	}

	/**
	 * Same steps as the 216 row, but for the tail row (view type 217). It keeps its own saved
	 * position, mScrollPostion217.
	 */
	private View getTemplate217View(TopicBlock mTopicBlock, View convertView, int position) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.magazine_row_item, null);
		}

		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData fragmentData = (TopicFragmentData) convertView;
			fragmentData.getData(mTopicBlock, bundle, null, mTopicInfoId);
		}

		if (convertView instanceof Template217View) {
			Template217View template217View = (Template217View) convertView;
			RecyclerView mRecyclerView = template217View.getRecyclerView();

			if (mRecyclerView != null) {
				mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
					}

					@Override
					public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
						super.onScrollStateChanged(recyclerView, newState);

						switch (newState) {
						case RecyclerView.SCROLL_STATE_IDLE:
							LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
									.getLayoutManager();
							mScrollPostion217 = layoutManager.findFirstVisibleItemPosition();
							break;
						default:
							break;
						}
					}
				});
				RecyclerView.LayoutManager mlayoutManager = mRecyclerView.getLayoutManager();
				// Restores the tail row's own saved index. Scrolling the header row never changes
				// this value.
				mlayoutManager.scrollToPosition(mScrollPostion217);
			}

			MagListItemAdapter adapter = template217View.getmMagListItemAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		return convertView;
	}

	/**
	 * After this call, the next bind of either magazine row scrolls its list back to index 0.
	 */
	public void resetTimeLinePosition() {
		mScrollPostion216 = 0;
		mScrollPostion217 = 0;
	}

	private View getTemplate149View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template149, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	public void setTimeLineViewController (TimeLineViewController controller) {
		this.controller = controller;
	}
	private View getTemplate148View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template148, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Unlike most item helpers, this one passes the inflater into getData.
	 */
	private View getTemlpate147View(int position, View convertView, TopicItem item, int layout) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, mLayoutInflater, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Needs the block to hold at least one item: get(0) throws on an empty list. It writes the
	 * block's id and update count into that first item, and stamps the current time when the
	 * item's time is 0. These changes stay on the shared TopicItem object, so later binds see the
	 * stamped time rather than 0.
	 */
	private View getTemplate151(int position, View convertView, TopicBlock mTopicBlock) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.fragment_media_discover_item, null, false);
		}
		TopicItem mTopicItem = mTopicBlock.getTopicItems().get(0);
		mTopicItem.setId(mTopicBlock.getId());
		mTopicItem.setCount(mTopicBlock.getUpdateCount());
		if(mTopicItem.getTime() == 0){
			mTopicItem.setTime(System.currentTimeMillis());
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData itemView = (TopicFragmentData) convertView;
			// Uses the three-argument getData with -1 and the row position.
			itemView.getData(mTopicItem, -1, position);
		}

		return convertView;
	}

	/**
	 * Returns a listener that builds a new popup on each tap. The corner value 102 hides the
	 * delete button, and templates 154, 152, 218, 219 and 220 hide the share button. The typedata
	 * argument is not read.
	 */
	private View.OnClickListener setImgOnClickListener(final TopicItem item, final int corner, final String typedata) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				View menuView = mLayoutInflater.inflate(R.layout.mine_feed_popuwindow, null, false);
				LinearLayout mLinearLayout = (LinearLayout) menuView.findViewById(R.id.mine_feed_popu_layout);
				final ImageView moreshareImg = (ImageView) menuView.findViewById(R.id.mine_feed_share_img);
				ImageView moredeleteImg = (ImageView) menuView.findViewById(R.id.mine_feed_delete_img);
				final View emptyView = menuView.findViewById(R.id.mine_feed_empty_view);
				// emptyView is hidden along with whichever button is hidden.
				if (corner == 102) {
					moredeleteImg.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				} else {
					moredeleteImg.setVisibility(View.VISIBLE);
				}

				if (item.getTemplate() == 154 || item.getTemplate() == 152 || item.getTemplate() == 219  || item.getTemplate() == 218  || item.getTemplate() == 220) {
					moreshareImg.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				} else {
					moreshareImg.setVisibility(View.VISIBLE);
				}
				// Passing -2 for both sizes means WRAP_CONTENT. Together with the BitmapDrawable
				// background and setOutsideTouchable, this lets a tap outside the popup close it.
				final PopupWindow popuWindow = new PopupWindow(menuView, -2, -2, true);
				popuWindow.setFocusable(true);
				popuWindow.setOutsideTouchable(true);
				popuWindow.setBackgroundDrawable(new BitmapDrawable());
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				// When the anchor's top edge lies below a quarter of the configured screen height,
				// the popup opens above the anchor; otherwise it opens below, with an "up"
				// background. For example, with a height of 1920 the threshold is 480, so an
				// anchor at y 900 gets the popup above it.
				if (location[1] > VivaApplication.config.getHeight() / 4) {
					if (moreshareImg.getVisibility() == View.GONE || moredeleteImg.getVisibility() == View.GONE) {
						// With only one button left, the content is centred and the short
						// background is used. When both buttons show above the anchor, the
						// layout's own background is kept.
						mLinearLayout.setGravity(Gravity.CENTER);
						mLinearLayout.setBackgroundResource(R.drawable.mine_feed_popuwindow_background_short);
					}

					// measure(0, 0) uses UNSPECIFIED specs to get the wrapped size before the
					// popup is shown, which the offsets below need.
					mLinearLayout.measure(0, 0);
					if (item.getTemplate() == 154 || item.getTemplate() == 152 || item.getTemplate() == 219  || item.getTemplate() == 218  || item.getTemplate() == 220) {
						// The popup's right edge lines up with the anchor's left edge, and its
						// bottom edge with the anchor's top. For example, an anchor at (1000, 900)
						// and a 300 by 120 layout place the popup at (700, 780).
						popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - mLinearLayout.getMeasuredWidth(),
								location[1] - (mLinearLayout.getMeasuredHeight()));
					} else {
						popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - mLinearLayout.getMeasuredWidth(),
								location[1] - (mLinearLayout.getMeasuredHeight()));
					}
				} else {
					if (moreshareImg.getVisibility() == View.GONE || moredeleteImg.getVisibility() == View.GONE) {
						mLinearLayout.setBackgroundResource(R.drawable.mine_feed_popuwindow_background_up_short);
						mLinearLayout.setGravity(Gravity.CENTER);
					} else {
						mLinearLayout.setBackgroundResource(R.drawable.mine_feed_popuwindow_background_up);
					}

					mLinearLayout.measure(0, 0);
					if (item.getTemplate() == 154 || item.getTemplate() == 152 || item.getTemplate() == 219  || item.getTemplate() == 218  || item.getTemplate() == 220) {
						// Below the anchor, the popup's top sits half its own height under the
						// anchor's top edge. For example, an anchor at (1000, 300) and a 300 by
						// 120 layout place it at (700, 360).
						popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - mLinearLayout.getMeasuredWidth(),
								location[1] + mLinearLayout.getMeasuredHeight() / 2);
					} else {
						popuWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - mLinearLayout.getMeasuredWidth(),
								location[1] + mLinearLayout.getMeasuredHeight() / 2);
					}

				}
				moreshareImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The popup is closed before moreShare runs, so it does not stay over the
						// share menu.
						if (popuWindow != null && popuWindow.isShowing()) {
							popuWindow.dismiss();
						}
						moreShare(item);

					}
				});
				moredeleteImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete callback runs first so the caller can remove the row. A GET
						// request is then sent to URL_DONOTLIKE with the public parameters, the
						// item's url as id and its tagId, and a toast is shown. Without a
						// callback, none of this happens.
						if (mDeleteMineData != null) {
							mDeleteMineData.deleteData(item);

							StringBuilder builder = new StringBuilder(HttpHelper.URL_DONOTLIKE);
							builder.append(HttpReq.buildPublicParams(mContext, null, false));
							builder.append("&id=" + item.getUrl());
							builder.append("&tagid=" + item.getTagId());
							Log.e("ChannelFragment", "donotlike_url=" + builder.toString());
							VivaHttpRequest httpRequest = new VivaHttpRequest(builder.toString(),
									VivaHttpRequest.GET);
							httpRequest.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {

								@Override
								public void OnHttpCallback(VivaHttpResponse response) {
									int process = response.getResponseCode();
								}

							});
							VivaGeneralUtil.sendHttpRequest(mContext, httpRequest);
							ToastUtils.instance().showTextToast(mContext, R.string.mine_delete_data_toast);
						}

						// The popup closes whether or not a delete callback is set.
						if (popuWindow != null && popuWindow.isShowing()) {
							popuWindow.dismiss();
						}
					}
				});

			}
		};
	}

	/**
	 * Hides TabHome, builds a ShareModel from the item and shows ShareMenuFragment. The link
	 * format depends on the item's action. The menu is shown only when mContext is an
	 * InterestPageFragmentActivity, and the item's url must be non-null because it is trimmed.
	 */
	private void moreShare(TopicItem item) {
		TabHome.hide();
		int type = item.getStypeid();
		ShareModel shareModel = new ShareModel(ShareModel.SHARE_TYPE_ARTICLE);
		shareModel.setId(item.getUrl().trim());
		shareModel.setType(String.valueOf(type));
		shareModel.title = item.getTitle() == null ? "" : item.getTitle();
		shareModel.imageUrl = item.getImg();
		// A description that is empty or is the literal text "null" is replaced with the
		// configured default share content.
		if (!TextUtils.isEmpty(item.getDesc()) && !item.getDesc().equals("null")) {
			shareModel.content = item.getDesc();
		} else {
			shareModel.content = VivaApplication.config.adShareDefaultContent;
		}

		int action = item.getAction();
		// 文章的详情页面特殊处理
		if (action == 112) {
			// An action-112 item without a file URL cannot be shared, so TabHome is shown again
			// and the method returns before any menu opens.
			if (TextUtils.isEmpty(item.getFileurl())) {
				TabHome.show();
				return;
			}

			// The article link starts its query with "?" and adds the user id, topic id, action
			// 112, type 1, app version, default font size, a fixed mstyle, the theme background
			// colour, and share=true.
			StringBuilder builder = new StringBuilder(item.getFileurl());
			builder.append("?uid=").append(Login.getLoginId(mContext));
			builder.append("&topicid=").append(item.getUrl().trim());
			builder.append("&action=").append(112);
			builder.append("&type=").append(1);
			builder.append("&installversion=").append(VivaApplication.sVersion);
			builder.append("&fstyle=").append(VivaApplication.config.getDefaultFontSize(mContext));
			builder.append("&mstyle=").append("changeWhite");
			builder.append("&background=").append(
					CommonUtils.getArticleThemeBackGroundColor(mContext));
			builder.append("&share=true");// 要分享加上此参数

			shareModel.link = builder.toString();
			shareModel.picPath = "";

		} else if (action == 6) {
			shareModel.setType("6");
			// An action-6 item with an empty title gets a fixed fallback title. Its link reports
			// action 104 and type 6 together with the platform and version.
			if (shareModel.title.equals("")) {
				shareModel.title = "请戳这个链接--来自示例应用";
			}
			shareModel.link = item.getFileurl() + "?uid=" + Login.getLoginId(mContext) + "&id="
					+ item.getUrl() + "&action=104&type=6&platform=android&installversion="
					+ VivaApplication.sVersion + "&share=true";
		} else {
			// Parameters are appended with "&" rather than "?", so for every other action the
			// item's file URL is expected to already carry a query string.
			shareModel.link = item.getFileurl() + "&share=true&installversion="
					+ VivaApplication.sVersion + "&type=" + type + "&action=101" + "&share=true";
			shareModel.picPath = "";
		}

		if (mContext != null && mContext instanceof InterestPageFragmentActivity) {
			FragmentManager fragmentManager = ((InterestPageFragmentActivity) mContext)
					.getSupportFragmentManager();

			// tagId is sent as a string, and the item url as the content id.
			ShareMenuFragment.newInstance(shareModel, ArticleActivity.TAG, false,
					String.valueOf(tagId), item.getUrl()).show(fragmentManager);
		}
	}

	/**
	 * Decorates a bound row. When tagId is 143, it shows the template_mine_icon badge for corner
	 * 102, shows or hides the hot-count views, and wires the popup button. Otherwise it picks a
	 * corner-badge view by stypeid. Both paths then set the badge image from the item's corner
	 * value.
	 */
	private void setAngleMark(View convertView, TopicItem mTopicItem, int position) {

		boolean isMineItem = tagId == 143 ? true : false;
		ImageView angle_mark = null;
		if (convertView != null) {

			if (isMineItem) {
				int coner = mTopicItem.getConer();

				angle_mark = (ImageView) convertView.findViewById(R.id.template_mine_icon);
				if (angle_mark != null) {
					if (coner == 102) {
						angle_mark.setImageResource(R.drawable.mine_feed_top);
						angle_mark.setVisibility(View.VISIBLE);
					} else {
						angle_mark.setVisibility(View.GONE);
					}
				}

				TextView countTextView = (TextView) convertView.findViewById(R.id.template_hot_count_textView);
				ImageView template_hot_count_textViewString = (ImageView) convertView
						.findViewById(R.id.template_hot_count_textViewString);
				// The count text and its icon are hidden only when the corner is 102 and the
				// action is 104 or 6. Every other case shows them again, which resets a recycled
				// row.
				if (template_hot_count_textViewString != null && countTextView != null) {
					if (coner == 102
							&& (mTopicItem.getAction() == 104 || mTopicItem
									.getAction() == 6)) {
						countTextView.setVisibility(View.GONE);
						template_hot_count_textViewString.setVisibility(View.GONE);
					} else {
						countTextView.setVisibility(View.VISIBLE);
						template_hot_count_textViewString.setVisibility(View.VISIBLE);
					}
				}
				ImageView more_mark = (ImageView) convertView.findViewById(R.id.template_jiaobiao_more);
				if (more_mark != null) {
					// For stypeid 4 or 18 with corner 102 on templates 154, 152 or 220, the more
					// button is hidden and the method returns. This also skips the corner-badge
					// step below.
					if ((mTopicItem.getStypeid() == 4 || mTopicItem.getStypeid() == 18) && coner == 102
							&& (mTopicItem.getTemplate() == 154 || mTopicItem.getTemplate() == 152 || mTopicItem.getTemplate() == 220)) {
						more_mark.setVisibility(View.GONE);
						return;
					}
					more_mark.setImageResource(R.drawable.mine_feed_more);
					if (more_mark != null) {
						more_mark.setOnClickListener(setImgOnClickListener(mTopicItem, coner, "" + mTopicItem.getStypeid()));
					}
					more_mark.setVisibility(View.VISIBLE);
				}

			} else {

				if (mTopicItem.getStypeid() == 4 || mTopicItem.getStypeid() == 18) {
					// Video-type items (stypeid 4 or 18) use template_jiaobiao_icon only when a
					// controller with a non-zero getFromWhere is set; otherwise they use
					// template154_corner_icon.
					if (controller != null && controller.getFromWhere() != 0) {
						angle_mark = (ImageView) convertView.findViewById(R.id.template_jiaobiao_icon);
					} else {
						angle_mark = (ImageView) convertView.findViewById(R.id.template154_corner_icon);
					}
				} else {
					angle_mark = (ImageView) convertView.findViewById(R.id.template_jiaobiao_icon);
				}

			}

			if (angle_mark == null) {
				return;
			}
			if (mTopicItem == null) {
				return;
			}
			// Outside the 143 mode, the badge is hidden first so a recycled row does not keep the
			// previous item's badge; only the corner values below make it visible again. In the
			// 143 mode, the visibility set earlier is kept.
			if (!isMineItem) {
				angle_mark.setVisibility(View.GONE);
			}
			// The sentinel position -10086 stops before any badge image is set. In the non-143
			// path this leaves the badge hidden.
			if (position == -10086) {
				return;
			}
			int coner = mTopicItem.getConer();
			// Corner values missing from this chain leave the badge as it is. For example, in the
			// 143 mode a corner-2 item first has template_mine_icon hidden, and this branch then
			// shows it with the magazine marker. A corner-102 item keeps the mine_feed_top image
			// set earlier.
			if (coner == 2) {
				angle_mark.setVisibility(View.VISIBLE);
				angle_mark.setImageResource(R.drawable.feed_magazine_anglemarker);
			} else if (coner == 5) {
				angle_mark.setVisibility(View.VISIBLE);
				angle_mark.setImageResource(R.drawable.feed_zhuanti_anglemarker);
			} else if (coner == 18 || coner == 4) {
				angle_mark.setVisibility(View.VISIBLE);
				angle_mark.setImageResource(R.drawable.feed_video_anglemarker);
			} else if (coner == 15) {
				angle_mark.setVisibility(View.VISIBLE);
				angle_mark.setImageResource(R.drawable.feed_comic_anglemarker);
			} else if (coner == 3) {
				angle_mark.setVisibility(View.VISIBLE);
				angle_mark.setImageResource(R.drawable.feed_picture_anglemarker);
			} else if (coner == 101) {
				angle_mark.setVisibility(View.VISIBLE);
				angle_mark.setImageResource(R.drawable.feed_recommend_anglemarker);
			}
		}
	}

	// 适用于只要模板名称的情况
	private View getBlockTitleView(int position, View convertView, String[] strArr) {
		// The array must hold at least one element, because only strArr[0] is bound, as the title
		// text.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template107, null);
		}

		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData templateTitle = (TopicFragmentData) convertView;
			templateTitle.getData(null, null, null, strArr[0]);
		}
		return convertView;
	}

	// 轮播图模板
	private View getGalleryBannerView(int position, View convertView, TopicBlock mTopicBlock) {
		// The view's tag holds the block id as a string. The banner is bound when the view is
		// created, and rebound only when a recycled view's tag names a different block, so
		// redrawing the same block does not reload the gallery.
		if (convertView == null) {
			VivaLog.d("TopicInfoListAdapter", "TipGallery is created !!!");
			convertView = mLayoutInflater.inflate(R.layout.template101, null);
			convertView.setTag(String.valueOf(mTopicBlock.getId()));
			// Casts without an instanceof check, so the root of template101 must implement
			// TopicFragmentData.
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(mTopicBlock, bundle, mLayoutInflater, mTopicInfoId);
		}
		if (!String.valueOf(mTopicBlock.getId()).equals(convertView.getTag())) {
			convertView.setTag(String.valueOf(mTopicBlock.getId()));
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(mTopicBlock, bundle, mLayoutInflater, mTopicInfoId);
		}

		// Every banner bind clears the global isTrade flag on the shared application config.
		VivaApplication.config.isTrade = false;
		return convertView;
	}

	private View getTemlpate102View(int position, View convertView, TopicItem item, int layout) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplateJCOverActivity(int position, View convertView, TopicItem item, int layout) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTempalteJCActivity(int position, View convertView, TopicItem item, int layout) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate104View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template104, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Only inflates the layout; no data is bound to this row.
	 */
	private View getTemplate20000View(int position, View convertView, TopicBlock mTopicBlock) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20000, null, false);
		}

		return convertView;
	}

	private View getTemlpate103View(int position, View convertView, TopicItem item, int layout) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(layout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			// Types 103 and 204 bind the item alone, with no Bundle and no topic id.
			gallery.getData(item, null, null, null);
		}
		return convertView;
	}

	private View getTemlpate106View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template106, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, null, null, null);
		}
		return convertView;
	}

	private View getTemplate115View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template115, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate116View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template116, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			// Passes the shared Bundle but no topic id.
			gallery.getData(item, bundle, null, null);
		}
		return convertView;
	}
	
	private View getTemplatezixunThree(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template_zixunthree, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Uses a fresh inflater from the field context. It binds the item's content model with the
	 * given divider height and position, and then, in a second call, the topic id. The cast to
	 * TopicFragmentContentLineLayout requires that class as the layout root.
	 */
	private View getTopicFragmentContent(View convertView, TopicItem mTopicItem, int divederHeight, int position) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contentlinelayout, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData fragmentData = (TopicFragmentData) convertView;
			fragmentData.getData(mTopicItem.getContentModel(), divederHeight, position);
			fragmentData.getData(null, null, null, mTopicInfoId);

			ImageView moreImgImageView = ((TopicFragmentContentLineLayout) convertView).getMine_feed_more_img();
			if (moreImgImageView != null) {

				String typedata = DataTools.getSubType(mTopicInfoId);
				// The more button is always made visible here, whatever tagId is, and its popup
				// uses the item's own corner value.
				moreImgImageView.setVisibility(View.VISIBLE);
				View.OnClickListener onClickListener = setImgOnClickListener(mTopicItem, mTopicItem.getConer(), typedata);
				moreImgImageView.setOnClickListener(onClickListener);

			}
		}
		return convertView;
	}

	private View getTemplate154View(View convertView, TopicItem item, int position) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template154, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Serves view types 152 and 220. The cast to Template152View sits outside the instanceof
	 * check, so template152 must inflate to that class. A white background is set only when the
	 * topic's sub-type is "4", and any exception from that lookup is printed and ignored.
	 */
	private View getTemplate152(View convertView, TopicItem item, int position) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template152, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, -1, position);
		}
		((Template152View) convertView).setmTopicInfoId(mTopicInfoId);
		try {
			String typedata = DataTools.getSubType(mTopicInfoId);
			if (!StringUtil.isEmpty(typedata) && typedata.equals(String.valueOf(4))) {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private View getTemplate10002(View convertView, TopicItem mTopicItem) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template10002, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(mTopicItem, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate10003(View convertView, TopicItem mTopicItem) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template10003, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(mTopicItem, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate10001(View convertView, TopicItem mTopicItem) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template10001, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(mTopicItem, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate119View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template119, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate120View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template120, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemlpate121View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template121, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate122View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template122, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Only inflates the layout; no data is bound to this row.
	 */
	private View getTemplate20002View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20002, null, false);
		}

		return convertView;
	}

	private View getTemplate20005(TopicBlock topicBlock, View convertView, int position) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20005, null, false);
		}
		// Writes the topic id into the block's link url before binding. This changes the shared
		// block object.
		topicBlock.setLinkUrl(mTopicInfoId);
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData topicFragmentData = (TopicFragmentData) convertView;
			topicFragmentData.getData(topicBlock, -1, position);
		}
		return convertView;
	}

	private View getTemplate20003View(int position, View convertView, TopicBlock topicBlock) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template20003, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(topicBlock, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate206View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template206, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate208View(int position, View convertView, TopicBlock item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template208, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
			// A second getData call passes a null payload with 0 and the row position.
			data.getData(null, 0, position);
		}
		return convertView;
	}

	private View getTemplate209View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template209, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	private View getTemplate210View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template210, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData data = (TopicFragmentData) convertView;
			data.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	private View getTemplate213View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template213, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			// The controller and row position are passed before the item.
			gallery.getData(controller, -1, position);
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}
	
	private View getTemplate214View(int position, View convertView, TopicItem item) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.template214, null, false);
		}
		if (convertView instanceof TopicFragmentData) {
			TopicFragmentData gallery = (TopicFragmentData) convertView;
			// The controller goes in first with the position as the second argument and 0 as the
			// third. This order of arguments differs from the 213 row.
			gallery.getData(controller, position, 0);
			gallery.getData(item, bundle, null, mTopicInfoId);
		}
		return convertView;
	}

	/**
	 * Callback through which the popup's delete action hands an item back to the owner of the
	 * list. It runs before the request is sent to the server.
	 */
	public interface DeleteMineData {
		public void deleteData(TopicItem item);
	}
}
