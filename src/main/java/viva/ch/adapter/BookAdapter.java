/*
 * Binds Subscription tags into a grid on a channel-management screen where tags can be reordered,
 * removed and renamed. Each cell is inflated anew and styled from the adapter's edit flags, the
 * drag state in the static InterestConfig, and the current tag held by VivaApplication. Reordering
 * goes through exchange, which moves the item and marks its new slot to render blank once. Removal
 * takes two steps: RemoveAt hides the cell and remove deletes it. Taps on delete and name-edit
 * leave the list unchanged here and instead post messages 5 and 16 to InterestConfig.mHandler for
 * the owner to act on.
 */
package viva.ch.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.app.InterestConfig;
import viva.ch.app.VivaApplication;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.MagazineActivity;
import viva.ch.meta.guidance.Subscription;
import viva.ch.util.StringUtil;
import viva.ch.util.StringUtils;

public class BookAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Index hidden by RemoveAt and then deleted by remove; -1 means no removal is pending.
	 */
	public int remove_position = -1;
	private LayoutInflater inflater;
	public List<Subscription> mTagModelList;
	/**
	 * Screen type; only 101, 102 and 103 lock the leading tags against dragging.
	 */
	private int manageDataType;
	/**
	 * For those types, positions 0 through this value inclusive cannot be dragged.
	 */
	private int noSwapCount;
	private boolean isItemShow = false;
	private boolean isChanged = false;
	/**
	 * Destination of the last exchange; together with isChanged, it blanks that cell once unless
	 * isItemShow is set.
	 */
	private int holdPosition;
	private static final String TAG = "DragAdapter";
	/**
	 * When false, getView clears the text of the last cell.
	 */
	boolean isVisible = true;
	private boolean isEditable;
	private boolean isLongClick;

	public BookAdapter(Context context, List<Subscription> channnelList, int type, int noSwapCount) {
		this.context = context;
		this.mTagModelList = channnelList;
		inflater = LayoutInflater.from(context);
		this.manageDataType = type;
		this.noSwapCount = noSwapCount;
		isEditable = false;
		isLongClick = false;
	}
	
	public int getNoSwapCount(){
		return noSwapCount;
	}
	
	public int getCount() {
		return (mTagModelList == null) ? 0 : mTagModelList.size();
	}

	/**
	 * Returns null for an empty or null list, and getView then returns the cell unbound.
	 */
	public Subscription getItem(int position) {
		if (mTagModelList != null && mTagModelList.size() != 0){
			return mTagModelList.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		// Ids are positions, so they change whenever exchange or remove shifts items.
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new view is inflated on every call and convertView is ignored, so no visibility or
		// colour set for one position carries over to another.
		View view = inflater.inflate(R.layout.mag_item, null);
		final TextView tv_tag = (TextView) view.findViewById(R.id.tv_interest_item);
		final ImageView red_mine_iv = (ImageView) view.findViewById(R.id.iv_insert_redmine);
		final ImageView del_iv = (ImageView) view.findViewById(R.id.interest_del_iv);
        final ImageView name_edit = (ImageView) view.findViewById(R.id.iv_name_edit);
        
		Subscription subscriptionModel = getItem(position);
		if (subscriptionModel != null) {
			String tagName = subscriptionModel.getName();
			 // Special index 2 marks a tag whose text passes through StringUtil.getTagName; the
			 // sizing below depends on it too.
			 if(subscriptionModel.getSpecialIndex() == 2) {
				 tv_tag.setText(StringUtil.getTagName(tagName));
			 } else {
				 tv_tag.setText(tagName);
			 }
			 ImageView corner = (ImageView) view.findViewById(R.id.iv_marker_hot_or_new);
			 corner.setVisibility(View.GONE);
             int cornerType = subscriptionModel.getCorner();
             // Corner code 1 shows the new marker and 2 the hot marker; any other code shows none,
             // and edit mode hides the marker regardless.
             if (isEditable) {
            	 corner.setVisibility(View.GONE);
             } else {
            	if (cornerType == 1) {
     	    		corner.setVisibility(View.VISIBLE);
     	    		corner.setImageResource(R.drawable.interest_marker_new);
     	    	} else if (cornerType == 2) {
     	    		corner.setVisibility(View.VISIBLE);
     	    		corner.setImageResource(R.drawable.interest_marker_hot);
     	    	}else{
     	    		corner.setVisibility(View.GONE);
     	    	}	
     		}
			// Reads back the displayed text, so for special tags this is the converted name rather
			// than tagName.
			String str = tv_tag.getText().toString();	
			if(tagName != null) {
				// The red marker shows only when mapName maps the tag to an equal name and the
				// host is a MagazineActivity; later steps still hide it for locked or blank cells.
				if (tagName.equals(VivaApplication.mapName.get(tagName)) && context instanceof MagazineActivity) {
					red_mine_iv.setVisibility(View.VISIBLE);
				}
				// The tag equal to the application's tagModel gets the dontclickitem colour, and
				// on InterestPageFragmentActivity position 1 also gets it while currTagIndex is 1.
				if (tagName.equals(VivaApplication.getInstance().tagModel)) {
					tv_tag.setTextColor(context.getResources().getColor(R.color.dontclickitem));
				} else{
					if (context instanceof  InterestPageFragmentActivity ) {
						InterestPageFragmentActivity a = (InterestPageFragmentActivity)context;
	        			if (position == 1 && InterestPageFragmentActivity.currTagIndex == 1) {
	        				tv_tag.setTextColor(context.getResources().getColor(R.color.dontclickitem));
	        			}
	    			}
				} 
			}
			
			// 区分正常标签和特殊标签
			if(subscriptionModel.getSpecialIndex() == 2){
				tv_tag.setMaxEms(10);
				// Special tags use 12sp when StringUtils.strOfHalfAngleNum returns 8 or more and
				// 15sp otherwise, and they allow 10 ems instead of 4.
				if(StringUtils.strOfHalfAngleNum(tagName)>=8){
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
				}else{
					tv_tag.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				}
			}else{
				tv_tag.setMaxEms(4);
			}

			// 不可拖动的标签
			if (cantDrag(position, noSwapCount)) {
				tv_tag.setEnabled(false);
				tv_tag.setClickable(false);
				red_mine_iv.setVisibility(View.GONE);
			}
			
			// Blank text yields an invisible cell, returned before any listeners are attached.
			if(str.equals("")){
				red_mine_iv.setVisibility(View.GONE);
				view.setVisibility(View.INVISIBLE);
				return view;
			}
			// After an exchange the destination cell renders blank on its next bind; isChanged is
			// reset there, so later binds show it normally.
			if (isChanged && (position == holdPosition)
					&& !isItemShow) {
			    tv_tag.setVisibility(View.INVISIBLE);
				tv_tag.setText("");
				tv_tag.setSelected(true);
				tv_tag.setEnabled(true);
				isChanged = false;
			} else if (!isVisible && (position == -1 + mTagModelList.size())) {
				tv_tag.setText("");
				tv_tag.setSelected(true);
				tv_tag.setEnabled(true);
			} else if ((!InterestConfig.isMove || position == 0
					|| str.equals(context.getResources().getString(R.string.interest_more)))
					&& (!InterestConfig.isMove || position != 0) && InterestConfig.isMove) {
				str.equals(context.getResources().getString(R.string.interest_more));
			}
			
			// In edit mode, locked tags get the no-drag background and grey text unless they are
			// current, while draggable tags get the dotted frame and a visible delete button.
			if (isEditable) {
				if (cantDrag(position, noSwapCount)) {
					if (!tagName.equals(VivaApplication.getInstance().tagModel)) { // 当前标签文本颜色不变
						tv_tag.setTextColor(Color.parseColor("#999999"));
					}
					tv_tag.setBackgroundResource(R.drawable.channel_drag_no_bg_day);
				} else {
					tv_tag.setBackgroundResource(R.drawable.channel_drag_dot_frame);
					del_iv.setVisibility(View.VISIBLE);
				}
			} else {
				// Outside edit mode the delete button is hidden, and the name-edit icon shows only
				// on locked special tags.
				if (cantDrag(position, noSwapCount)) {
					if (subscriptionModel.getSpecialIndex() == 2) {
						((ImageView) view.findViewById(R.id.iv_name_edit)).setVisibility(View.VISIBLE);
					} else {
						((ImageView) view.findViewById(R.id.iv_name_edit)).setVisibility(View.GONE);
					}
				}
	             del_iv.setVisibility(View.GONE);
			}

			tv_tag.setVisibility(View.VISIBLE);
			// While InterestConfig.isMove is set, the cell at InterestConfig.holdPosition is
			// blanked and its markers hidden, so it stands in for the tag being dragged.
			if (InterestConfig.isMove && position == InterestConfig.holdPosition ) {
				tv_tag.setText("");
				red_mine_iv.setVisibility(View.GONE);
				del_iv.setVisibility(View.GONE);
			}
			if (position == remove_position) {
				view.setVisibility(View.INVISIBLE);
			}

			// The listeners capture the position and name at bind time; the delete listener sends
			// the position, not the item.
			del_iv.setOnClickListener(new DelItemClickListender(position));
			name_edit.setOnClickListener(new NameEditClickListender(subscriptionModel.getName()));
		}
		return view;
	}
	
   	/**
   	 * 判断是够可以拖动
   	 * @return 可以拖动返回false，不可以拖动返回true
   	 */
	private boolean cantDrag(int position, int noSwapCount) {
	    // With type 101 and noSwapCount 2, positions 0, 1 and 2 are locked and 3 onward can be
	    // dragged; for any type other than 101 to 103 nothing is locked.
	    return ((manageDataType == 101
	            || manageDataType == 102 
	            || manageDataType == 103)
	            && position <= noSwapCount);
	    
	}
	
	/**
	 * Moves the item by inserting it at the target and then removing the original. For [A, B, C,
	 * D], exchange(0, 2) inserts A at 3, giving [A, B, C, A, D], then removes index 0, leaving [B,
	 * C, A, D]. exchange(3, 1) inserts D at 1, which shifts the original to 4, and removing index
	 * 4 leaves [A, D, B, C]. InterestConfig.isEdited records that the order changed.
	 */
	public void exchange(int startPosition, int endPosition) {
		holdPosition = endPosition;
		Subscription startItem = getItem(startPosition);
		Log.d(TAG, "startPostion=" + startPosition + ";endPosition="  + endPosition);
		if (startPosition < endPosition) {
			mTagModelList.add(endPosition + 1, startItem);
			mTagModelList.remove(startPosition);
		} else {
			mTagModelList.add(endPosition, startItem);
			mTagModelList.remove(startPosition + 1);
		}
		isChanged = true;
		InterestConfig.isEdited = true;
		notifyDataSetChanged();

	}

	public List<Subscription> getChannnelLst() {
		return mTagModelList;
	}

	/**
	 * First step of removal: this only hides the cell, and remove must follow to delete the item.
	 */
	public void RemoveAt(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// Deletes the index recorded by RemoveAt, so RemoveAt must be called first; afterwards no
		// removal is pending.
		mTagModelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}
	
	public void setListDate(List<Subscription> list) {
		// Replaces the backing list without a refresh, so notifyDataSetChanged must follow.
		mTagModelList = list;
	}
	
	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}
	
	public void setShowDropItem(boolean show){
		isItemShow = show;
	}
	
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
	
	public boolean getEditable() {
		return this.isEditable;
	}
	
	public void setLongClick(boolean isLongClick) {
		this.isLongClick = isLongClick;
	}
	
	public boolean getLongClick() {
		return this.isLongClick;
	}
	
    public  class DelItemClickListender implements View.OnClickListener {
        private int mItemPos ;
        public DelItemClickListender(int position) {
            mItemPos = position;
        }
        
        @Override
        public void onClick(View v) {
            // Message 5 carries the bound position in arg1 for the handler to act on.
            Message message = Message.obtain();
            message.arg1 = mItemPos;
            message.what = 5;
            InterestConfig.mHandler.sendMessage(message);
        }
    }
 
    public  class NameEditClickListender implements View.OnClickListener {
        private String name;
        
        public NameEditClickListender(String name) {
            this.name = name;
        }
        
        @Override
        public void onClick(View v) {
            // Message 16 carries the tag name in obj for the handler to act on.
            Message message = Message.obtain();
            message.obj = name;
            message.what = 16;
            InterestConfig.mHandler.sendMessage(message);
        }
    }

}
