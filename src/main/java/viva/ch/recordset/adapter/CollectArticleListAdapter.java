/*
 * Feeds a list of collected articles (TopicItem) and recycles each row through a ViewHolder stored
 * as the view's tag. getItemViewType sorts rows into two types by stypeid and a permission flag
 * that LoginUtil sets once in the constructor, so a later permission change needs a new adapter.
 * getView fills the cover, title and source. It then uses the item's coner value to choose the
 * video status icon and the corner type marker, and hides the divider below the last row.
 */
package viva.ch.recordset.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.topic.TopicItem;
import viva.ch.util.LoginUtil;
import viva.ch.util.StringUtil;

public class CollectArticleListAdapter extends BaseAdapter {
	
	public static final int VIEW_TYPE_ARTICLE =  0;
	public static final int VIEW_TYPE_OTHERS = 1;
	
	/**
	 * Cover load size in pixels, passed to every GlideUtil call. Width and height come from the
	 * same value, so covers are requested square.
	 */
	private int mImageWidth;
	private int mImageHeight;
	
	private List<TopicItem> mArticles = new ArrayList<TopicItem>();
	private Context mContext;
	/**
	 * Cached result of LoginUtil.isAuthorizedRecordSet. It stays false when the adapter is built
	 * with a null context, and nothing updates it after construction.
	 */
	private boolean hasPermission = false;

	/**
	 * Keeps the caller's list itself, not a copy, so edits to it show after notifyDataSetChanged.
	 * A null list gives a count of 0.
	 */
	public CollectArticleListAdapter(Context mContext, List<TopicItem> articles){
		this.mContext = mContext;
		this.mArticles = articles;
		// Both sides are 42 passed through Utils.dip2px.
		this.mImageWidth = Utils.dip2px(mContext, 42);
		this.mImageHeight = Utils.dip2px(mContext, 42);

		if(mContext != null) {
			hasPermission = LoginUtil.isAuthorizedRecordSet(mContext);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		
		// A null list, an out-of-range position or a null item all fall to VIEW_TYPE_OTHERS
		// instead of throwing.
		if(mArticles == null || mArticles.size() <= position || mArticles.get(position) == null){
			return VIEW_TYPE_OTHERS;
		}
		
		int stypeid = mArticles.get(position).getStypeid();
		// Only stypeid 1 or 4 can give VIEW_TYPE_ARTICLE, and only when hasPermission is true. For
		// example, stypeid 4 without permission gives VIEW_TYPE_OTHERS.
		if((stypeid == 1 || stypeid == 4)){
			return hasPermission ? VIEW_TYPE_ARTICLE : VIEW_TYPE_OTHERS;
		} else {
			return VIEW_TYPE_OTHERS;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both VIEW_TYPE constants, 0 and 1, because the list keeps a recycle pool per
		// type and every type must be below this count.
		return 2;
	}

	@Override
	public int getCount() {
		return mArticles != null ? mArticles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mArticles != null && mArticles.size() > position) ? mArticles.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// With no recycled row, inflate a new one and cache its child views once. A recycled row
		// brings its holder back through getTag.
		if(convertView == null){
			
			view = View.inflate(mContext, R.layout.list_item_collect_article, null);
			holder = new ViewHolder();
			
			holder.mCoverIv = (ImageView) view.findViewById(R.id.iv_cover);
			holder.mAuthorTv = (TextView) view.findViewById(R.id.tv_author);
			holder.mTitleTv = (TextView) view.findViewById(R.id.tv_title);
			holder.mTypeIv = (ImageView) view.findViewById(R.id.iv_type);
			holder.mVideoStatusIv = (ImageView) view.findViewById(R.id.iv_video_status);
			holder.mDividerView = view.findViewById(R.id.view_divider);
			
			view.setTag(holder); //将缓存数据给view对象
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		TopicItem item = mArticles.get(position);
		
		if(item != null) {
			// 封面图
			if (!StringUtil.isEmpty(item.getImg())) {
				// The loader is called even for an empty image, with an empty string and the same
				// default drawable, so each bind sets the recycled ImageView again.
				GlideUtil.loadImage(mContext, item.getImg(), 0, R.drawable.ic_article_cover_detault, holder.mCoverIv, mImageWidth, mImageHeight, null);
			} else {
				GlideUtil.loadImage(mContext, "", 0, R.drawable.ic_article_cover_detault, holder.mCoverIv, mImageWidth, mImageHeight, null);
			}
			
			//文章标题
			if(!StringUtil.isEmpty(item.getTitle())){
				holder.mTitleTv.setText(item.getTitle());
			}else {
				// Text is cleared for empty data because a recycled row would otherwise keep the
				// previous item's text.
				holder.mTitleTv.setText("");
			}
			
			// 作者
			if(!StringUtil.isEmpty(item.getSource())){
				holder.mAuthorTv.setText(item.getSource());
			}else {
				holder.mAuthorTv.setText("");
			}
			
			//coner 18、4：视频
			int coner = item.getConer();
			// For coner 18 or 4 the source is hidden with INVISIBLE, which keeps its space, and
			// the status icon is shown. Status 1, 20 and 2 each pick a drawable; any other status
			// hides the icon.
			if (coner == 18 || coner == 4) {
				holder.mAuthorTv.setVisibility(View.INVISIBLE);
				holder.mVideoStatusIv.setVisibility(View.VISIBLE);
				
				int mStatus = item.getStatus();
				if (mStatus == 1) {
					holder.mVideoStatusIv.setImageResource(R.drawable.ic_status_live);
				} else if (mStatus == 20) {
					holder.mVideoStatusIv.setImageResource(R.drawable.ic_status_demand);
				} else if (mStatus == 2) {
					holder.mVideoStatusIv.setImageResource(R.drawable.ic_status_prepared);
				} else {
					holder.mVideoStatusIv.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.mAuthorTv.setVisibility(View.VISIBLE);
				holder.mVideoStatusIv.setVisibility(View.INVISIBLE);
			}
			
			// Every branch sets visibility explicitly because the view is recycled. Coner 1
			// removes the marker with GONE, and any unlisted value gets the generic tip drawable.
			if(coner == 2){ //杂志
				holder.mTypeIv.setVisibility(View.VISIBLE);
				holder.mTypeIv.setImageResource(R.drawable.feed_magazine_anglemarker);
			} else if(coner == 5){//专题
				holder.mTypeIv.setVisibility(View.VISIBLE);
				holder.mTypeIv.setImageResource(R.drawable.feed_zhuanti_anglemarker);
			} else if (coner == 18 || coner == 4) { //视频
				holder.mTypeIv.setVisibility(View.VISIBLE);
				holder.mTypeIv.setImageResource(R.drawable.ic_article_tip_video);
			} else if(coner == 3){
				holder.mTypeIv.setVisibility(View.VISIBLE);
				holder.mTypeIv.setImageResource(R.drawable.ic_article_tip_album);
			} else if(coner == 15){//漫画
				holder.mTypeIv.setVisibility(View.VISIBLE);
				holder.mTypeIv.setImageResource(R.drawable.feed_comic_anglemarker);
			} else if(coner == 101) { //推荐
				holder.mTypeIv.setVisibility(View.VISIBLE);
				holder.mTypeIv.setImageResource(R.drawable.feed_recommend_anglemarker);
			} else if(coner == 1){ //普通文章
				holder.mTypeIv.setVisibility(View.GONE);
			} else {
				holder.mTypeIv.setVisibility(View.VISIBLE);
				//其他类型,改用tip标识.
				holder.mTypeIv.setImageResource(R.drawable.ic_article_tip_other);
			}
			
			//分割线（最后一个不显示）	
			holder.mDividerView.setVisibility(position != mArticles.size()-1 ? View.VISIBLE : View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Holds a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		
		ImageView mCoverIv;
		TextView mAuthorTv;
		TextView mTitleTv;
		ImageView mTypeIv;
		ImageView mVideoStatusIv;
		
		View mDividerView;
	}
}
