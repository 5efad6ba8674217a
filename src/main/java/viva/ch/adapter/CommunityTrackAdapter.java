/*
 * Binds a list of community activity records to two row layouts, one for articles and videos and
 * one for article collections, picking the layout through getItemViewType. getView sends each
 * position to a builder that reuses the recycled row through its holder tag, fills the text, cover
 * image and divider, and sets a click handler that opens the matching screen. Both builders share
 * a spacer rule: a record whose uid is -12138 becomes an invisible row whose height comes from the
 * value given to setHight. Call setHight before the list is drawn, or spacer rows get a height
 * based on zero.
 */
package viva.ch.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.player.model.VivaVideo;

import java.text.SimpleDateFormat;
import java.util.List;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.app.VivaApplication;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.community.CommunityTrack;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.util.AndroidUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.VivaLog;

public class CommunityTrackAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommunityTrack> mList;
    private static final int TYPE_ITEM_ARTICLE = 0;
    private static final int TYPE_ITEM_ARTICLE_COLLECTION = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    /**
     * Option code that selects the release wording in the article row; any other option value gets
     * the update wording.
     */
    private static final int OPTION_RELEASE = 2;

    /**
     * Height in pixels used for spacer rows; it stays 0 until setHight is called.
     */
    private int mHight;

    /**
     * Loaded from assets once in the constructor and applied only to the collection title, when a
     * collection holder is first created.
     */
    private Typeface typeFace;

    public CommunityTrackAdapter(Context context, List<CommunityTrack> list) {
        mContext = context;
        mList = list;
        // Throws at construction if the font asset is missing from the package.
        typeFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
    }

    public void setHight(int hight){
        mHight=hight;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // A null list gives null here, but getCount reports 0 in that case, so the list view does
        // not request items.
        return mList != null ? mList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    /**
     * Types 1 and 4 share the article layout and type 20 uses the collection layout. Any other
     * type also uses the article layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Unlike getCount, this reads mList without a null check; it is only reached for positions
        // below getCount.
        int type = mList.get(position).getType();
        switch (type) {
            case 1: // 文章
            case 4: // 视频
                return TYPE_ITEM_ARTICLE;
            case 20://文集
                return TYPE_ITEM_ARTICLE_COLLECTION;
            default:
                return TYPE_ITEM_ARTICLE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The two row layouts never share recycled views because getViewTypeCount returns 2 and
        // this switch uses the same type codes.
        switch (getItemViewType(position)) {
            case TYPE_ITEM_ARTICLE:
                return getArticleView(convertView, position);
            case TYPE_ITEM_ARTICLE_COLLECTION:
                return getArticleCollectionView(convertView, position);
            default:
                break;
        }
        return convertView;
    }

    /**
     * The holder is created once per inflated row and stored as its tag, so later binds skip the
     * findViewById lookups.
     */
    private View getArticleView(View convertView, final int position) {
        ViewHolderArticle item;
        if (convertView == null) {
            item = new ViewHolderArticle();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_track_article_item, null);
            item.tvOptionAndType = (TextView) convertView.findViewById(R.id.tv_community_track_article_item_option_and_type);
            item.tvTime = (TextView) convertView.findViewById(R.id.tv_community_track_article_item_time);
            item.tvTitle = (TextView) convertView.findViewById(R.id.tv_community_track_article_item_title);
            item.iv = (ImageView) convertView.findViewById(R.id.iv_community_track_article_item_img);
            item.divider = convertView.findViewById(R.id.view_community_track_article_item_divider);
            convertView.setTag(item);
        } else {
            item = (ViewHolderArticle) convertView.getTag();
        }
        final CommunityTrack data = (CommunityTrack) this.getItem(position);
        // Spacer row: with mHight 300 and density 2.0 the height is 300 - 3.0 = 297 pixels,
        // truncated to int, and the row stays invisible so it holds space without content.
        if (data.getUid() == -12138 ) {
            double height = mHight - VivaApplication.config.getDensity() * 1.5;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)height));
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        // Layout params and visibility are reset on every normal bind because a recycled view may
        // have been a spacer row.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        convertView.setVisibility(View.VISIBLE);
        String option;
        if (data.getOption() == OPTION_RELEASE) {
            option = "发布";
        } else {
            option = "更新";
        }
        item.tvOptionAndType.setText(option + "了文章");
        // Formats the record's millisecond timestamp through getTime.
        String timeStr = getTime(data.getTime());
        item.tvTime.setText(timeStr);
        item.tvTitle.setText(data.getTitle());
        // The cover is loaded at a 41dp square, converted to pixels, with a default cover drawable
        // as placeholder.
        int width = AndroidUtil.dip2px(mContext,41);
        GlideUtil.loadImage(mContext, data.getImg(), 0, R.drawable.ic_article_cover_detault, item.iv, width, width, null);
        // The divider is hidden only under the last row of the list.
        if (position == mList.size() - 1) {
            item.divider.setVisibility(View.GONE);
        } else {
            item.divider.setVisibility(View.VISIBLE);
        }
        // A new listener is set on each bind, so a recycled row always opens the record it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 opens the article through the shorter invoke overload; every other type
                // in this layout is opened with a VivaVideo built from the record's video fields.
                if(data.getType()==1){
                    ArticleActivity.invoke(mContext, data.getObjId(), data.getType(), false,
                            data.getAuthor(), "419280", null,
                            data.getUrl(),String.valueOf(data.getType()));
                    VivaLog.w("TAG","动态所传参数："+data.getObjId()+","+ data.getType()+",false,"+data.getAuthor()+"," +
                            "419280"+",null,"+data.getUrl()+"," +
                            ""+String.valueOf(data.getType()));
                }else{
                    VivaVideo video = new VivaVideo();
                    video.videoTitle = data.getTitle();
                    video.videoSource = data.getVideoUrl();
                    video.videoCoverUrl = data.getImg();
                    // The record's duration is turned into an hours-minutes-seconds string by
                    // DateUtil before it is passed on.
                    video.videoDuration = DateUtil.parserTimeLongToHMS(data.getVideoDuration());
                    ArticleActivity.invoke(mContext, data.getObjId(), data.getType(), false, data.getAuthor(), "419280",
                            video, data.getUrl(), false, null, false, String.valueOf(data.getType()));
                }
            }
        });
        return convertView;
    }

    private View getArticleCollectionView(View convertView, int position) {
        ViewHolderArticleCollection item;
        if (convertView == null) {
            item = new ViewHolderArticleCollection();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_track_article_collection_item, null);
            item.tvOptionAndType = (TextView) convertView.findViewById(R.id.tv_community_track_article_collection_item_option_and_type);
            item.tvTime = (TextView) convertView.findViewById(R.id.tv_community_track_article_collection_item_time);
            item.tvTitle = (TextView) convertView.findViewById(R.id.tv_community_track_article_collection_item_title);
            item.tvTitle.setTypeface(typeFace);
            item.tvCount = (TextView) convertView.findViewById(R.id.tv_community_track_article_collection_item_count);
            item.iv = (ImageView) convertView.findViewById(R.id.iv_community_track_article_collection_item_img);
            item.divider = convertView.findViewById(R.id.view_community_track_article_collection_item_divider);
            convertView.setTag(item);
        } else {
            item = (ViewHolderArticleCollection) convertView.getTag();
        }
        final CommunityTrack data = (CommunityTrack) this.getItem(position);
        // Same spacer rule as the article row, so a spacer record shows as blank space in either
        // layout.
        if (data.getUid() == -12138 ) {
            double height = mHight - VivaApplication.config.getDensity() * 1.5;
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)height));
            convertView.setVisibility(View.INVISIBLE);
            return convertView;
        }
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        convertView.setVisibility(View.VISIBLE);

        // Collection rows always show the update wording, whatever the record's option is.
        item.tvOptionAndType.setText("更新了文集");
        String timeStr = getTime(data.getTime());
        item.tvTime.setText(timeStr);
        item.tvTitle.setText(data.getTitle());
        item.tvCount.setText(Integer.toString(data.getCount()));
        // The cover is requested at 108 by 144 dp, with a transparent color as placeholder.
        int width = AndroidUtil.dip2px(mContext,108);
        int height = AndroidUtil.dip2px(mContext,144);
        GlideUtil.loadImage(mContext, data.getImg(), 0, R.color.transparent1, item.iv, width, height, null);
        if (position == mList.size() - 1) {
            item.divider.setVisibility(View.GONE);
        } else {
            item.divider.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String objId = data.getObjId();
                // Opens the collection screen with the fixed type 20, the same code that routes a
                // record to this layout.
                RecordSetActivity.invoke(mContext, objId, 20, false);
            }
        });
        return convertView;
    }

    class ViewHolderArticle {
        TextView tvOptionAndType;
        TextView tvTime;
        TextView tvTitle;
        ImageView iv;
        View divider;
    }

    class ViewHolderArticleCollection {
        TextView tvOptionAndType;
        TextView tvTime;
        TextView tvTitle;
        TextView tvCount;
        ImageView iv;
        View divider;
    }

    /**
     * A new formatter is built on each call; a time of 9:05 on 7 March gives "09:05  3月7日".
     */
    private String getTime(long long_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm  M月d日");
        return sdf.format(long_time);
    }
}
