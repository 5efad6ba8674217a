/*
 * Shows a search result model as a grouped list in which every group stays expanded. Each group is
 * an integer type code taken in order from the model's result list, and its child count is read
 * from the model's result map under that same code. The adapter sends group headers and rows to
 * per-type builders that reuse views through holders stored as tags. Click listeners open article,
 * picture, video, topic, channel or profile screens, or toggle a subscription. Scrolling to the
 * end while the last group holds articles fetches the next page in the background and appends it
 * to the shared model, which newInstance supplies, nodifyData can replace and the adapter rereads
 * on every call.
 */
package viva.ch.fragment.search;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.MoreSearchResultActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ResultBrandActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.app.VivaApplication;
import viva.ch.fragment.BaseFragment;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.search.SearchResultModel;
import viva.ch.meta.search.SearchResultTwoModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.AppUtil;
import viva.ch.util.DataTools;
import viva.ch.util.DateUtil;
import viva.ch.util.GetViewTypeUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.ToastUtils;

/**
 * @Description: 搜索结果展示，用ExpandableListView实现
 */
public class SearchResultExFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Group type codes. They are the values held in the model's result list and the keys of its
     * result map, and they are returned as child view types, so they must stay below the count
     * that getChildTypeCount reports.
     */
    private final static int ZERO_ARTICLE = 0;
    private final static int ARTICLE = 1;
    private final static int TOPIC = 2;
    private final static int MAG_TAG = 3;
    private final static int GALLERY = 4;
    /**
     * Shared model that the adapter reads on every call and that paging and subscription clicks
     * change in place. When it is null, the list reports zero groups.
     */
    private SearchResultModel searchResultModel;
    /**
     * Search keyword. It is highlighted in titles, written back into the activity's input box and
     * sent again when further pages load.
     */
    private String key;
    private ExpandableListView resultExpandableListView;
    private View footView;
    private String searchType;
    private TextView search_no_result;

    private ResultAdapter resultAdapter;

    private String name;
    private float density;
    private float pictureWidth;
    /**
     * Guards the load branch of onScrollStateChanged; it is cleared and restored around the
     * synchronous check there.
     */
    private boolean enableLoad = true;
    /**
     * One past the index of the last visible list row, footer included. It is set by onScroll and
     * compared with totcl to detect the end of the list.
     */
    private int lastVisibleIndex;
    private int totcl;
    /**
     * Only one page request is kept; search cancels the previous one before starting a new one.
     */
    private HttpTask httpTask;
    private GetViewTypeUtil mGetViewTypeUtile;
    /**
     * Stores the model and key directly on the instance and also writes the key into the
     * application-wide config.
     */
    public static SearchResultExFragment newInstance(SearchResultModel searchResultModel, String key) {
        SearchResultExFragment searchResultFragment = new SearchResultExFragment();
        searchResultFragment.searchResultModel = searchResultModel;
        searchResultFragment.key = key;
        VivaApplication.config.mSearchKeyWord = key;
        return searchResultFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Looks the input field up in the hosting activity, so that activity's layout must contain
        // it. The key is written back only when it is non-empty.
        EditText searchInput = (EditText) getActivity().findViewById(R.id.search_activity_inputkeyword);
        if (!TextUtils.isEmpty(key)) {
            searchInput.setText(key);
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_listview, null);
        mGetViewTypeUtile = new GetViewTypeUtil(getActivity());
        density = getActivity().getResources().getDisplayMetrics().density;
        // Cover images are squares with a side of 20% of the screen width, for example 216 px on a
        // screen 1080 px wide.
        pictureWidth = (float) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.2);
        resultExpandableListView = (ExpandableListView) view.findViewById(R.id.search_result_list);
        search_no_result = (TextView) view.findViewById(R.id.search_no_result);
        resultAdapter = new ResultAdapter();
        resultExpandableListView.setAdapter(resultAdapter);
        resultExpandableListView.setOnScrollListener(this);
        // Groups in an ExpandableListView start collapsed, so each one is expanded here; the
        // consuming group-click listener below keeps them open.
        for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
            resultExpandableListView.expandGroup(i);
        }
        // With no groups, the list is hidden and the no-result text is shown instead.
        if (resultAdapter.getGroupCount() == 0) {
            resultExpandableListView.setVisibility(View.GONE);
            search_no_result.setVisibility(View.VISIBLE);
        }
        resultExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true marks the click as handled, which stops the list from collapsing or
            // expanding the group.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //点击没有响应
                return true;
            }
        });

        // The footer is added at most once. getFooterView returns one cached instance, so
        // onPostExecute can later remove that same view.
        if (resultExpandableListView.getFooterViewsCount() <= 0) {
            resultExpandableListView.addFooterView(getFooterView());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resultAdapter != null) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter with no data of its own: every count, type and row comes on demand from
     * searchResultModel. getGroup and getChild return null because rows are built straight from
     * the model.
     */
    class ResultAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            if (searchResultModel == null || searchResultModel.getResultList() == null) return 0;
            return searchResultModel.getResultList().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count is the value stored in the result map under the group's code, not
            // the size of any list. For ARTICLE, rows are read without a bounds check, so that
            // count must not exceed the article list size; onPostExecute caps it at that size
            // whenever it raises it.
            return searchResultModel.getResultMap().get(searchResultModel.getResultList().get(groupPosition));
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return getTitleView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;
            // ZERO_ARTICLE and ARTICLE rows use the article template and GALLERY rows use
            // templated topic views. Any other code ends in an empty placeholder View.
            switch (searchResultModel.getResultList().get(groupPosition)) {
                case ZERO_ARTICLE:
                case ARTICLE:
                    view = getArticleView(childPosition, isLastChild, convertView, searchResultModel.getResultList().get(groupPosition));
                    break;
                case GALLERY:
                    // Positions beyond the live list get an empty View, so a result-map count
                    // larger than the list cannot index out of range.
                    if (childPosition >= searchResultModel.getLivesSearchs().size()) {
                        view = new View(getActivity());
                        return view;
                    }
                    TopicItem item = searchResultModel.getLivesSearchs().get(childPosition);
                    // The item's template number picks the layout that GetViewTypeUtil builds;
                    // convertView is passed in for reuse.
                    int type = item.getTemplate();
                    view = mGetViewTypeUtile.getView(convertView, item, type, childPosition, getActivity());
                    view.setOnClickListener(onClickListener(item, childPosition));
                    break;
                default:
                    break;
            }
            if (view == null) {
                view = new View(getActivity());
            }
            return view;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Returning the group's code keeps recycled views within rows of the same type, so an
            // article row is never offered to a GALLERY child.
            return searchResultModel.getResultList().get(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 6;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Passes the click to the shared topic-click handler, then marks the item read so the next
     * rebind can draw it as read.
     */
    private View.OnClickListener onClickListener(final TopicItem topicItem, final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicItemClickUtil.onFocusClick(topicItem, getActivity(), position, false, "");
                if(topicItem != null){
                    topicItem.setIsread(true);
                }
            }
        };
    }

    /**
     * Returns false, so long presses are not consumed and fall through to normal handling.
     */
    private View.OnLongClickListener getOnItemLongClickListener(TopicItem topicItem, int position) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
    }

    /**
     * Copies the group's full list into the application-wide config, then opens the more-results
     * screen with the group's code and the keyword. TOPIC and GALLERY write the same config field,
     * so the group opened last wins.
     */
    private View.OnClickListener getGroupMoreOnClickListener(final int from) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from == TOPIC) {
                    VivaApplication.config.mTopicSearchResultList = searchResultModel.getTopicSearchs();
                } else if (from == MAG_TAG) {
                    VivaApplication.config.mSearchResultList = searchResultModel.getChannelSearchs();
                } else if (from == GALLERY) {
                    VivaApplication.config.mTopicSearchResultList = searchResultModel.getLivesSearchs();
                }
                MoreSearchResultActivity.invoke(getActivity(), from, key);

                //搜索结果页-更多
                PingBackBean bean = new PingBackBean("011050015", "01104", "01105", "");
                PingBackUtil.JsonToString(bean, getActivity());
            }
        };
    }

    /**
     * Routes a row click first by group type, then by item type. Article rows pass their
     * SearchResultTwoModel with a null subscription, and channel rows pass a subscription with a
     * null model, so each branch reads only the argument its caller fills.
     */
    private View.OnClickListener getOnClickListener(final int from, final int type, final Subscription subscription, final SearchResultTwoModel searchResultTwoModel) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (from) {
                    case ZERO_ARTICLE:
                    case ARTICLE:
                        // Type 3 opens the picture screen. Type 4 builds a video descriptor and
                        // opens the article screen with it. Any other type opens the plain article
                        // screen.
                        if (type == 3) {
                            PictureActivity.invoke(getActivity(), searchResultTwoModel.getUrl(),
                                    String.valueOf(type), true, "", null, false,"1");
                        }else if(type == 4) {
                            VivaVideo videoInfo=new VivaVideo();
                            videoInfo.videoSource =searchResultTwoModel.getExt();
                            videoInfo.videoCoverUrl =searchResultTwoModel.getImg();
                            // The sub-count is turned into the duration text with the same
                            // DateUtil conversion that getArticleView shows on the row's duration
                            // label.
                            videoInfo.videoDuration = DateUtil.parserTimeLongToHMS(searchResultTwoModel.getSubCount());
                            videoInfo.videoTitle =searchResultTwoModel.getTitle();
                            ArticleActivity.invoke(getActivity(), searchResultTwoModel.getUrl(),
                                    searchResultTwoModel.getStypeid(), false, "", "", videoInfo,searchResultTwoModel.getFileUrl(), false, null, false,"");
                        }else {
                            ArticleActivity.invoke(getActivity(), searchResultTwoModel.getUrl(), type, false, "", "", null, searchResultTwoModel.getFileUrl(),"");
                        }
                        break;
                    case TOPIC:
                        // Topic screens get their fields through a Bundle. The topic and creator
                        // ids become strings by concatenation, and the type argument is stored
                        // under "fromPosition".
                        Bundle bundle=new Bundle();
                        int topictype=subscription.getType();
                        bundle.putInt("type", topictype);
                        bundle.putString("title", subscription.getName());
                        bundle.putString("topicId", subscription.getId()+"");
                        bundle.putString("createdId", subscription.getUser_id()+"");
                        bundle.putString("topicArticleUrl", subscription.getCoverUrl());
                        bundle.putInt("fromPosition", type);
                        TopicContentActivity.invoke(getActivity(), bundle, topictype);
                        break;
                    case MAG_TAG:
                         // Subscription types 1, 8 and 10 each open their own screen. Every other
                         // type opens the personal home page with the subscription's type and user
                         // id.
                         if(subscription.getType()==1){
                             InterestActivity.invoke(getActivity(),
                                     subscription.getId(), subscription.getType(), subscription.getUser_id(), 1, "");
                         }else if(subscription.getType() == 8){
                             ResultBrandActivity.invoke(getActivity(), subscription);

                         } else if (subscription.getType() == 10) {
                             PersonalHomePageActivity.invoke(getActivity(), subscription.getId(), 20, true);
                         } else {
                             PersonalHomePageActivity.invoke(getActivity(), subscription.getId(), subscription.getType(), subscription.getUser_id(), 2);
                         }
                        break;
                    default:
                        ToastUtils.instance().showTextToast(R.string.click_type_not_find);
                        break;
                }
            }
        };
    }

    /**
     * Toggles the subscription according to the locally cached subscribed flag. On success, the
     * button updates at once, HttpHelper.submitSub runs on a background runnable, the shown count
     * moves by one and a tracking event is logged. On failure, the button is reset to its state
     * before the click.
     */
    private View.OnClickListener getOnSubListener(final Subscription subscription, final TextView isAdd) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!subscription.isIssubscribed()) {//本地判断是否订阅过
                    // Only a return value of 1 counts as success; anything else puts the subscribe
                    // label back.
                    if (VivaApplication.getUser(getActivity()).subscribe(subscription, getActivity(), getFragmentManager()) == 1) {
                        updateAddButton(isAdd, true);
                        //做到网络的频道订阅
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                HttpHelper httpHelper = new HttpHelper();
                                httpHelper.submitSub(subscription);
                            }
                        });
                        subscription.setSubcount(subscription.getSubcount() + 1);
                        if (resultAdapter != null) {
                            resultAdapter.notifyDataSetChanged();
                        }
                        // Type 1 and type 10 subscriptions add different extra fields, and type 10
                        // also switches the event code. Other types send the event with an empty
                        // extra.
                        PingBackBean pingBackBean = new PingBackBean("00021008", "", "01105", "");
                        PingBackExtra extra = new PingBackExtra();
                        if (subscription.getType() == 1) {
                            extra.setMap("e44", subscription.getName());
                            extra.setMap("e48", subscription.getId() + "");
                            extra.setMap("e61", "1");
                            extra.setMap("e51", "1");
                        }else if(subscription.getType() == 10){
                            pingBackBean = new PingBackBean("00021017", "", "01105", "");
                            extra.setMap("e48", subscription.getId() + "");//订阅类型id
                            extra.setMap("e44", subscription.getName());//频道名称
                            extra.setMap("e51", "1");//是否订阅
                            extra.setMap("e83", "3");//来源渠道
                        }
                        pingBackBean.setJsonBeanExtra(extra);
                        PingBackUtil.JsonToString(pingBackBean, getActivity());
                    } else {
                        updateAddButton(isAdd, false);
                    }
                } else {
                    //取消订阅
                    if (VivaApplication.getUser(getActivity()).unSubscribe(subscription, getActivity()) == 1) {
                        updateAddButton(isAdd, false);
                        //成功，同步到网络
                        AppUtil.startUnImportTask(new Runnable() {
                            @Override
                            public void run() {
                                HttpHelper httpHelper = new HttpHelper();
                                httpHelper.submitSub(subscription);
                            }
                        });
                        subscription.setSubcount(subscription.getSubcount() - 1);
                        PingBackBean pingBackBean = new PingBackBean("00021008", "", "01105", "");
                        PingBackExtra extra = new PingBackExtra();
                        if (subscription.getType() == 1) {
                            extra.setMap("e44", subscription.getName());
                            extra.setMap("e48", subscription.getId() + "");
                            extra.setMap("e61", "1");
                            extra.setMap("e51", "0");
                        }else if(subscription.getType() == 10){
                            pingBackBean = new PingBackBean("00021017", "", "01105", "");
                            extra.setMap("e48", subscription.getId() + "");//订阅类型id
                            extra.setMap("e44", subscription.getName());//频道名称
                            extra.setMap("e51", "0");//是否订阅
                            extra.setMap("e83", "3");//来源渠道
                        }
                        pingBackBean.setJsonBeanExtra(extra);
                        PingBackUtil.JsonToString(pingBackBean, getActivity());
                    } else {
                        updateAddButton(isAdd, true);
                    }
                }

                // Redraws the rows after either branch so the count and button match the changed
                // subscription.
                resultAdapter.notifyDataSetChanged();
            }
        };
    }


    /**
     * Holder for the article header; it is stored as the tag of a view whose root id is checked
     * before reuse.
     */
    class ItemArticleTitle {
        View height15dp;
    }

    class ItemTagTopicTitle {
        TextView search_result_title, search_result_title_more;
    }

    /**
     * Builds the header by group type: article groups get a spacer-only header, GALLERY gets a
     * titled header and any other code gets an empty View.
     */
    private View getTitleView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        switch (searchResultModel.getResultList().get(groupPosition)) {
            case ZERO_ARTICLE:
            case ARTICLE:
                view = getArticleTitleView(searchResultModel.getResultList().get(groupPosition), groupPosition, convertView);
                break;
            case GALLERY:
                view = getTagTopicTitleView(searchResultModel.getResultList().get(groupPosition), groupPosition, convertView);
                break;
        }
        if (view == null) {
            view = new View(getActivity());
        }
        return view;
    }


    private View getArticleTitleView(int from, final int groupPosition, View convertView) {
        final ItemArticleTitle viewHolder;
        View view;
        // A recycled view is reused only when its root id matches this layout, so a holder of
        // another type is never cast here.
        if (convertView != null && convertView.getId() == R.id.search_result_article_title) {
            view = convertView;
            viewHolder = (ItemArticleTitle) view.getTag();
        } else {
            viewHolder=new ItemArticleTitle();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_article_title, null);
            viewHolder.height15dp=   view.findViewById(R.id.search_result_article_title_15dp);
            view.setTag(viewHolder);
        }

        // The spacer is hidden for ZERO_ARTICLE and when ARTICLE is the only group. For example, a
        // result list of [ARTICLE] shows no spacer, while [GALLERY, ARTICLE] shows it above the
        // article header.
        switch (from) {
            case ZERO_ARTICLE:
                viewHolder.height15dp.setVisibility(View.GONE);
                break;
            case ARTICLE:
                if (searchResultModel.getResultList().size() == 1) {
                    viewHolder.height15dp.setVisibility(View.GONE);
                    return view;
                }else{
                    viewHolder.height15dp.setVisibility(View.VISIBLE);
                }
                break;
        }
        return view;
    }

    private View getTagTopicTitleView(int from, final int groupPosition, View convertView) {
        View view;
        final ItemTagTopicTitle viewHolder;
        if (convertView != null && convertView.getId() == R.id.search_tagtopic_result_view) {
            view = convertView;
            viewHolder = (ItemTagTopicTitle) view.getTag();
        } else {
            viewHolder=new ItemTagTopicTitle();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_title, null);
            viewHolder.search_result_title = (TextView) view.findViewById(R.id.search_result_title);
            viewHolder.search_result_title_more = (TextView) view.findViewById(R.id.search_result_title_more);
            view.setTag(viewHolder);
        }

        // The "more" link is reset to hidden on every bind because a recycled header keeps its
        // previous visibility.
        viewHolder.search_result_title_more.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        switch (from) {
            case GALLERY:
                // The "more" link appears only with more than two live results: three show it, two
                // do not.
                if (searchResultModel.getLivesSearchs().size() > 2) {
                    viewHolder.search_result_title_more.setVisibility(View.VISIBLE);
                }
                viewHolder.search_result_title.setText("相关直播");
                break;
            default:
                viewHolder.search_result_title_more.setVisibility(View.GONE);
                break;
        }

        // The listener is attached whatever the visibility; a GONE link receives no clicks.
        viewHolder.search_result_title_more.setOnClickListener(getGroupMoreOnClickListener(from));
        return view;
    }

    /**
     * Swaps in a new model and expands every group again, because groups added by the refresh
     * start collapsed. It must be called after onCreateView has created the adapter and the list.
     */
    public void nodifyData(SearchResultModel searchResultModel) {
        this.searchResultModel = searchResultModel;
        resultAdapter.notifyDataSetChanged();
        for (int i = 0; i < resultAdapter.getGroupCount(); i++) {
            resultExpandableListView.expandGroup(i);
        }
    }

    class ItemView01 {
        TextView title;
        TextView type;
        TextView count;
        TextView isAdd;
        ImageView line;
    }

    /**
     * Binds a channel subscription row: the highlighted name, the count text, the type label, the
     * subscribe button and the divider. A null subscription or name returns the view without
     * rebinding it.
     */
    private View getTagMagView(int position, boolean isLastChild, View convertView, int from) {
        final ItemView01 viewHolder;
        View view;
        if (convertView != null && convertView.getId() == R.id.search_result_template_01) {
            view = convertView;
            viewHolder = (ItemView01) view.getTag();
        } else {
            viewHolder=new ItemView01();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_01, null);
            viewHolder.title = (TextView) view.findViewById(R.id.search_result_template_01_title);
            viewHolder.count = (TextView) view.findViewById(R.id.search_result_template_01_count);
            viewHolder.isAdd = (TextView) view.findViewById(R.id.search_result_template_01_isadd);
            viewHolder.line = (ImageView) view.findViewById(R.id.line);
            viewHolder.type = (TextView) view.findViewById(R.id.search_result_template_01_type);
            view.setTag(viewHolder);
        }

        final Subscription subscription = searchResultModel.getChannelSearchs().get(position);
        if (subscription == null) {
            return view;
        }
        String name = subscription.getName();
        if (name == null) {
            return view;
        }
        viewHolder.title.setText(setKeyRed(name, key));
        viewHolder.count.setText((subscription.getSubcount()) + "人关注");
        // Types other than 1, 2 and 10 clear the type label.
        switch (subscription.getType()) {
            case 1:
                viewHolder.type.setText("(资讯)");
                break;
            case 2:
                viewHolder.type.setText("(杂志)");
                break;
            case 10:
                viewHolder.type.setText("(自媒体)");
                break;
            default:
                viewHolder.type.setText("");
                break;
        }

        updateAddButton(viewHolder.isAdd, subscription.isIssubscribed());
        // A fresh listener is attached on every bind so the button acts on this row's
        // subscription, not on one left behind by a recycled view.
        viewHolder.isAdd.setOnClickListener(getOnSubListener(subscription, viewHolder.isAdd));
        if (isLastChild) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // The item type is passed as 0 because MAG_TAG routing reads only the subscription.
        view.setOnClickListener(getOnClickListener(from, 0, subscription, null));

        return view;
    }

    class ItemView02 {
        TextView title;
        TextView count;
        TextView source;
        TextView time;
        ImageView cover;
        ImageView line;
        ImageView hotimg;
        RelativeLayout vedioContainer;
        TextView vedioDuration;
        ImageView vedioPlayBtn;
    }

    /**
     * Binds an article row from either the ARTICLE list or the ZERO_ARTICLE list, chosen by the
     * group code. A missing model returns an empty View.
     */
    private View getArticleView(int position, boolean isLastChild, View convertView, int from) {
        View view = null;
        ItemView02 viewHolder;
        if (convertView != null && convertView.getId() == R.id.search_result_template_02) {
            view = convertView;
            viewHolder = (ItemView02) view.getTag();
        } else {
            viewHolder=new ItemView02();
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_template_02, null);
            viewHolder.title = (TextView) view.findViewById(R.id.search_result_template_02_title);
            viewHolder.count = (TextView) view.findViewById(R.id.search_result_template_02_count);
            viewHolder.source = (TextView) view.findViewById(R.id.search_result_template_02_source);
            viewHolder.cover = (ImageView) view.findViewById(R.id.search_result_template_02_imageview);
            viewHolder.line = (ImageView) view.findViewById(R.id.line);
            viewHolder.time = (TextView) view.findViewById(R.id.search_result_template_02_time);
            viewHolder.vedioContainer= (RelativeLayout) view.findViewById(R.id.search_result_vedio_container);
            viewHolder.vedioDuration= (TextView) view.findViewById(R.id.search_result_vedio_duration_tv);
            viewHolder.vedioPlayBtn= (ImageView) view.findViewById(R.id.search_result_play_btn);
            viewHolder.hotimg = (ImageView)view.findViewById(R.id.search_result_template_02_hotimg);
            view.setTag(viewHolder);
        }

        SearchResultTwoModel searchResultTwoModel = null;
        if (from == ARTICLE) {
            searchResultTwoModel = searchResultModel.getArticlesSearchs().get(position);
        } else if (position >= searchResultModel.getThreeActiclesSearchs().size()) {
            return new View(getActivity());
        } else {
            searchResultTwoModel = searchResultModel.getThreeActiclesSearchs().get(position);
        }

        if (searchResultTwoModel == null) {
            return new View(getActivity());
        }
        viewHolder.title.setText(setKeyRed(searchResultTwoModel.getTitle(), key));
        viewHolder.time.setText(DateUtil.getDistanceTime(searchResultTwoModel.getTime()));

        // The source is hidden when empty. When hot is above 0, the source text gets a
        // string-resource prefix.
        if (TextUtils.isEmpty(searchResultTwoModel.getSource()))
            viewHolder.source.setVisibility(View.GONE);
        else
            viewHolder.source.setVisibility(View.VISIBLE);

        // DataTools fills the count text and the hot icon from the hot value.
        DataTools.getHotNum(viewHolder.count,viewHolder.hotimg,searchResultTwoModel.getHot(),getResources());

        if(searchResultTwoModel.getHot() > 0) {
            viewHolder.source.setText(getString(R.string.search_hot) + searchResultTwoModel.getSource());
        }else{
            viewHolder.source.setText(searchResultTwoModel.getSource());
        }

        // Without an image, both the cover and the video overlay are hidden. Otherwise the cover
        // is sized as a square of pictureWidth.
        if (TextUtils.isEmpty(searchResultTwoModel.getImg())) {
            viewHolder.cover.setVisibility(View.GONE);
            viewHolder.vedioContainer.setVisibility(View.GONE);
        } else {
            viewHolder.cover.setVisibility(View.VISIBLE);
            viewHolder.vedioContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = viewHolder.cover.getLayoutParams();
            // Adding 0.5 before the int cast rounds to the nearest pixel, so 216.6 becomes 217 and
            // 216.4 becomes 216.
            layoutParams.width = (int) (pictureWidth + 0.5);
            layoutParams.height = (int) (pictureWidth + 0.5);
            viewHolder.cover.setLayoutParams(layoutParams);
            // Items with stypeid 4 show a video placeholder while loading; others pass 0, meaning
            // no placeholder.
            if(searchResultTwoModel.getStypeid() == 4){
                GlideUtil.loadImage(SearchResultExFragment.this, searchResultTwoModel.getImg(), 0.1f,R.drawable.search_vedio_default_bg, viewHolder.cover, null);
            }else {
                GlideUtil.loadImage(SearchResultExFragment.this, searchResultTwoModel.getImg(), 0.1f, 0, viewHolder.cover, null);
            }
        }
        int stypeid=searchResultTwoModel.getStypeid();
        // The overlay stays visible only for stypeid 4, where it shows the duration taken from the
        // sub-count. Other types hide it even when a cover exists.
        if(stypeid == 4){
            viewHolder.vedioDuration.setText(DateUtil.parserTimeLongToHMS(searchResultTwoModel.getSubCount()));
        }else {
            viewHolder.vedioContainer.setVisibility(View.GONE);
        }

        // The divider is hidden under the last child of a group.
        if (isLastChild) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // The listener switches on the stypeid read here.
        view.setOnClickListener(getOnClickListener(from, stypeid, null, searchResultTwoModel));

        return view;
    }

    /**
     * The root of the inflated layout must implement TopicFragmentData, because the view itself is
     * cast to bind the topic's content model.
     */
    private View getTopicView(int position, View convertView) {
        TopicItem topicItem = searchResultModel.getTopicSearchs().get(position);
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contentlinelayout, null, false);
            view.findViewById(R.id.topic_fragment_contentlinelayout).setBackgroundResource(R.drawable.day_me_list_item_bg);
        }
        ((TopicFragmentData) view).getData(topicItem.getContentModel(), 1,
                position);
        return view;
    }

    /**
     * Cached so that adding and removing the footer always refer to the same instance.
     */
    private View getFooterView() {
        if (footView == null) {
            footView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_result_footer, null);
        }
        return footView;
    }

    /**
     * Colours each match of the keyword red. Matches never overlap because find resumes after the
     * previous match, so the key "aa" in "aaa" colours only the first two characters.
     */
    private SpannableString setKeyRed(String info, String str) {
        SpannableString res = new SpannableString(info);
        //获得Pattern类的引用,并构造一个Pattern对象（关键字按字面匹配）
        Pattern pattern = Pattern.compile(Pattern.quote(str));
        //获得Matcher类的引用，调用正则表达式获得Mather对象，通过通过这个对象去执行pattern中定义的正则表达式
        Matcher matcher = pattern.matcher(res);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Exclusive flags stop the red from spreading to text inserted at either edge of the
            // span.
            res.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return res;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totcl = totalItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires once scrolling stops with the last row, the footer included, in view. For example,
        // 10 visible rows starting at row 31 give 41, which matches a total of 41.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                lastVisibleIndex == totcl && enableLoad) {
            enableLoad = false;
            int groupCount = resultAdapter.getGroupCount();
            // Only the last group is checked, so the next page is requested only when articles are
            // the final group and pages remain. For example, pageIndex 2 of pageCount 5 loads page
            // 3.
            int articleOrNO = searchResultModel.getResultList().get(groupCount - 1);
            if (articleOrNO == ARTICLE
                    && searchResultModel.getPageIndex() < searchResultModel.getPageCount()) {
                search();
                PingBackBean bean=new PingBackBean("","","01105","");
                PingBackUtil.JsonToString(bean,getActivity());
            }
            enableLoad = true;
        }
    }


    /**
     * Needs a network connection and a non-empty key; each missing one produces a toast instead.
     * It then requests the page after the model's current index.
     */
    private void search() {
        if (!NetworkUtil.isNetConnected(getActivity())) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.error_net);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.error_search_edittext);
            return;
        }
        if (httpTask != null) {
            httpTask.cancel(true);
        }
        httpTask = new HttpTask();
        // The key and the page number arrive as params 0 and 1 of doInBackground.
        AppUtil.startTask(httpTask, key, searchResultModel.getPageIndex() + 1);
    }

    /**
     * Shows a progress dialog while one page is fetched, then merges that page into the shared
     * model on the main thread.
     */
    class HttpTask extends AsyncTask<Object, Void, viva.ch.network.Result<SearchResultModel>> {
        @Override
        protected void onPreExecute() {
            VivaApplication.config.showDialogP(R.string.search_now,getActivity());
        }

        @Override
        protected viva.ch.network.Result<SearchResultModel> doInBackground(Object... params) {

            String key = (String) params[0];
            // Converting with String.valueOf before parsing accepts the boxed Integer that search
            // passes.
            int index = Integer.parseInt(String.valueOf(params[1]));
            return new HttpHelper().getSearchResult(key, index, 3);
        }


        @Override
        protected void onPostExecute(viva.ch.network.Result<SearchResultModel> result) {
            VivaApplication.config.dismissDialogP();
            // A non-zero result code counts as failure. The page index is not advanced, so the
            // same page is requested on the next load.
            if (result.getCode() != 0) {
                ToastUtils.instance().showTextToast(getActivity(), R.string.error_net);
                return;
            }
            searchResultModel.setPageIndex(searchResultModel.getPageIndex() + 1);
            if (result.getData().getArticlesSearchs().size() > 0) {
                searchResultModel.getArticlesSearchs().addAll(result.getData().getArticlesSearchs());

                // The ARTICLE child count grows by at most 20 per page and never past the list
                // size. With a count of 20 and a list of 35 it becomes 35; with a list of 50 it
                // becomes 40.
                if (searchResultModel.getResultMap().get(ARTICLE) + 20 > searchResultModel.getArticlesSearchs().size()) {
                    searchResultModel.getResultMap().put(ARTICLE, searchResultModel.getArticlesSearchs().size());
                } else {
                    searchResultModel.getResultMap().put(ARTICLE, searchResultModel.getResultMap().get(ARTICLE) + 20);
                }
                resultAdapter.notifyDataSetChanged();
            } else {
                // An empty page removes the footer, ending further loads from the bottom of the
                // list.
                resultExpandableListView.removeFooterView(getFooterView());
            }
        }
    }


    /**
     * true shows the subscribed label in grey and false the subscribe label in red. It is used for
     * the first binding and after every toggle.
     */
    private void updateAddButton(TextView button, boolean status) {
        if (status) {
            button.setText(getResources().getString(R.string.order_success));
            button.setTextColor(Color.parseColor("#cccccc"));
        } else {
            button.setText(getResources().getString(R.string.order));
            button.setTextColor(Color.parseColor("#ff6c6c"));
        }
    }
}
