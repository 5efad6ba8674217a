/*
 * Shows a two-pane discover screen: a left menu of subscription sets and a right pane that holds
 * either a flat list of subscriptions or an expandable list of grouped sets. The choice depends on
 * whether a set's children are themselves sets. onCreateView finds the views, fills in mData if it
 * is missing, and hands off to initAdapter, which builds the adapters, picks the visible pane and
 * wires the listeners. The lastSelect field of the menu adapter is state shared by the menu click
 * handler and syncData. Menu taps and group expansions send pingback events.
 */
package viva.ch.fragment.discover;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import viva.ch.R;
import viva.ch.activity.SearchActivity;
import viva.ch.adapter.discover.DiscoverDetailAdapter;
import viva.ch.adapter.discover.DiscoverDetailExpandableAdapter;
import viva.ch.adapter.discover.DiscoverMenuAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;
import viva.ch.meta.search.SearchAdModel;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;

public class DiscoverTotalFragment extends BaseFragment implements
		View.OnClickListener {


	private SearchAdModel searchAdModel;
	private EditText editText;
	/**
	 * Set in onAttach when the host activity implements NodifySubChangeToOfficial; otherwise it
	 * stays null.
	 */
	public NodifySubChangeToOfficial subChangeToOfficial;
	public DiscoverDetailExpandableAdapter detailExpandableAdapter;
	public DiscoverDetailAdapter detailAdapter;
	private ArrayList<SubscriptionSet> mData;
	/**
	 * A boxed Boolean, so it can be null; initAdapter tests it with Boolean.TRUE.equals, which
	 * treats null the same as false.
	 */
	public Boolean isLocationMag; // TRUE when locate to location mag,othrs are false
	private DiscoverMenuAdapter menuAdapter;

	ExpandableListView mDetailExpandableList;
	ListView mMenuList,mDetailList;
	/**
	 * Gates the pingback sent on group expansion; the menu click switch sets it to true only for
	 * the set with id 2.
	 */
	private boolean isExpandReport;
	private TextView user_sub;
	private ImageView discover_no_content;
	private RelativeLayout detail_list_layout;
	
	/**
	 * The values are stored straight into fields rather than an arguments Bundle. An instance
	 * created without this method has mData null, which onCreateView replaces, and isLocationMag
	 * null, which initAdapter treats as false.
	 */
	public static DiscoverTotalFragment newInstance(ArrayList<SubscriptionSet> data,boolean isLocationMag) {
		DiscoverTotalFragment fragment = new DiscoverTotalFragment();
		fragment.mData = data;
		fragment.isLocationMag = isLocationMag;
		return fragment;
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, the ClassCastException is only
			// printed and the field stays null.
			subChangeToOfficial = (NodifySubChangeToOfficial) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_discover_total, null);
		// discover search
		editText = (EditText) rootView.findViewById(R.id.discover_more_search);
		// TYPE_NULL keeps the soft keyboard from appearing for this box; search is opened by the
		// discover_to_search click handled in onClick.
		editText.setInputType(InputType.TYPE_NULL);
		mMenuList = (ListView) rootView.findViewById(R.id.menu_list);
		mDetailList = (ListView) rootView.findViewById(R.id.detail_list);
		mDetailExpandableList = (ExpandableListView) rootView.findViewById(R.id.detail_list_expandable);
		detail_list_layout = (RelativeLayout) rootView.findViewById(R.id.detail_list_layout);
		user_sub = (TextView) rootView.findViewById(R.id.discover_user_sub);
		discover_no_content = (ImageView) rootView.findViewById(R.id.discover_no_content);
		rootView.findViewById(R.id.discover_back).setOnClickListener(this);
		rootView.findViewById(R.id.discover_to_search).setOnClickListener(this);

		// The fallback takes the children of entry 1 of the user's subscription set list, so that
		// list needs at least two entries.
		if(mData == null)
			mData = (ArrayList<SubscriptionSet>) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1).getChildren();
		// init adapter
		initAdapter();
		return rootView;
	}

	private void initAdapter() {
		// Default layout: the menu highlights position 0, and the pane is chosen by whether the
		// first set has id 2.
		if(!Boolean.TRUE.equals(isLocationMag)){
			menuAdapter = new DiscoverMenuAdapter(getActivity(), mData,0 );
			// Example with ids [1, 2, 8]: the flat adapter gets set 1's children, the loop finds
			// id 2 at index 1 for the expandable adapter, and the flat pane is shown. With no id-2
			// set, detailExpandableAdapter stays null.
			if(mData.get(0).getId()!=2){
				detailAdapter = new DiscoverDetailAdapter(getActivity(), (ArrayList<Subscription>)mData.get(0).getChildren(),user_sub,getFragmentManager());
				for(int i = 1; i < mData.size(); i++){
					if(mData.get(i).getId()==2){
						detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), (ArrayList<SubscriptionSet>)mData.get(i).getChildren(),getFragmentManager());
						break;
					}
				}
				detail_list_layout.setVisibility(View.VISIBLE);
				mDetailExpandableList.setVisibility(View.GONE);
			}else{
				// The mirror case: the first set has id 2 and feeds the expandable list, and the
				// first later set with any other id feeds the flat adapter.
				detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), (ArrayList<SubscriptionSet>)mData.get(0).getChildren(),getFragmentManager());
				for(int i = 1; i < mData.size(); i++){
					if(mData.get(i).getId()!=2){
						detailAdapter = new DiscoverDetailAdapter(getActivity(), (ArrayList<Subscription>)mData.get(i).getChildren(),user_sub,getFragmentManager());
						break;
					}
				}
				detail_list_layout.setVisibility(View.GONE);
				mDetailExpandableList.setVisibility(View.VISIBLE);
			}
		}else{
			// Stays 0 when no set has id 2. Example with ids [1, 8, 2]: the loop stops at i = 2,
			// so the menu opens highlighting the third row.
			int location_mag_pos = 0;
			for(int i = 0; i < mData.size(); i++){
				if(mData.get(i).getId()==2){
					detailExpandableAdapter = new DiscoverDetailExpandableAdapter(getActivity(), (ArrayList<SubscriptionSet>)mData.get(i).getChildren(),getFragmentManager());
					location_mag_pos = i;
					break;
				}
			}
			
			menuAdapter = new DiscoverMenuAdapter(getActivity(), mData,location_mag_pos);
			
			for(int i = 0; i < mData.size(); i++){
				if(mData.get(i).getId()!=2){
					detailAdapter = new DiscoverDetailAdapter(getActivity(), (ArrayList<Subscription>)mData.get(i).getChildren(),user_sub,getFragmentManager());
					break;
				}
			}
			mDetailExpandableList.setVisibility(View.VISIBLE);
			// Hidden here, but the initUserSub call at the end of this method shows it again for
			// user types other than 2, 3, 4 and 5.
			user_sub.setVisibility(View.GONE);
			detail_list_layout.setVisibility(View.GONE);
		}
		
		mMenuList.setAdapter(menuAdapter);
		mDetailList.setAdapter(detailAdapter);
		mDetailExpandableList.setAdapter(detailExpandableAdapter);
		// The first group is expanded before the expand listener is attached, so this initial
		// expansion sends no pingback.
		if (mDetailExpandableList.getCount() > 0){
			mDetailExpandableList.expandGroup(0);
		}
		isExpandReport = true;
		mDetailExpandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				if(isExpandReport){
					// The group is reported with extras e44 holding its name and e48 holding its
					// id.
					SubscriptionSet sub = (SubscriptionSet) detailExpandableAdapter.getGroup(groupPosition);
					PingBackBean pingback = new PingBackBean("011020009", "", "01102", "");
					PingBackExtra extra = new PingBackExtra();
					extra.setMap("e44",sub.getName() );
					extra.setMap("e48",sub.getId() + "" );
					pingback.setJsonBeanExtra(extra);
					PingBackUtil.JsonToString(pingback, getActivity());
				}
				
			}
		});
		
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The previous row's highlight is cleared before the tapped row is marked, and
				// lastSelect is updated last; the previous row is found by its index among the
				// visible rows, and is skipped when scrolled off.
				View last = parent.getChildAt(menuAdapter.lastSelect - parent.getFirstVisiblePosition());
				if (last != null) {
					ImageView lastLeft = (ImageView) last.findViewById(R.id.discover_menu_isSelect_left);
					lastLeft.setVisibility(View.GONE);
					TextView lastTitle = (TextView) last.findViewById(R.id.discover_menu_title);
					lastTitle.setSelected(false);
				}

				View current = view;
				ImageView left = (ImageView) current.findViewById(R.id.discover_menu_isSelect_left);
				left.setVisibility(View.VISIBLE);
				TextView title = (TextView) current.findViewById(R.id.discover_menu_title);
				title.setSelected(true);

				menuAdapter.lastSelect = position;
				// Assumes that row positions in the menu adapter match indexes in mData.
				SubscriptionSet mSub = mData.get(position);
				String id = null;
				// A set with no children shows the animated no-content image and hides both detail
				// panes.
				if(mSub.getChildCount()>0){
					discover_no_content.setVisibility(View.GONE);
					// The class of the first child picks the pane: SubscriptionSet children go to
					// the expandable list, and anything else is treated as a list of Subscription.
					if(mSub.getChildren().get(0) instanceof SubscriptionSet){
						detailExpandableAdapter.setData((ArrayList<SubscriptionSet>) mSub.getChildren());
						detailExpandableAdapter.notifyDataSetChanged();
						if (mDetailExpandableList.getCount() > 0){
							mDetailExpandableList.expandGroup(0);
						}
						detail_list_layout.setVisibility(View.GONE);
						mDetailExpandableList.setVisibility(View.VISIBLE);
					}else{
						ArrayList<Subscription> sub = (ArrayList<Subscription>) mSub.getChildren();
						detailAdapter.setData(sub);
						detailAdapter.notifyDataSetChanged();
						detail_list_layout.setVisibility(View.VISIBLE);
						mDetailExpandableList.setVisibility(View.GONE);
						int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
						// These user types never see the subscription counter. For other users it
						// shows only when the first subscription has type 1 or 8, and the counter
						// text is refreshed first.
						if(type == 2||type == 3||type == 5||type == 4){
							user_sub.setVisibility(View.GONE);
						}else {
							if(sub != null){
								int _type = sub.get(0).getType();
								if(_type == 1
										||_type == 8){
									initUserSub();
									user_sub.setVisibility(View.VISIBLE);
								}else{
									user_sub.setVisibility(View.GONE);
								}
							}
						}
					}
				}else{
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
					animation.setFillAfter(false);
					discover_no_content.setVisibility(View.VISIBLE);
					discover_no_content.startAnimation(animation);
					user_sub.setVisibility(View.GONE);
					mDetailExpandableList.setVisibility(View.GONE);
					detail_list_layout.setVisibility(View.GONE);
				}
				
				// This runs after the pane update above, so the automatic expandGroup(0) for this
				// tap is judged by the isExpandReport value left from the previous tap. Ids other
				// than 1, 2 and 8 still send a pingback, with a null event id.
				switch (mSub.getId()) {
				case 1:
					id = "011020002";
					isExpandReport  = false;
					break;
				case 2:
					id = "011020003";
					isExpandReport  = true;
					break;
				case 8:
					id = "011020004";
					isExpandReport  = false;
					break;

				default:
					id = null;
					break;
				}
				PingBackUtil.JsonToString(new PingBackBean(id, "", "01102", ""), getActivity());
				
			}
		});
		// Refreshes the counter once after setup, so it overrides the visibility chosen by the
		// branches above for eligible users.
		initUserSub();
	}
	/**
	 * Counts the user's subscriptions of type 1 or 8 and shows that count against the stored
	 * quota. Example: three matching subscriptions and a quota of 10 give the prefix string
	 * followed by "3/10个". For user types 2, 3, 4 and 5 nothing is changed, so the view keeps its
	 * earlier visibility.
	 */
	public void initUserSub(){
		int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
		if (!(type == 3||type == 2||type == 4||type == 5)) {
			int count = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_sub_count();
			int mSubsCount = 0;
			for (Subscription subscription : VivaApplication.getUser(getActivity()).getmSubScription())  {
				if (subscription.getType() == 1
						|| subscription.getType() == 8){
					mSubsCount++;
				}
			}
			user_sub.setVisibility(View.VISIBLE);
			user_sub.setText(getResources().getString(R.string.sub_you_have_sub) + mSubsCount + "/" + count
					+ "个" );
		}
	}
	/**
	 * Reloads the sets from entry 1 of the user's subscription set list. It refreshes only the
	 * adapter that matches the set at menuAdapter.lastSelect: the expandable one when that set has
	 * id 2, and the flat one otherwise. That index must still be in range in the reloaded list.
	 */
	public void syncData(){
		mData = (ArrayList<SubscriptionSet>) VivaApplication.getUser(getActivity()).getSubscriptionSet().get(1).getChildren();
		if(mData.get(menuAdapter.lastSelect).getId()==2)
			detailExpandableAdapter.syncData((ArrayList<SubscriptionSet>) mData.get(menuAdapter.lastSelect).getChildren());
		else
			detailAdapter.syncData((ArrayList<Subscription>) mData.get(menuAdapter.lastSelect).getChildren());
		user_sub.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_back:
			getActivity().finish();
			break;
		case R.id.discover_to_search:
			// With no searchAdModel the search screen opens with null extras; otherwise it gets
			// the ad text, the id as a string, and the show url.
			if (searchAdModel == null)
				SearchActivity.invoke(getActivity(), null, null, null);
			else
				SearchActivity.invoke(getActivity(), searchAdModel.getAd(),
						String.valueOf(searchAdModel.getId()),
						searchAdModel.getShowurl());
			break;

		default:
			break;
		}

	}


	@Override
	public void onResume() {
		super.onResume();
	}



	/**
	 * An attached activity may implement this; onAttach keeps it in subChangeToOfficial.
	 */
	public interface NodifySubChangeToOfficial {
		public void nodifySubChangeToOfficial();
	}
	
}
