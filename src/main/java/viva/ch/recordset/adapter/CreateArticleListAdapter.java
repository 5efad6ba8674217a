/*
 * Lists the user's own articles (Article beans), one recycled row each with cover, title, status
 * label and formatted time. getItemViewType maps status 2, 1, 4 and 6 to the four view types, and
 * getViewTypeCount matches that number. getView shows a status label only for statuses 6, 1 and 4,
 * and hides the divider below the last row.
 */
package viva.ch.recordset.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnorix.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

import viva.ch.R;
import viva.ch.glideutil.GlideUtil;
import viva.ch.recordset.bean.Article;
import viva.ch.util.StringUtil;

public class CreateArticleListAdapter extends BaseAdapter {
	public static final int VIEW_TYPE_SHARE =  0;
	public static final int VIEW_TYPE_PUBLISH =  1;
	public static final int VIEW_TYPE_UPDATE =  2;
	public static final int VIEW_TYPE_CHECK =  3;
	
	private int mImageWidth;
	private int mImageHeight;
	
	private Context mContext;
	private List<Article> mArticles;
	/**
	 * Month-day hour:minute with no year; for example, 5 March at 14:07 shows as 03-05 14:07.
	 * SimpleDateFormat is not thread-safe, and this instance is only used inside getView.
	 */
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Keeps the caller's list by reference. A null list gives a count of 0. Cover size is 42
	 * passed through Utils.dip2px for both sides.
	 */
	public CreateArticleListAdapter(Context mContext,List<Article> articles){
		this.mContext = mContext;
		this.mArticles = articles;
		this.mImageWidth = Utils.dip2px(mContext, 42);
		this.mImageHeight = Utils.dip2px(mContext, 42);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Status 2 maps to VIEW_TYPE_SHARE explicitly, and so does the fallback. Any unlisted
		// status, a null item or an out-of-range position also ends as VIEW_TYPE_SHARE.
		if(mArticles != null && mArticles.size() > position && mArticles.get(position) != null){
			int status = mArticles.get(position).getStatus();
			if(status == 2){ //已分享
				return VIEW_TYPE_SHARE;
			}else if(status == 1){//已提交待发布
				return VIEW_TYPE_PUBLISH;
			}else if(status == 4){//待更新
				return VIEW_TYPE_UPDATE;
			}else if(status == 6){//审核中
				return VIEW_TYPE_CHECK;
			}
		}
		
		//默认
		return VIEW_TYPE_SHARE;
	}

	@Override
	public int getViewTypeCount() {
		// Equals the number of VIEW_TYPE constants, 0 to 3. Adding a type means raising this
		// value.
		return 4;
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
		// With no recycled row, inflate and cache the child views in a new holder. Otherwise reuse
		// the holder stored in the tag.
		if(convertView == null){
			
			view = View.inflate(mContext, R.layout.list_item_create_article, null);
			holder = new ViewHolder();
			
			holder.mCoverIv = (ImageView) view.findViewById(R.id.iv_cover);
			holder.mStatusTv = (TextView) view.findViewById(R.id.tv_status);
			holder.mTimeTv = (TextView) view.findViewById(R.id.tv_time);
			holder.mTitleTv = (TextView) view.findViewById(R.id.tv_title);
			holder.mDividerView = view.findViewById(R.id.view_divider);
			
			view.setTag(holder); //将缓存数据给view对象
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		Article article = mArticles.get(position);
		
		if(article != null){
			
			
			// 封面图
			if (!StringUtil.isEmpty(article.getImg())) {
				GlideUtil.loadImage(mContext, article.getImg(), 0, R.drawable.ic_article_cover_detault, holder.mCoverIv, mImageWidth, mImageHeight, null);
			} else {
				// The empty case still calls the loader with the default drawable, so a recycled
				// row's ImageView is set again on every bind.
				GlideUtil.loadImage(mContext, "", 0, R.drawable.ic_article_cover_detault, holder.mCoverIv, mImageWidth, mImageHeight, null);
			}
			
			//状态
			int status = article.getStatus();
			// Status 2 and any unlisted value hide the label with GONE. Each branch sets
			// visibility because rows are recycled.
			if(status == 6){
				holder.mStatusTv.setVisibility(View.VISIBLE);
				holder.mStatusTv.setText("审核中");
			}else if(status == 1){
				holder.mStatusTv.setVisibility(View.VISIBLE);
				holder.mStatusTv.setText("待发布");
			}else if(status == 4){
				holder.mStatusTv.setVisibility(View.VISIBLE);
				holder.mStatusTv.setText("待更新");
			}else {
				holder.mStatusTv.setVisibility(View.GONE);
			}
			
			
			//文章标题
			if(!StringUtil.isEmpty(article.getTitle())){
				holder.mTitleTv.setText(article.getTitle());
			}else {
				holder.mTitleTv.setText("");
			}
			
			//时间
			String dateString = mSimpleDateFormat.format(article.getTime());
			// The value from article.getTime() goes to SimpleDateFormat.format, which accepts a
			// Date or a Number of epoch milliseconds.
			holder.mTimeTv.setText(dateString);			
			
			//分割线（最后一个不显示）	
			holder.mDividerView.setVisibility(position != mArticles.size()-1 ? View.VISIBLE : View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Caches a row's child views, attached as the tag of the inflated view.
	 */
	class ViewHolder {
		
		ImageView mCoverIv;
		TextView mTitleTv;
		TextView mStatusTv;
		TextView mTimeTv;
		
		View mDividerView;
	}
}
