/*
 * Flattens a list of TopicBlock objects into one mixed row list (mData) and backs a ListView with
 * it. A row is a String[] title pair, a whole TopicBlock for templates drawn as one unit (banners
 * and similar), or a single TopicItem. resetData rebuilds mData, the two appendData overloads add
 * to it, and the remove methods delete rows. All of these except the delete callback in the
 * four-argument constructor leave notifyDataSetChanged to the caller. getItemViewType picks a view
 * type from the row's template number. getView has GetViewTypeUtil build or recycle the view, then
 * attaches click, long-click and collect listeners by template, and keeps the newest banner
 * gallery and ad feed view so callers can control the banner timer.
 */
package viva.ch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdFocusView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import viva.ch.R;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.meta.Login;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.GetViewTypeUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.util.VivaLog;
import viva.ch.widget.Template10001View;
import viva.ch.widget.Template101View;
import viva.ch.widget.Template103View;
import viva.ch.widget.Template119View;
import viva.ch.widget.Template147View;
import viva.ch.widget.Template160View;
import viva.ch.widget.TipGallery;

/**
 * Adapter over mData; the view type of each row comes from its template number, and
 * GetViewTypeUtil builds the views.
 */
public class TopicInfoListAdapter extends BaseAdapter {

    // 高原模版主版本号；
    public static final int GAOYUAN_WIDTH_VERSION_1 = 720;

    private static final String TAG = "viva.ch.adapter.TopicInfoListAdapter";
    /**
     * Rows in display order: String[]{name, more} titles, TopicBlock rows and TopicItem rows. It
     * is null until a constructor or data method creates it.
     */
    ArrayList<Object> mData;
    Context mContext;
    String mTopicInfoId;
    /**
     * Created on the first getItemViewType call. Its reGenViewType turns a template number into
     * the value returned as the view type.
     */
    private ViewTypeGenerator viewTypeGenerator;
    private int type;

    /**
     * Builds or recycles every row view in getView. resetData also resets its timeline position.
     */
    private GetViewTypeUtil viewTypeUtil;
    /**
     * Gallery of the banner block bound most recently in getView, or null after cancelBannerTimer.
     * start, stop and cancel act only on this one gallery.
     */
    private Gallery mGallery = null;
    private OnCollectStateChangeLitener mCollectListener;
    /**
     * Ad feed view of the template-10001 row bound most recently; getAdFeedView hands it out.
     */
    private AdFeedView mFeedView = null;

    /**
     * When true, each named block with items whose template passes refl gets a title row just
     * before its content.
     */
    private boolean isShowTitle;

    /**
     * Login id turned into a String once, when the adapter is built. Template-151 clicks use it as
     * the SharedPreferences key.
     */
    String userId = Login.getLoginId(VivaApplication.getAppContext()) + "";

    /**
     * Builds rows through resetData. isShowTitle is still false at that point, so this constructor
     * never creates title rows.
     */
    public TopicInfoListAdapter(Context context,
                                List<TopicBlock> topicBlocks,
                                String topicInfoId,
                                OnCollectStateChangeLitener llis) {
        mCollectListener = llis;
        article = new ArrayList<Integer>();
        this.mContext = context;
        mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicInfoId);
        resetData(topicBlocks);

    }

    /**
     * Copies the given objects into mData as they are. There is no block flattening, no title rows
     * and no checkData filtering, so the caller must pass finished rows.
     */
    public TopicInfoListAdapter(Context context, ArrayList<Object> data,
                                String topicInfoId) {
        article = new ArrayList<Integer>();
        this.mContext = context;
        mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicInfoId);
        if (mData == null) {
            mData = new ArrayList<Object>();
            mData.ensureCapacity(500);
            if (data != null) {
                mData.addAll(data);
            }
        } else {
            if (data != null) {
                mData.addAll(data);
            }
        }
    }

    /**
     * Same as the first constructor but without a collect listener. Clicks then only open the item
     * and mark it read.
     */
    public TopicInfoListAdapter(Context context,
                                List<TopicBlock> topicBlocks,
                                String topicInfoId) {
        article = new ArrayList<Integer>();
        this.mContext = context;
        mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicInfoId);
        resetData(topicBlocks);

    }

    /**
     * Passes the blocks only to GetViewTypeUtil and never calls resetData. mData stays null until
     * appendData or resetData runs, and getCount returns 0 until then.
     */
    public TopicInfoListAdapter(Context context,
                                List<TopicBlock> topicBlocks,
                                String topicInfoId,
                                int type,
                                boolean showTitle) {
        this.mContext = context;
        isShowTitle = showTitle;
        mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicBlocks, topicInfoId, showTitle);
        this.type = type;
    }

    /**
     * Sets isShowTitle before resetData, so title rows appear when showTitle is true. The callback
     * below lets GetViewTypeUtil delete one of the user's own items.
     */
    public TopicInfoListAdapter(Context context,
                                List<TopicBlock> topicBlocks,
                                String topicInfoId,
                                boolean showTitle) {
        article = new ArrayList<Integer>();
        this.mContext = context;
        isShowTitle = showTitle;
        mTopicInfoId = topicInfoId;
        viewTypeUtil = new GetViewTypeUtil(context, topicBlocks, topicInfoId, showTitle,new GetViewTypeUtil.DeleteMineData() {
            @Override
            public void deleteData(TopicItem item) {
                // Removes the item by equals, refreshes the list, then tells the hosting activity
                // if it is an InterestPageFragmentActivity.
                mData.remove(item);
                notifyDataSetChanged();

                if (context instanceof InterestPageFragmentActivity) {
                    ((InterestPageFragmentActivity) context).deleteMineData(item);
                }
            }
        });
        resetData(topicBlocks);
    }

    /**
     * Click handler for a plain item row. p is the row position and is passed on to
     * TopicItemClickUtil.
     */
    private View.OnClickListener getOnClickListener(final TopicItem topicItem, final int p) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击了连载浮层的item之后，更新sharedpreference保存的已读信息
                if (topicItem.getTemplate() == 151) {
                    // For template-151 items, stores the item's current count as seen under its
                    // id, and resets the unread count stored under its block id to 0.
                    SharedPreferencesUtil.setUpdateCount(mContext, userId, String.valueOf(topicItem.getId()), topicItem.getCount());
                    SharedPreferencesUtil.setChangDuHaoNotReadCount(mContext, userId, String.valueOf(topicItem.getBlockid()), 0);
                }
                // Opens the item with the banner flag false, then marks it read and reports it to
                // the collect listener with false, meaning a plain click and not a collect change.
                TopicItemClickUtil.onFocusClick(topicItem, mContext, p, false, mTopicInfoId);

                if (topicItem != null) {
                    topicItem.setIsread(true);
                    if (mCollectListener != null) {
                        mCollectListener.onColectClick(topicItem, false);
                    }
                }

            }
        };
    }

    /**
     * Returns false, so the long click is not consumed and the view's default long-click handling
     * still runs.
     */
    private View.OnLongClickListener getOnItemLongClickListener(final TopicItem topicItem, final int p) {

        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        };
    }

    /**
     * Toggles the collect state of the item behind a collect button. Nothing changes when no
     * collect listener was given.
     */
    private View.OnClickListener getCollectListener(final TopicItem topicItem, final int p) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCollectListener != null) {
                    if (topicItem.isCollect()) {
                        // Un-collecting sets followed to 0 and records the item's URL in the
                        // un-collect table; the URL fills all three arguments.
                        topicItem.setCollect(false);
                        topicItem.setIsFollowed(0);
                        DAOFactory.getUnCollectDAO().addUnCollect(topicItem.getUrl(), topicItem.getUrl(), topicItem.getUrl());
                    } else {
                        // Collecting sets followed to 1 and removes any un-collect record for the
                        // URL, so an item collected again is no longer listed there.
                        topicItem.setCollect(true);
                        topicItem.setIsFollowed(1);
                        if (DAOFactory.getUnCollectDAO().selectUnCollect(topicItem.getUrl())) {
                            DAOFactory.getUnCollectDAO().deleteUnCollect(topicItem.getUrl());
                        }
                    }
                    mCollectListener.onColectClick(topicItem, true);
                }

                // Runs even without a listener, so the row redraws its collect state.
                notifyDataSetChanged();


            }
        };
    }

    /**
     * Item-click handler for the banner gallery. It resolves the clicked TopicItem through the
     * gallery's own adapter.
     */
    private AdapterView.OnItemClickListener getOnItemClickListener(final boolean isBanner) {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TopicItem topicItem = (TopicItem) parent.getItemAtPosition(position);

                // An ad banner cell handles its own click; any other cell opens the item with the
                // banner flag true, using the gallery row id as the position.
                if (view.getId() == R.id.adBannerViewId) {
                    AdFocusView adView = (AdFocusView) view;
                    adView.handlerClick(false);
                } else {
                    TopicItemClickUtil.onFocusClick(topicItem, mContext, (int) id, true, mTopicInfoId);
                }
            }
        };
    }

    /**
     * Appends the blocks after the current rows. Template routing differs from resetData. 101, 201
     * and 208 are always added as whole blocks. 151, 20003 and 20005 are added only when they have
     * items. Every other template, including 20000, 216, 217 and 122, is split into its items, and
     * null items are kept.
     */
    public void appendData(List<TopicBlock> data, boolean toRefresh) {
        if (mData == null) {
            mData = new ArrayList<Object>();
            mData.ensureCapacity(500);
        }

        for (TopicBlock topicBlock : data) {
            if (topicBlock == null) continue;
            if (topicBlock.getName() != null && !"".equals(topicBlock.getName())) {
                if (topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    if (isShowTitle) {
                        // 过滤掉一些奇怪的模板
                        if (refl(topicBlock.getTemplate())) {
                            // Example: a block named "X" with three template-103 items,
                            // isShowTitle true and refl(103) true, becomes a title row {"X", more}
                            // followed by the three items.
                            mData.add(new String[]{topicBlock.getName(), topicBlock.getMore()});
                        }
                    }
                }
            }
            switch (topicBlock.getTemplate()) {
                case 101:
                case 201:
                case 208:
                    mData.add(topicBlock);
                    break;
                case 151:
                case 20003:
                case 20005:
                    if (topicBlock.getTopicItems().size() > 0) {
                        mData.add(topicBlock);
                    }
                    break;
                default:
                    for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
                        TopicItem topicItem = topicBlock.getTopicItems().get(i);
                        mData.add(topicItem);
                    }
                    break;
            }
        }
        // Drops any whole-block row still without items, for example a 101 block added above with
        // an empty list.
        checkData();
    }

    /**
     * 过滤空数据  e.g. bannerViewPager 如果是空数据，就不显示
     */
    private void checkData() {
        // Uses the iterator's remove so rows can be deleted during the pass without a
        // ConcurrentModificationException. It scans the whole list on every call, not just the new
        // rows.
        for (Iterator<Object> it = mData.iterator(); it.hasNext(); ) {
            Object data = it.next();
            if (data instanceof TopicBlock) {
                if (((TopicBlock) data).getTopicItems() == null || ((TopicBlock) data).getTopicItems().size() == 0) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 删除自己的发布
     */
    public Object removeSelfData(TopicBlock topicBlock) {
        // Removes the first row equal to the block and returns it, or returns null if there is
        // none. It does not refresh the list.
        if (mData.contains(topicBlock)) {
            int position = mData.indexOf(topicBlock);
            return mData.remove(position);
        }
        return null;
    }


    /**
     * 删除广告位
     */
    public void removeTopicAdData(TopicItem topicItem) {
        // Removes the first row equal to the item, if present, and does not refresh the list.
        if (mData.contains(topicItem)) {
            int position = mData.indexOf(topicItem);
            mData.remove(position);
        }
    }

    /**
     * 删除栏目标题
     */
    public void removeTopicTitle(String title) {
        // Removes only the first title row whose name equals title, then stops. title must not be
        // null.
        for (int i = 0; i < mData.size(); i++) {
            Object o = mData.get(i);
            if (o instanceof String[] && title.equals(((String[]) o)[0])) {
                mData.remove(i);
                return;
            }
        }
    }

    /**
     * 在指定位置插入数据
     */
    public void appendData(List<TopicBlock> data, int index) {
        // Inserts the blocks at index and keeps their order, falling back to 0 when index is past
        // the end. A negative index is not caught and makes the ArrayList insert throw.
        if (mData == null) {
            mData = new ArrayList<Object>();
            mData.ensureCapacity(500);
        }
        // nIndex moves forward after each inserted row. Example: index 4 and a block with a title
        // and two items put rows at 4, 5 and 6, and the next block starts at 7.
        int nIndex = index;
        if (mData.size() < nIndex) {
            nIndex = 0;
        }
        for (TopicBlock topicBlock : data) {
            if (topicBlock == null) continue;
            if (topicBlock.getName() != null && !"".equals(topicBlock.getName())) {
                if (topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    if (isShowTitle) {
                        // 过滤掉一些奇怪的模板
                        if (refl(topicBlock.getTemplate())) {
                            mData.add(nIndex, new String[]{topicBlock.getName(), topicBlock.getMore()});
                            nIndex = nIndex + 1;
                        }
                    }
                }
            }
            switch (topicBlock.getTemplate()) {
                case 101:
                // Unlike the end-appending overload, 151 shares this group, and every whole block
                // here needs at least one item.
                case 151:
                case 201:
                case 208:
                    if (topicBlock.getTopicItems().size() > 0) {
                        mData.add(nIndex, topicBlock);
                        nIndex = nIndex + 1;
                    }
                    break;
                case 20003:
                case 20005:
                    if (topicBlock.getTopicItems().size() > 0) {
                        // These two templates go to the end of the list, not to nIndex, and do not
                        // move nIndex.
                        mData.add(topicBlock);
                    }
                    break;
                default:
                    // Other templates are split into items. 20000, 216, 217 and 122 fall here as
                    // well.
                    for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
                        TopicItem topicItem = topicBlock.getTopicItems().get(i);
                        mData.add(nIndex, topicItem);
                        nIndex = nIndex + 1;
                    }
                    break;
            }
        }
        checkData();
    }


    /**
     * Replaces all rows with a fresh list built from topicBlocks, resetting the timeline position
     * in GetViewTypeUtil first.
     */
    public void resetData(List<TopicBlock> topicBlocks) {

        if (viewTypeUtil != null) {
            viewTypeUtil.resetTimeLinePosition();
        }

        // Assigns a new list instead of clearing the old one, so a list handed out earlier is not
        // emptied.
        mData = new ArrayList<Object>();
        mData.ensureCapacity(500);
        for (TopicBlock topicBlock : topicBlocks) {
            if (topicBlock == null) continue;
            if (topicBlock.getName() != null && !"".equals(topicBlock.getName())) {
                if (topicBlock.getTopicItems() != null && topicBlock.getTopicItems().size() > 0) {
                    if (isShowTitle) {
                        // 过滤掉一些奇怪的模板
                        if (refl(topicBlock.getTemplate())) {
                            mData.add(new String[]{topicBlock.getName(), topicBlock.getMore()});
                        }
                    }
                }
            }

            switch (topicBlock.getTemplate()) {
                case 101:
                case 201:
                case 208:
                // 20000 joins the blocks added without an item check; checkData below still drops
                // it if it has no items.
                case 20000:
                    mData.add(topicBlock);
                    break;
                case 151:
                case 20003:
                case 20005:
                // 216 and 217 are kept as whole blocks only here. Both appendData overloads split
                // them into items.
                case 216:
                case 217:
                    if (topicBlock.getTopicItems().size() > 0) {
                        mData.add(topicBlock);
                    }
                    break;
                case 122:
                    // Each item goes to index 0, so the items land above all rows added so far, in
                    // reverse order. Items [a, b, c] end up as c, b, a at the top, while this
                    // block's title row, if any, stays where it was added at the end.
                    for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
                        TopicItem topicItem = topicBlock.getTopicItems().get(i);
                        mData.add(0, topicItem);
                    }
                    break;
                default:
                    // Null items are skipped. The single-item branch does the same as the loop
                    // would, just for one element.
                    if (topicBlock.getTopicItems().size() > 1) {
                        for (int i = 0; i < topicBlock.getTopicItems().size(); i++) {
                            TopicItem topicItem = topicBlock.getTopicItems().get(i);
                            if (topicItem != null) {
                                mData.add(topicItem);
                            }
                        }
                    } else if (topicBlock.getTopicItems().size() == 1) {
                        TopicItem topicItem = topicBlock.getTopicItems().get(0);
                        if (topicItem != null) {
                            mData.add(topicItem);
                        }
                    }
                    break;
            }
        }

        checkData();
    }

    public void clearData() {
        // Empties the list but keeps the instance and does not refresh the list.
        if (mData != null) {
            mData.clear();
        }
    }

    @Override
    public int getCount() {
        // mData is null for the five-argument constructor until rows are loaded.
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    ArrayList<Integer> article;

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever rows before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Whole blocks and listed item templates map through the generator, and title rows use
        // template 107. Any other row returns BaseAdapter's default of 0, so all unlisted
        // templates share one view type. Template 202 is an example: getView binds it, but it is
        // not listed here.
        if (viewTypeGenerator == null) {
            viewTypeGenerator = new ViewTypeGenerator();
        }
        Object o = mData.get(position);
        if (o instanceof TopicBlock) {
            TopicBlock topicBlock = (TopicBlock) o;
            int template = topicBlock.getTemplate();
            switch (template) {
                case 101:
                case 151:
                case 201:
                case 208:
                case 216:
                case 217:
                case 20000:
                case 20003:
                case 20005:
                    return viewTypeGenerator.reGenViewType(template);
                default:
                    break;
            }
        } else if (o instanceof TopicItem) {
            TopicItem topicItem = (TopicItem) o;
            int template = topicItem.getTemplate();
            switch (template) {
                case 102:
                case 103:
                case 104:
                case 106:
                case 115:
                case 116:
                case 117:
                case 119:
                case 120:
                case 121:
                case 122:
                case 136:
                case 141:
                case 143:
                case 144:
                case 145:
                case 146:
                case 147:
                case 148:
                case 149:
                case 152:
                case 153:
                case 154:
                case 160:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 10001:
                case 10002:
                case 10003:
                case 20001:
                case 20002:
                    return viewTypeGenerator.reGenViewType(template);
                default:
                    break;
            }
        } else if (o instanceof String[]) {
            return viewTypeGenerator.reGenViewType(107);
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires every value from getItemViewType to stay between 0 and 59, so the
        // generator's output for all these templates must fit under this bound.
        return 60;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null row is shown as an empty placeholder View.
        Object data = mData.get(position);
        if (data == null) {
            return new View(mContext);
        } else {
            int template = -1;
            View retView = null;
            if (data instanceof TopicBlock) {
                TopicBlock topicBlock = (TopicBlock) data;
                template = topicBlock.getTemplate();
                // A banner block built without a recycled view first cancels the timer of the
                // gallery tracked before, so the old timer is not left running once the new banner
                // replaces the tracked one.
                if (template == 101 || template == 201) {
                    if (convertView == null) {
                        cancelBannerTimer();
                    }
                }

                // Block rows use their own template; GetViewTypeUtil picks or recycles the
                // concrete view.
                retView = viewTypeUtil.getView(convertView, data, template, position, mContext);
                switch (template) {
                    case 101:
                    case 201:
                        // Banner templates expect a Template101View back. Its gallery is tagged
                        // with the block id as a String, gets the banner click handler, and
                        // becomes the gallery tracked for the timer methods.
                        TipGallery tg = ((Template101View) retView).getTipGallery();
                        if (tg != null) {
                            if (topicBlock != null) {
                                tg.setTag(String.valueOf(topicBlock.getId()));
                                tg.setOnItemClickListener(getOnItemClickListener(true));
                                mGallery = tg;
                            }

                        }
                        break;
                    case 151:
                        // A 151 block opens its first item when tapped anywhere on the row; the
                        // 151 branch of getOnClickListener then updates the read counts.
                        if (topicBlock != null && topicBlock.getTopicItems().size() > 0) {
                            View.OnClickListener listener = getOnClickListener(topicBlock.getTopicItems().get(0),
                                    position);
                            retView.setOnClickListener(listener);
                        }
                        break;
                    case 208:
                        // A 208 block, like 151, acts through its first item, and also gets the
                        // non-consuming long-click handler.
                        if (topicBlock != null && topicBlock.getTopicItems().size() > 0) {
                            TopicItem item = topicBlock.getTopicItems().get(0);
                            View.OnClickListener listener2 = getOnClickListener(item, position);
                            retView.setOnClickListener(listener2);
                            View.OnLongClickListener longListener = getOnItemLongClickListener(item, position);
                            retView.setOnLongClickListener(longListener);
                        }
                        break;
                    default:
                        break;

                }

            } else if (data instanceof TopicItem) {
                final TopicItem topicItem = (TopicItem) data;
                template = topicItem.getTemplate();
                retView = viewTypeUtil.getView(convertView, data, template, position, mContext);
                switch (template) {
                    case 102:
                    case 104:
                    case 106:
                    case 115:
                    case 120:
                    case 148:
                    case 153:
                    case 154:
                    case 202:
                    case 205:
                    case 206:
                    case 207:
                    case 209:
                    case 210:
                    case 211:
                    case 212:
                    case 218:
                    case 219:
                    case 221:
                    case 222:
                        retView.setOnClickListener(getOnClickListener(topicItem, position));
                        retView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        break;
                    case 103:
                    case 204:
                        // For collect templates, the collect button is wired only when the view
                        // has the expected class. The row click and long click are attached either
                        // way.
                        if (retView instanceof Template103View) {
                            ((Template103View) retView).setCollectListener(getCollectListener(topicItem, position));
                        }
                        retView.setOnClickListener(getOnClickListener(topicItem, position));
                        retView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        break;
                    case 116:
                    case 160:
                        if (retView instanceof Template160View) {
                            ((Template160View) retView).setCollectClickListener(getCollectListener(topicItem, position));
                        }
                        retView.setOnClickListener(getOnClickListener(topicItem, position));
                        retView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        break;
                    case 119:
                        if (retView instanceof Template119View) {
                            ((Template119View) retView).setCollectionOnClickLisenter(getCollectListener(topicItem, position));
                        }
                        retView.setOnClickListener(getOnClickListener(topicItem, position));
                        retView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        break;
                    case 147:
                        if (retView instanceof Template147View) {
                            ((Template147View) retView).setCollectOnClickListener(getCollectListener(topicItem, position));
                        }
                        retView.setOnClickListener(getOnClickListener(topicItem, position));
                        retView.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                        break;
                    case 136:
                    case 141:
                    case 149:
                    case 203:
                        // These templates send a fixed pingback before opening the item. They skip
                        // the template-151 read-count step and get no long-click handler.
                        retView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                PingBackBean pingBackBean = new PingBackBean("011070015",
                                        "", "01163", "01121");
                                PingBackUtil.JsonToString(pingBackBean, mContext);
                                TopicItemClickUtil.onFocusClick(topicItem, mContext, position, false, mTopicInfoId);
                                topicItem.setIsread(true);
                                if (mCollectListener != null) {
                                    mCollectListener.onColectClick(topicItem, false);
                                }
                            }
                        });
                        break;
                    case 10001:
                        // Remembers the newest ad feed view; an earlier one is no longer
                        // referenced here.
                        AdFeedView feedView = ((Template10001View) retView).getAdFeedView();
                        if (feedView != null) {
                            mFeedView = feedView;
                        }
                        break;
                    default:
                        break;
                }

            } else if (data instanceof String[]) {
                // Title rows pass template -1; GetViewTypeUtil builds them from the String[]
                // itself.
                retView = viewTypeUtil.getView(convertView, data, -1, position, mContext);
            }
            // A row type GetViewTypeUtil cannot build still gets a non-null empty View.
            if (retView == null) {
                return new View(mContext);
            } else {
                return retView;
            }
        }
    }

    public AdFeedView getAdFeedView() {
        return mFeedView;
    }

    public void destoryFeedView() {
        // Only drops the adapter's reference; the view itself is left untouched.
        mFeedView = null;
    }

    @Override
    public boolean isEmpty() {
        // Follows getCount, so a null row list also counts as empty.
        return getCount() == 0;
    }

    public void stopBanner() {
        // A no-op while no banner gallery is tracked, including after cancelBannerTimer has
        // cleared it.
        if (mGallery != null && mGallery instanceof TipGallery) {
            ((TipGallery) mGallery).stopTimer();
        }
    }

    public void cancelBannerTimer() {
        VivaLog.d("TopicInfoListAdapter", "cancelBannerTimer()");
        // Cancels the timer, then forgets the gallery, so start and stop do nothing until getView
        // binds a banner again.
        if (mGallery != null && mGallery instanceof TipGallery) {
            VivaLog.d("TopicInfoListAdapter", "cancelBannerTimer() -- timer is canceled");
            ((TipGallery) mGallery).cancelTimer();
            mGallery = null;
        }

    }


    public void startBanner() {
        // Restarts the tracked gallery's timer, for example after stopBanner.
        if (mGallery != null && mGallery instanceof TipGallery) {
            ((TipGallery) mGallery).startTimer();
        }
    }

    // 判断模板号是否与 TopicBlock 中某个 public int 字段的值相同
    private boolean refl(int template) {
        // Returns true when template equals the value of a public int field declared on
        // TopicBlock. Any exception caught below leaves the result false, so that block gets no
        // title row. Example: a block with template 103 gets a title only if one such field holds
        // 103.
        boolean has = false;

        try {
            // The reflection runs again for every named block with items while rows are built.
            Class<?> klass = Class.forName("viva.ch.meta.topic.TopicBlock");
            // Builds one TopicBlock and discards it. If that fails, InstantiationException is
            // caught and the check returns false.
            klass.newInstance();
            Field[] f = klass.getDeclaredFields();

            for (int i = 0; i < f.length; i++) {
                Field field = f[i];
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isPublic(modifiers)) {
                        // The object argument to getInt is ignored only for static fields, so the
                        // comparison reads static int values.
                        if (template == field.getInt(field.getName())) {
                            has = true;
                            break;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return has;
    }

    /**
     * Receives item clicks and collect changes. The second argument is true after a collect toggle
     * and false after a plain item click.
     */
    public static interface OnCollectStateChangeLitener {
        public void onColectClick(TopicItem topicItem, boolean correct);
    }
}
