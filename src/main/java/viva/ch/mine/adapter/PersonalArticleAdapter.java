/*
 * Feeds a personal list of topic blocks and topic items into an Android list view. For each row,
 * getItemViewType maps the item's runtime class and template number to a recyclable view type.
 * getView then asks a GetViewTypeUtil, built in the constructor, to supply the matching template
 * view, and attaches click, long-click and collect listeners chosen by the same template number.
 * Clicks open the item through TopicItemClickUtil and mark it read, while collect taps flip the
 * item's collected state, keep the uncollect table in step and redraw the list. Both kinds of tap
 * report to the OnCollectStateChangeLitener when one is present.
 */
package viva.ch.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import viva.ch.adapter.ViewTypeGenerator;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicItem;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;
import viva.ch.util.GetViewTypeUtil;
import viva.ch.util.SharedPreferencesUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.Template103View;
import viva.ch.widget.Template119View;
import viva.ch.widget.Template147View;
import viva.ch.widget.Template160View;

/**
 * Adapter holding one list reference; getCount and getItem treat a null list as empty, but
 * getItemViewType and getView index it directly and so need a non-null list.
 */
public class PersonalArticleAdapter extends BaseAdapter {

    private Context mContext;
	private ViewTypeGenerator viewTypeGenerator;
	private GetViewTypeUtil viewTypeUtil;
	private List<TopicBlock> mList;
	private OnCollectStateChangeLitener mCollectListener;
	/**
	 * Topic info id handed to GetViewTypeUtil and to every TopicItemClickUtil.onFocusClick call;
	 * nothing in the adapter reassigns it, so it stays "0".
	 */
	private String mTopicInfoId = "0";
	/**
	 * Login id turned into a string once, when the adapter is built, and used in the
	 * SharedPreferences keys written on template 151 clicks; a later login change does not reach
	 * an existing adapter.
	 */
	private String userId = "" + Login.getLoginId(VivaApplication.getAppContext());
	
    /**
     * The same list is handed to GetViewTypeUtil, which builds the row views in getView.
     */
    public PersonalArticleAdapter(Context context, List<TopicBlock> list) {
    	mContext = context;
        mList = list;
		viewTypeUtil = new GetViewTypeUtil(context, list, mTopicInfoId, false);
    }

    @Override
    public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Android requires every value from getItemViewType to lie between zero and this count
		// minus one, so new templates mapped through reGenViewType must stay inside that range.
		return 60;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Created lazily on the first call and reused for every later row.
		if (this.viewTypeGenerator == null) {
			this.viewTypeGenerator = new ViewTypeGenerator();
		}
		final Object item = this.mList.get(position);
		// unknown templates fall back to the default view type
		int viewType = super.getItemViewType(position);
		
		// Dispatch is by the item's runtime class: blocks, single items and String arrays each
		// have their own template table, and any other object keeps the default type.
		if (item instanceof TopicBlock) {
			int template = ((TopicBlock) (item)).getTemplate();
			// For example a block with template 208 takes reGenViewType(208), while a block with
			// template 300 matches no branch and keeps the default type.
			if (template == 101) {
			    viewType = viewTypeGenerator.reGenViewType(101);
			} else {
			    if (template == 151) {
					viewType = viewTypeGenerator.reGenViewType(151);
				} else {
                    if (template == 201) {
                        viewType = viewTypeGenerator.reGenViewType(201);
                    } else {
                        if (template == 208) {
                            viewType = viewTypeGenerator.reGenViewType(208);
                        } else {
                            if (template == 20000) {
                                viewType = viewTypeGenerator.reGenViewType(20000);
                            } else {
                                if (template == 20003) {
                                    viewType = viewTypeGenerator.reGenViewType(20003);
                                } else {
                                    if (template == 20005) {
                                        viewType = viewTypeGenerator.reGenViewType(20005);
                                    } else {
                                        switch (template) {
                                        case 216:
                                            viewType = viewTypeGenerator.reGenViewType(216);
                                            break;
                                        case 217:
                                            viewType = viewTypeGenerator.reGenViewType(217);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
				}
			}
		} else if (item instanceof TopicItem) {

			int template = ((TopicItem) (item)).getTemplate();
			// Each listed template is passed straight to reGenViewType; a template missing from
			// this switch keeps the default view type.
			switch (template) {
			case 102:
				viewType = viewTypeGenerator.reGenViewType(102);
				break;
			case 115:
				viewType = viewTypeGenerator.reGenViewType(115);
				break;
			case 116:
				viewType = viewTypeGenerator.reGenViewType(116);
				break;
			case 117:
				viewType = viewTypeGenerator.reGenViewType(117);
				break;
			case 103:
				viewType = viewTypeGenerator.reGenViewType(103);
				break;
			case 104:
                viewType = viewTypeGenerator.reGenViewType(104);
                break;
			case 106:
				viewType = viewTypeGenerator.reGenViewType(106);
				break;
			case 136:
				viewType = viewTypeGenerator.reGenViewType(136);
				break;
        	case 141:
				viewType = viewTypeGenerator.reGenViewType(141);
        	    break;
			case 119:
				viewType = viewTypeGenerator.reGenViewType(119);
				break;
			case 120:
				viewType = viewTypeGenerator.reGenViewType(120);
				break;
			case 121:
				viewType = viewTypeGenerator.reGenViewType(121);
				break;
			case 122:
				viewType = viewTypeGenerator.reGenViewType(122);
				break;
			case 205:
				viewType = viewTypeGenerator.reGenViewType(205);
				break;	
			case 147:
				viewType = viewTypeGenerator.reGenViewType(147);
				break;
			case 148:
				viewType = viewTypeGenerator.reGenViewType(148);
				break;
			case 149:
				viewType = viewTypeGenerator.reGenViewType(149);
				break;
			case 154:
				viewType = viewTypeGenerator.reGenViewType(154);
				break;
			case 152:
				viewType = viewTypeGenerator.reGenViewType(152);
				break;
			case 153:
				viewType = viewTypeGenerator.reGenViewType(153);
				break;	
			case 143:
				viewType = viewTypeGenerator.reGenViewType(143);
				break;	
			case 144:
				viewType = viewTypeGenerator.reGenViewType(144);
				break;	
			case 145:
				viewType = viewTypeGenerator.reGenViewType(145);
				break;
			case 146:
				viewType = viewTypeGenerator.reGenViewType(146);
				break;
            case 206:
                viewType = viewTypeGenerator.reGenViewType(206);
                break;
            case 207:
                viewType = viewTypeGenerator.reGenViewType(207);
                break;
            case 203:
                viewType = viewTypeGenerator.reGenViewType(203);
                break;
            case 204:
                viewType = viewTypeGenerator.reGenViewType(204);
                break;
            case 209:
                viewType = viewTypeGenerator.reGenViewType(209);
                break;
            case 210:
                viewType = viewTypeGenerator.reGenViewType(210);
                break;
            case 211:
                viewType = viewTypeGenerator.reGenViewType(211);
                break;
            case 212:
                viewType = viewTypeGenerator.reGenViewType(212);
                break;
            case 213:
                viewType = viewTypeGenerator.reGenViewType(213);
                break;
            case 214:
                viewType = viewTypeGenerator.reGenViewType(214);
                break;
			case 218:
				viewType = viewTypeGenerator.reGenViewType(218);
				break;
			case 219:
				viewType = viewTypeGenerator.reGenViewType(219);
				break;
			case 220:
				viewType = viewTypeGenerator.reGenViewType(220);
				break;
			case 221:
			    viewType = viewTypeGenerator.reGenViewType(221);
			    break;
			case 222:
			    viewType = viewTypeGenerator.reGenViewType(222);
			    break;
            case 160:
                viewType = viewTypeGenerator.reGenViewType(160);
                break;
			case 10001:
				viewType = viewTypeGenerator.reGenViewType(10001);
				break;
			case 10002:
				viewType = viewTypeGenerator.reGenViewType(10002);
				break;
			case 10003:
				viewType = viewTypeGenerator.reGenViewType(10003);
				break;
			case 20001:
				viewType = viewTypeGenerator.reGenViewType(20001);
				break;
			case 20002:
				viewType = viewTypeGenerator.reGenViewType(20002);
				break;
			}
		} 
		else if (item instanceof String []){
            // A String array row has no template of its own and always maps to the type for 107.
            viewType = viewTypeGenerator.reGenViewType(107);
		}
		return viewType;
	}
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
       	Object listItem = mList.get(position);
       	// A null entry gets a fresh empty View, and convertView is not reused for it.
       	if(listItem == null) {
            return new View(mContext);
        }
		if (listItem instanceof TopicBlock) {
				TopicBlock topicBlock = (TopicBlock) listItem;
				// The block's own template picks the view; only the block's first topic item is
				// used as the click target below.
				v = viewTypeUtil.getView(convertView, listItem, ((TopicBlock) listItem).getTemplate(), position , mContext);
				TopicItem topicItem = null;
				switch (((TopicBlock) listItem).getTemplate()) {
				case 151:
					// A block with no topic items gets no click listener, so tapping that row does
					// nothing.
					if(topicBlock != null && topicBlock.getTopicItems().size()>0){
						topicItem = topicBlock.getTopicItems().get(0);
						v.setOnClickListener(getOnClickListener(topicItem, position));
					}
					break; 
				case 208:
					// Template 208 rows also get the long-click listener, which 151 rows do not.
					if(topicBlock != null && topicBlock.getTopicItems().size()>0){
						topicItem = topicBlock.getTopicItems().get(0);
						v.setOnClickListener(getOnClickListener(topicItem, position));
						v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					}
					break; 
				default:
					break;
				}
		}else if (listItem instanceof TopicItem) {
				final TopicItem topicItem = (TopicItem) listItem;
				v = viewTypeUtil.getView(convertView, listItem, ((TopicItem) listItem).getTemplate(), position , mContext);
				// Any template not listed in this switch gets no listeners at all.
				switch (((TopicItem) listItem).getTemplate()) {
				case 102:
				case 104:
				case 205:
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
				case 160:
				case 116:
					// The collect button is wired only when GetViewTypeUtil returned this widget
					// class; for example a 116 row backed by another view still gets click and
					// long-click, but no collect handling.
					if (v instanceof Template160View) {
						final Template160View t160 = (Template160View)v;
						t160.setCollectClickListener(getCollectListener(topicItem, position));
					}
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
				case 115:
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
				case 103:
				case 204:
					if (v instanceof Template103View) {
						final Template103View t103 = (Template103View)v;
						t103.setCollectListener(getCollectListener(topicItem, position));
					}
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
				case 119:
				    if (v instanceof Template119View) {
						final Template119View t119 = (Template119View)v;
						t119.setCollectionOnClickLisenter(getCollectListener(topicItem, position));
					}
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
				case 147:
					if (v instanceof Template147View) {
						final Template147View t147 =	(Template147View)v;
						t147.setCollectOnClickListener(getCollectListener(topicItem, position));
					}
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
				case 149:
				case 203:
				case 136:
				case 141:
					// these cards report a click ping-back before opening the item
					View.OnClickListener onClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// After the ping-back the item opens as in getOnClickListener, but
							// without the template 151 preference updates, and these rows get no
							// long-click listener.
							PingBackUtil.JsonToString(new PingBackBean("011070015","","01163","01121"), mContext);
							TopicItemClickUtil.onFocusClick(topicItem, mContext, position,false,mTopicInfoId);
							topicItem.setIsread(true);
							if(mCollectListener!=null){
								mCollectListener.onColectClick(topicItem, false);
							}
						}
					};
					v.setOnClickListener(onClickListener);
					break;
				case 120:
				case 148:
				case 153:
				case 154:
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;	
				case 202:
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
					v.setOnClickListener(getOnClickListener(topicItem, position));
					v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
					break;
                case 106:
                    v.setOnClickListener(getOnClickListener(topicItem, position));
                    v.setOnLongClickListener(getOnItemLongClickListener(topicItem, position));
                    break;
				}
			
		}
		else{
            if(listItem instanceof String []){
            	// String array rows pass -1 as the template because they carry no template number.
            	v = viewTypeUtil.getView(convertView, listItem, -1, position , mContext);
            }
		}
		
		// A null view from GetViewTypeUtil becomes a blank View, so the list never receives null.
		if(v==null){
            return new View(mContext);
        }
		
		return v;
    }
	
	/**
	 * Builds the plain tap handler used by most rows; the item and position are captured per row
	 * at bind time.
	 */
	private View.OnClickListener getOnClickListener(final TopicItem topicItem, final int position){
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For template 151 the item's current count is stored as the seen update count
				// under the user id and item id, and the not-read count for its block id is reset
				// to 0, before the item is opened.
				if (topicItem.getTemplate() == 151) {
					SharedPreferencesUtil.setUpdateCount(mContext, userId, String.valueOf(topicItem.getId()), topicItem.getCount());
					SharedPreferencesUtil.setChangDuHaoNotReadCount(mContext, userId, String.valueOf(topicItem.getBlockid()), 0);
				}
				// The item is opened first, then marked read, then the listener is told with
				// isCollect false so it can tell a plain open from a collect tap.
				TopicItemClickUtil.onFocusClick(topicItem, mContext, position,false,mTopicInfoId);
				if (topicItem != null) {
					topicItem.setIsread(true);
					if(mCollectListener != null){
						mCollectListener.onColectClick(topicItem, false);
					}
				}
			}
		};
		return onClickListener;
	}
	
	/**
	 * Returns false, so the long press is not consumed and the view's default long-press handling
	 * still runs; the item and position are not used.
	 */
	private View.OnLongClickListener getOnItemLongClickListener(final TopicItem topicItem, final int position){
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		};
		return onLongClickListener;
	}
	
	/**
	 * Builds the handler for collect buttons inside template views.
	 */
	private View.OnClickListener getCollectListener(final TopicItem topicItem, final int position){
		View.OnClickListener collectClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener the item is left unchanged, but the list is still redrawn
				// below.
				if (mCollectListener != null) {
					// Uncollecting records the item URL, passed as all three arguments, in the
					// uncollect table; collecting deletes that URL's record only when
					// selectUnCollect reports that one exists.
					if (topicItem.isCollect()) {
						topicItem.setCollect(false);
						topicItem.setIsFollowed(0);
						DAOFactory.getUnCollectDAO().addUnCollect(
								topicItem.getUrl(), topicItem.getUrl(),
								topicItem.getUrl());
					} else {
						topicItem.setCollect(true);
						topicItem.setIsFollowed(1);
						boolean deleteAction = DAOFactory.getUnCollectDAO()
								.selectUnCollect(topicItem.getUrl());

						if (deleteAction) {
							DAOFactory.getUnCollectDAO().deleteUnCollect(
									topicItem.getUrl());
						}
					}
					// By now the item already holds its new collected state, and true marks this
					// call as coming from a collect tap.
					mCollectListener.onColectClick(topicItem, true);
				}
				// Redraws the visible rows so collect icons show the changed flag.
				notifyDataSetChanged();
			}
		};
		return collectClickListener;
	}

	
    /**
     * Callback for item taps; the boolean tells which handler fired, true from collect buttons and
     * false from opening an item, not whether the item is now collected.
     */
    public interface OnCollectStateChangeLitener{
    	public void onColectClick(TopicItem topicItem,boolean isCollect);
    }

}
