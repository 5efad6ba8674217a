/*
 * Binds a TopicItem into a timeline row: the title with its read state, a hot count, a vertical
 * hour-minute stamp shown only for items from today, and, for items whose stype id is 18, a
 * live-state label and icon chosen by status. A TimeLineViewController, passed in through the
 * three-argument getData, decides what a long press does. It can forward the item to the
 * controller's history callback, show a dialog that un-collects the item, or do nothing. A tap
 * opens the item through TopicItemClickUtil and marks it read. The controller must be supplied
 * before the four-argument getData runs, or the row gets no long-press action.
 */
package viva.ch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.bean.message.TimeLineViewController;
import viva.ch.db.DAOFactory;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.topic.TopicItem;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.DataTools;
import viva.ch.util.DateUtil;
import viva.ch.util.TopicItemClickUtil;

public class Template214View extends RelativeLayout implements TopicFragmentData {

    private TopicTitleTextView title;
    private TextView hot;
    private ImageView hotString;
    // 角标的显示
    private ImageView angleMark;

    private RotateTextView verticalTimeTV;

    /**
     * Filled lazily from getContext() on the first binding. The click handler and the dialog's OK
     * handler both read it, so they rely on getData having run once.
     */
    private Context mContext;

    private TextView template_live_state_or_hot_text;
    private ImageView template_live_state_or_hot_img;
    /**
     * Set only by the three-argument getData and kept across later bindings. While it is null, no
     * long-press action is installed.
     */
    private TimeLineViewController controller;
    /**
     * Built on the first long press in collection mode, then shown again while it is not already
     * showing.
     */
    private Dialog giveUpDialog;
    /**
     * The item the collection dialog acts on. It is rewritten on every long press, so a reused
     * dialog's OK button targets the row pressed last rather than the one that first built the
     * dialog.
     */
    private TopicItem giveUpItem;

    public Template214View(Context context) {
        super(context);
        loadTemplate214ViewId();
    }

    public Template214View(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTemplate214ViewId();
    }

    public Template214View(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTemplate214ViewId();
    }

    /**
     * Called from every constructor and again from onFinishInflate. Only the call in
     * onFinishInflate runs after the XML children have been added, so that is the call that fills
     * the fields.
     */
    private void loadTemplate214ViewId() {
        title = (TopicTitleTextView) findViewById(R.id.template214_title);
        hot = (TextView) findViewById(R.id.template_hot_count_textView);
        hotString = (ImageView) findViewById(R.id.template_hot_count_textViewString);
        angleMark = (ImageView) findViewById(R.id.template_jiaobiao_icon);
        verticalTimeTV = (RotateTextView) findViewById(R.id.template214_time_vertical);
        template_live_state_or_hot_text = (TextView) findViewById(R.id.live_state_or_hot_text);
        template_live_state_or_hot_img = (ImageView) findViewById(R.id.live_state_or_hot_img);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Layout previews skip the lookup, which leaves the child fields unset.
        if (isInEditMode()) {
            return;
        }
        loadTemplate214ViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, int day, int lastDay) {
        // Only a TimeLineViewController is recorded, and day and lastDay go unused. Any other
        // object leaves the previous controller in place.
        if (data instanceof TimeLineViewController && data != null) {
            controller = (TimeLineViewController) data;
        }
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater,
                        String device) {

        // Binding stops when no context is available, because the hot count, the colours and the
        // dialog all need its resources.
        if (mContext == null) {
            if (getContext() == null) {
                return;
            } else {
                mContext = getContext();
            }
        }
        if (obj != null && obj instanceof TopicItem) {
            TopicItem item = (TopicItem) obj;

            // Read state is set both ways on every bind, so a recycled row never keeps the
            // previous item's look.
            if (item.isIsread()) {
                title.setRead(true);
            } else {
                title.setRead(false);
            }

            if (TextUtils.isEmpty(item.getTitle())) {
                title.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                title.setText(item.getTitle());
            }

            // DataTools fills both the count text and its companion image from the raw hot value.
            DataTools.getHotNum(hot, hotString, item.getHot(),
                    mContext.getResources());

            // For items from earlier days the stamp is hidden rather than showing an hour with no
            // date.
            boolean istoday = DateUtil.isToday(item.getTime());
            if (istoday) {
                String hm = DateUtil.parserTimeLongToHM(item.getTime());
                verticalTimeTV.setVisibility(View.VISIBLE);
                verticalTimeTV.setText(hm);
            } else {
                verticalTimeTV.setVisibility(View.GONE);
            }
            // 直播状态显示
            if (item.getStypeid() == 18) {
                // Each listed status sets text, size 12, colour and icon together, because a
                // recycled row may still carry another status's styling. Statuses 6 and 20 render
                // identically. An unlisted status such as 3 hides both views, and so does any
                // stype id other than 18.
                switch (item.getStatus()) {
                    case 1:
                        template_live_state_or_hot_text.setText("直播中");
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setTextColor(mContext.getResources()
                                .getColor(R.color.orderCountColor));
                        template_live_state_or_hot_text.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_liveing);
                        break;
                    case 2:
                        template_live_state_or_hot_text.setTextColor(mContext.getResources()
                                .getColor(R.color.color_6e9dd0));
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setText("未开始");
                        template_live_state_or_hot_text.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_trailer);
                        break;
                    case 5:
                        template_live_state_or_hot_text.setText("收录中");
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setTextColor(mContext.getResources()
                                .getColor(R.color.color_999999));
                        template_live_state_or_hot_text.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_recording);
                        break;
                    case 6:
                        template_live_state_or_hot_text.setTextColor(mContext.getResources()
                                .getColor(R.color.color_999999));
                        template_live_state_or_hot_text.setText("已结束");
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
                        break;
                    case 20:
                        template_live_state_or_hot_text.setTextColor(mContext.getResources()
                                .getColor(R.color.color_999999));
                        template_live_state_or_hot_text.setTextSize(12);
                        template_live_state_or_hot_text.setText("已结束");
                        template_live_state_or_hot_text.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setVisibility(View.VISIBLE);
                        template_live_state_or_hot_img.setImageResource(R.drawable.template_live_state_review);
                        break;
                    default:
                        template_live_state_or_hot_img.setVisibility(View.GONE);
                        template_live_state_or_hot_text.setVisibility(View.GONE);
                        break;
                }
            } else {
                template_live_state_or_hot_img.setVisibility(View.GONE);
                template_live_state_or_hot_text.setVisibility(View.GONE);
            }
            // A new click listener capturing this item replaces the one bound for the view's
            // previous item.
            this.setOnClickListener(getOnClickListener(item));
            // -10087: opened from collections, -10086: opened from history
            if (controller != null &&
                    controller.getFromWhere() == -10087) {
                this.setOnLongClickListener(getCollectLongClickListener(item));
            } else if (controller != null &&
                    controller.getFromWhere() == -10086) {
                this.setOnLongClickListener(getHistoryLongClickListener(item));
            } else {
                // Clearing the listener keeps a recycled row from running a long-press action
                // bound to an earlier item or mode.
                this.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Required by TopicFragmentData. This row uses none of these arguments, so the method is
     * empty.
     */
    @Override
    public void getData(Object obj, ArticleCommentBar mArticleCommentBar,
                        XListView mListView, int size, int year, boolean aws, int type, int clickPosition) {

    }

    /**
     * The controller is read when the press happens, not when the listener is made, and the event
     * is always consumed.
     */
    private View.OnLongClickListener getHistoryLongClickListener(final TopicItem topicItem) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                controller.getOnHisoryLongClickListener().onLongClick(topicItem);
                return true;
            }
        };
    }

    /**
     * The confirmation dialog is built on the controller's dialog context. OK un-collects the item
     * and Cancel only closes the dialog.
     */
    private View.OnLongClickListener getCollectLongClickListener(final TopicItem topicItem) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                giveUpItem = topicItem;
                // A dialog already built on an earlier press is shown again as it is. Its OK
                // handler reads giveUpItem, which was updated just above, so it acts on this row's
                // item.
                if (giveUpDialog != null && !giveUpDialog.isShowing()) {
                    giveUpDialog.show();
                    return true;
                }
                // The Holo dialog theme exists only from API level 11, so older systems fall back
                // to the default dialog style.
                if (Build.VERSION.SDK_INT >= 11) {
                    giveUpDialog = new Dialog(controller.getDialogContext(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                } else {
                    giveUpDialog = new Dialog(controller.getDialogContext());
                }
                // The view is inflated without a parent because the dialog takes it over through
                // setContentView.
                View mContentView = LayoutInflater.from(controller.getDialogContext())
                        .inflate(R.layout.my_collection_dialog, null);
                giveUpDialog.setCanceledOnTouchOutside(true);
                giveUpDialog.setCancelable(true);
                giveUpDialog.setContentView(mContentView);
                TextView ok = (TextView) mContentView.findViewById(R.id.ok_btn);
                TextView cancel = (TextView) mContentView.findViewById(R.id.cancel_btn);

                ok.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A pingback event is sent first, using the context captured at bind time.
                        PingBackBean bean = new PingBackBean("011190004", "",
                                "01119", "01119");
                        PingBackUtil.JsonToString(bean, mContext);

                        // The item is marked not collected and not followed in memory, and its URL
                        // is recorded through the un-collect DAO. The controller's listener is
                        // then told, so it can update its list, and the dialog is dismissed last.
                        giveUpItem.setCollect(false);
                        giveUpItem.setIsFollowed(0);
                        DAOFactory.getUnCollectDAO().addUnCollect(
                                giveUpItem.getUrl(),
                                giveUpItem.getUrl(),
                                giveUpItem.getUrl());

                        controller.getLitener().onColectClick(giveUpItem, true);
                        giveUpDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        giveUpDialog.dismiss();
                    }
                });
                giveUpDialog.show();
                return true;
            }
        };
    }

    /**
     * The item is opened first and then flagged as read. The title's appearance changes only on
     * the next getData, which reads that flag.
     */
    private View.OnClickListener getOnClickListener(final TopicItem topicItem) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicItemClickUtil.onFocusClick(topicItem, mContext, 0, false, "");
                if (topicItem != null) {
                    topicItem.setIsread(true);
                }
            }
        };
    }
}
