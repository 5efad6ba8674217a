/*
 * Shows the full list for one search result group, chosen by the "groupType" extra, and highlights
 * the search keyword in it. The adapter reads rows directly from shared lists in
 * VivaApplication.config: topic and live groups use the topic result list, and the channel group
 * uses the subscription result list. Channel rows carry a follow button that calls the user's
 * subscribe or unSubscribe, submits the change in the background, adjusts the local follower count
 * and sends a pingback. The list is then redrawn. onCreate must load metrics, read the intent and
 * only then build views, because the title and the adapter depend on the group type.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.GetViewTypeUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.CircularImage;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.TopicTitleTextView;

/**
 * 查询结果更多
 */
public class MoreSearchResultActivity extends BaseFragmentActivity implements
        View.OnClickListener, AbsListView.OnScrollListener {

    private TextView mBtnBack;
    private ListView mResultList;
    private SearchAdapter mSearchAdapter;
    private float density;
    private GetViewTypeUtil mGetViewTypeUtile;
    /**
     * These numbers serve as group type codes in the "groupType" extra, as result types for the
     * click dispatcher, and as the values getItemViewType returns, so they must stay distinct and
     * below getViewTypeCount.
     */
    private static final int TOPIC = 2;// 话题
    private static final int CHANNEL = 3;// 频道
    private static final int GALLERY = 4;// 直播
    private static final int LIVE_154 = 5;// 直播:快讯
    private static final int LIVE_153 = 6;// 直播:直播
    /**
     * Stays -1 when the extra is absent; then no case matches, getCount returns 0 and the list is
     * empty.
     */
    private int mGroupType;// 搜索类型 话题,栏目,直播
    private static final int ARTICLE = 1;// 文章
    /**
     * Stays empty for any group other than channel, topic or live, so the header text is blank.
     */
    String title = "";
    /**
     * Used only to highlight matches in channel row names.
     */
    String keyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before the adapter exists, because live rows need mGetViewTypeUtile.
        // getPassData must run before initView, which puts title in the header and attaches an
        // adapter that reads mGroupType.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_searchresult);
        initData();
        getPassData();
        initView();
    }

    private void initData() {
        mGetViewTypeUtile = new GetViewTypeUtil(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSearchAdapter != null) {
            // Rows read follow state and read flags from shared lists that other screens can
            // change, so they are rebound on return.
            mSearchAdapter.notifyDataSetChanged();// 返回的时候，更新item数据状态
        }
    }

    private void getPassData() {
        Intent intent = getIntent();
        mGroupType = intent.getIntExtra("groupType", -1);
        keyWord = intent.getStringExtra("keyWord");
        // For example, groupType 3 gives the header "相关频道", while 2 gives "相关话题".
        switch (mGroupType) {
            case CHANNEL:
                title = "相关频道";
                break;
            case TOPIC:
                title = "相关话题";
                break;
            case GALLERY:
                title = "相关直播";
                break;
            default:
                break;
        }
    }

    private void initView() {

        mBtnBack = (TextView) findViewById(R.id.back);
        // The back view's only action is to finish this activity, through onClick below.
        mBtnBack.setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_moresearch_title)).setText(title);

        mResultList = (ListView) findViewById(R.id.search_more_result_listview);
        // Both scroll callbacks are empty, so registering them changes nothing.
        mResultList.setOnScrollListener(this);
        mSearchAdapter = new SearchAdapter();
        mResultList.setAdapter(mSearchAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
        }
    }

    /**
     * Holder for channel rows, kept in the row view's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ItemView01 {
        TextView title;
        TextView count;
        TextView isAdd;
        ImageView line;
        TextView type;// 自媒体类型：杂志，资讯。
    }

    /**
     * Row count, items and layouts depend only on mGroupType and the shared lists at the time of
     * each call; nothing is copied into the adapter.
     */
    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Topic and live groups share mTopicSearchResultList; the channel group uses
            // mSearchResultList.
            if (mGroupType == TOPIC) {
                return VivaApplication.config.mTopicSearchResultList.size();
            } else if (mGroupType == CHANNEL) {
                return VivaApplication.config.mSearchResultList.size();
            } else if (mGroupType == GALLERY) {
                return VivaApplication.config.mTopicSearchResultList.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Topic rows give 2 and channel rows give 3. A live item gives 5 when its template is
            // 154 and 6 for any other template. All values fall inside the 10 types declared
            // below, so recycling never mixes layouts across types.
            if (mGroupType == TOPIC) {
                return 2;
            } else if (mGroupType == CHANNEL) {
                return 3;
            } else if (mGroupType == GALLERY) {
                if (VivaApplication.config.mTopicSearchResultList.get(position)
                        .getTemplate() == 154) {
                    return 5;
                } else {
                    return 6;
                }
            }
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only the live branch looks at the computed type.
            int viewType = getItemViewType(position);
            if (mGroupType == TOPIC) {
                TopicItem item = VivaApplication.config.mTopicSearchResultList
                        .get(position);
                // Topic rows all share one view type, so a recycled view here always came from
                // this branch. The cast below relies on the inflated root implementing
                // TopicFragmentData, which binds the item's content model with the given position.
                if (view == null) {
                    view = LayoutInflater.from(MoreSearchResultActivity.this)
                            .inflate(R.layout.fragment_contentlinelayout, null,
                                    false);
                    view.findViewById(R.id.topic_fragment_contentlinelayout)
                            .setBackgroundResource(
                                    R.drawable.day_me_list_item_bg);
                }
                ((TopicFragmentData) view).getData(item.getContentModel(), 1,
                        position);
                return view;
            } else if (mGroupType == GALLERY) {
                TopicItem item = VivaApplication.config.mTopicSearchResultList
                        .get(position);
                switch (viewType) {
                    case LIVE_154:
                    case LIVE_153:
                        // Live rows are built by GetViewTypeUtil from the item's template, reusing
                        // the recycled view passed in. The tap listener is replaced with the
                        // TopicItem overload, which handles templates and marks the item read.
                        if (mGetViewTypeUtile != null) {
                            View layout = mGetViewTypeUtile.getView(view, item,
                                    item.getTemplate(), position,
                                    MoreSearchResultActivity.this);
                            layout.setOnClickListener(getOnClickListener(item,
                                    position));
                            return layout;
                        }
                        break;
                }
                // Reached when the helper is missing or the type is neither live value; an empty
                // view keeps the list from failing.
                return new View(MoreSearchResultActivity.this);
            } else {
                ItemView01 holder = null;
                // Reuse only a view whose root id is the channel template; any other recycled view
                // is replaced with a new inflation and a new holder.
                if (view == null
                        || view.getId() != R.id.search_result_template_01) {
                    holder = new ItemView01();
                    view = LayoutInflater.from(MoreSearchResultActivity.this)
                            .inflate(
                                    R.layout.fragment_search_result_template_01,
                                    null);
                    holder.title = (TextView) view
                            .findViewById(R.id.search_result_template_01_title);
                    holder.count = (TextView) view
                            .findViewById(R.id.search_result_template_01_count);
                    holder.isAdd = (TextView) view
                            .findViewById(R.id.search_result_template_01_isadd);
                    holder.line = (ImageView) view.findViewById(R.id.line);
                    holder.type = (TextView) view
                            .findViewById(R.id.search_result_template_01_type);
                    view.setTag(holder);
                } else {
                    holder = (ItemView01) view.getTag();
                }

                // This local shadows the activity's header title field.
                final String title = VivaApplication.config.mSearchResultList
                        .get(position).getName();

                // A null name skips all binding, so the row keeps whatever the inflated or
                // recycled view already shows.
                if (title == null) {
                    return view;
                }

                holder.title.setText(setKeyRed(title, keyWord));

                final String id = String
                        .valueOf(VivaApplication.config.mSearchResultList
                                .get(position).getId());

                // For example, a subcount of 12 displays "12人关注".
                holder.count
                        .setText(VivaApplication.config.mSearchResultList
                                .get(position)
                                .getSubcount() + "人关注");
                // Types 1, 2 and 10 get a label in brackets. Any other type clears the text so a
                // recycled row does not keep an old label.
                if (VivaApplication.config.mSearchResultList.get(position).getType() == 1) {
                    holder.type.setText("(资讯)");
                } else if (VivaApplication.config.mSearchResultList.get(position).getType() == 2) {
                    holder.type.setText("(杂志)");
                }else if (VivaApplication.config.mSearchResultList.get(position).getType() == 10) {
                    holder.type.setText("(自媒体)");
                } else {
                    holder.type.setText("");
                }

                // The listener is rebuilt on every bind because it captures this row's
                // Subscription and button; a recycled view would otherwise toggle the wrong item.
                updateAddButton(holder.isAdd,
                        VivaApplication.config.mSearchResultList
                                .get(position).isIssubscribed());
                holder.isAdd.setOnClickListener(getOnSubListener(VivaApplication.config.mSearchResultList
                                .get(position), holder.isAdd, position));
                // The divider is hidden only on the last row of the channel list.
                if (position == VivaApplication.config.mSearchResultList
                        .size() - 1) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }

                // The channel click path passes -1 as type; the CHANNEL case routes by the
                // subscription's own type instead.
                view.setOnClickListener(getOnClickListener(CHANNEL, id, -1,
                        VivaApplication.config.mSearchResultList
                                .get(position)));
                return view;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change if the shared list is reordered.
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Mirrors getCount: the same list is chosen for each group, and any other group yields
            // null.
            if (mGroupType == TOPIC) {
                return VivaApplication.config.mTopicSearchResultList
                        .get(position);
            } else if (mGroupType == CHANNEL) {
                return VivaApplication.config.mSearchResultList
                        .get(position);
            } else if (mGroupType == GALLERY) {
                return VivaApplication.config.mTopicSearchResultList
                        .get(position);
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Fixed at 10, above every type returned, which runs from 0 to 6.
            return 10;
        }
    }

    /**
     * 将文字中的关键字标红
     * 
     * @param key
     * @param keyWord
     * @return
     */
    private SpannableString setKeyRed(String key, String keyWord) {
        // Pattern.quote makes the keyword match literally, so characters like "." or "+" are not
        // treated as regex syntax. Each non-overlapping match is colored red; for example, "abcab"
        // with keyword "ab" gets spans 0–2 and 3–5.
        SpannableString s = new SpannableString(key);
        Pattern p = Pattern.compile(Pattern.quote(keyWord)); // 设置要匹配的字
        Matcher m = p.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // EXCLUSIVE_EXCLUSIVE keeps the red span from growing if text is inserted at its
            // edges.
            s.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 对选中的字设置颜色
        }
        return s;
    }

    /**
     * 按结果类型跳转
     * 
     * @return
     */
    private View.OnClickListener getOnClickListener(final int result_type,
            final String id, final int type, final Subscription subscription) {
        // Routes a tap by result type. Within this class it is built only for channel rows, but it
        // also handles the article, topic and live cases.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (result_type) {
                    // Opens the article by id, with the given type and empty extra strings.
                    case ARTICLE: {
                        // 文章
                        ArticleActivity.invoke(
                                MoreSearchResultActivity.this, id, type,
                                false, "", "", "");
                        break;
                    }

                    case TOPIC: {
                        // 搜索话题
                        Bundle bundle = new Bundle();
                        // The topic screen gets its bundle from the subscription: type, name, id,
                        // creator id and cover URL. The type argument is passed on as
                        // "fromPosition".
                        int mtype = subscription.getType();
                        bundle.putInt("type", mtype);
                        String title = subscription.getName();
                        bundle.putString("title", title);
                        String topicId = ""
                                + subscription.getId();
                        bundle.putString("topicId", topicId);
                        String createdId = subscription.getUser_id() + "";
                        bundle.putString("createdId", createdId);
                        String topicArticleUrl = subscription.getCoverUrl();
                        bundle.putString("topicArticleUrl", topicArticleUrl);
                        bundle.putInt("fromPosition", type);

                        TopicContentActivity.invoke(
                                MoreSearchResultActivity.this, bundle,
                                mtype);
                        break;
                    }

                    case CHANNEL: {
                        // 表示点击相关栏目跳转
                        if (subscription.getType() == 1) {
                            InterestActivity.invoke(
                                    MoreSearchResultActivity.this,
                                    subscription.getId(),
                                    subscription.getType(),
                                    subscription.getUser_id(), 1, "");

                        } else if (subscription.getType() == 8) {
                            ResultBrandActivity
                                    .invoke(MoreSearchResultActivity.this,
                                            subscription);
                        } else if (subscription.getType() == 10) {
                            // 自媒体
                            InterestActivity.invoke(
                                    MoreSearchResultActivity.this,
                                    subscription.getId(),
                                    subscription.getType(),
                                    subscription.getUser_id(), 10, "");
                        } else {
                            PersonalHomePageActivity.invoke(
                                    MoreSearchResultActivity.this,
                                    subscription.getId(),
                                    subscription.getType(), subscription.getUser_id(), 2);
                        }
                        break;
                    }
                    // The live screen receives type as a string; for channel rows this would be
                    // "-1".
                    case GALLERY: {
                        // 表示点击相关直播跳转
                        PictureActivity.invoke(MoreSearchResultActivity.this,
                                id, String.valueOf(type), true, "");
                        break;
                    }

                    default:
                        // Reached for any result type outside the four handled cases.
                        ToastUtils.instance().showTextToast(
                                R.string.click_type_not_find);
                        break;
                }
            }
        };
    }

    /**
     * 订阅和取消订阅
     */
    private View.OnClickListener getOnSubListener(
            final Subscription subscription, final TextView checkBox, final int postion) {
        // Toggles the follow state of one channel row. The current isIssubscribed value picks
        // subscribe or unsubscribe, and the user object's int result decides whether the change is
        // applied.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!subscription.isIssubscribed()) {
                    // Only a result of 1 counts as success; any other value resets the button to
                    // unfollowed.
                    int login = VivaApplication.getUser(
                            MoreSearchResultActivity.this).subscribe(subscription,
                            MoreSearchResultActivity.this,
                            MoreSearchResultActivity.this.getSupportFragmentManager());
                    if (login == 1) {
                        // The button changes at once, while the server update runs off the UI
                        // thread through startUnImportTask.
                        updateAddButton(checkBox, true);
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                // 更新数据
                                new HttpHelper().submitSub(subscription);
                            }
                        });

                        // The local count goes up by one so the redraw at the end shows the new
                        // follower number without a reload.
                        subscription
                                .setSubcount(subscription.getSubcount() + 1);

                        // Type 1 sends this bean with name, id, the column-list flag and e51 "1".
                        // Type 10 switches to the self-media bean with e83 "3". Any other type
                        // sends the default bean with an empty extra.
                        PingBackBean bean = new PingBackBean("00021008", "",
                                "01105", "");
                        PingBackExtra extra = new PingBackExtra();

                        if (subscription.getType() == 1) {

                            extra.setMap("e44", subscription.getName());
                            extra.setMap("e48", subscription.getId() + "");
                            extra.setMap("e61", "1");// 点击栏目列表标志
                            extra.setMap("e51", "1");// 订阅行为

                        } else if (subscription.getType() == 10) {

                            bean = new PingBackBean("00021017", "", "01105", "");
                            // 自媒体
                            extra.setMap("e48", subscription.getId() + "");
                            extra.setMap("e44", subscription.getName());

                            extra.setMap("e51", "1");// 订阅行为
                            extra.setMap("e83", "3");// 订阅唯一标识
                        }
                        bean.setJsonBeanExtra(extra);
                        PingBackUtil.JsonToString(bean,
                                MoreSearchResultActivity.this);

                    } else {
                        // Follow did not succeed, so the button returns to the unfollowed look.
                        updateAddButton(checkBox, false);
                    }
                } else {
                    // 取消关注
                    int login = VivaApplication.getUser(
                            MoreSearchResultActivity.this).unSubscribe(subscription,
                            MoreSearchResultActivity.this);
                    if (login == 1) {
                        updateAddButton(checkBox, false);
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                // 更新数据
                                new HttpHelper().submitSub(subscription);
                            }
                        });

                        subscription
                                .setSubcount(subscription.getSubcount() - 1);

                        PingBackBean bean = new PingBackBean("00021008", "",
                                "01105", "");
                        PingBackExtra extra = new PingBackExtra();

                        if (subscription.getType() == 1) {

                            extra.setMap("e44", subscription.getName());
                            extra.setMap("e48", subscription.getId() + "");
                            extra.setMap("e61", "1");// 点击栏目列表标志
                            extra.setMap("e51", "0");// 订阅行为

                        } else if (subscription.getType() == 10) {

                            bean = new PingBackBean("00021017", "", "01105", "");
                            // 自媒体
                            extra.setMap("e48", subscription.getId() + "");
                            extra.setMap("e44", subscription.getName());

                            extra.setMap("e51", "0");// 订阅行为
                            extra.setMap("e83", "3");// 订阅唯一标识
                        }
                        bean.setJsonBeanExtra(extra);
                        PingBackUtil.JsonToString(bean,
                                MoreSearchResultActivity.this);
                    } else {
                        // Unfollow did not succeed, so the button shows followed again.
                        updateAddButton(checkBox, true);
                    }
                }

                // Runs after both paths so every row, including its count text, is rebound from
                // the shared list.
                mSearchAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Sets the button to grey "已关注" when followed and red "关注" when not; every bind and tap result
     * goes through here.
     */
    private void updateAddButton(TextView add, boolean isSubscribed) {
        if (isSubscribed) {
            add.setText("已关注");
            add.setTextColor(Color.parseColor("#cccccc"));
        } else {
            add.setText("关注");
            add.setTextColor(Color.parseColor("#ff6c6c"));
        }
    }

    /**
     * 直播条目点击
     * 
     * @return
     */
    private View.OnClickListener getOnClickListener(final TopicItem topicItem,
            final int position) {
        // Handles a tap on a live row. For template 151 it first stores the item's count in
        // preferences, keyed by login id and item id. It then hands the tap to TopicItemClickUtil
        // and marks the item read, and the redraw in onResume shows the new state.
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (topicItem.getTemplate() == 151) {
                    SharedPreferencesUtil.setUpdateCount(
                            MoreSearchResultActivity.this,
                            Login.getLoginId(VivaApplication.getAppContext())
                                    + "", String.valueOf(topicItem.getId()),
                            topicItem.getCount());
                }
                TopicItemClickUtil.onFocusClick(topicItem,
                        MoreSearchResultActivity.this, position, false, "");
                if (topicItem != null) {
                    topicItem.setIsread(true);
                }
            }
        };
    }

    /**
     * 长按不处理
     * 
     * @return
     */
    private View.OnLongClickListener getOnItemLongClickListener(
            final TopicItem topicItem, final int postion) {
        // Returns false, so a long press is not consumed and the normal long-click handling goes
        // on.
        return new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    class ItemViewLiveSearch {
        TextView makeTop;
        TextView hotString;
        CircularImage img1;
        CircularImage img2;
        CircularImage img3;
        TextView hot;
        TopicTitleTextView title;
        TextView time;
        TextView tv;
        ImageView image;
        ImageView liveState;
        TextView tvNum;
        RelativeLayout relaUser;
    }

    /**
     * groupType should be 2, 3 or 4 to get a header and rows; any other value shows an empty list.
     * The string is stored as the keyword for highlighting. For example, invoke(ctx, 3, "abc")
     * opens the channel list with "abc" marked red.
     */
    public static void invoke(final Context context, final int groupType,
            final String isSearch) {
        Intent intent = new Intent(context, MoreSearchResultActivity.class);
        intent.putExtra("groupType", groupType);
        intent.putExtra("keyWord", isSearch);
        context.startActivity(intent);
    }
}
