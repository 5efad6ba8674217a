/*
 * Lists the user's subscriptions, leaving out those of type 2, and lets the user check some of
 * them and unsubscribe. The attached activity must implement
 * InterestListAdapter.OnGridItemClickListener; it receives grid clicks through the adapter and
 * also the close event. The edit button puts the adapter into edit mode, and a second press
 * unsubscribes the items held in mDeleteList and rebuilds the list. The close button cancels edit
 * mode or, outside it, sends a pingback and tells the activity to close. Check changes from the
 * adapter arrive through onCheckedChanged and keep mDeleteList and the edit button's selected
 * state in step.
 */
package viva.ch.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import viva.ch.R;
import viva.ch.adapter.InterestGridAdapter;
import viva.ch.adapter.InterestListAdapter;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

/**
 * 栏目更多兴趣点
 * <p/>
 * use parent activity as  handler
 */
public class InterestFragment extends BaseFragment implements View.OnClickListener,
        InterestGridAdapter.OnItemCheckedChangeListener {


    public static final String TAG = "InterestFragment";
    public static final String KEY_INTEREST_DATA = "intrest_data_key";
    private ListView mListView;
    private InterestListAdapter.OnGridItemClickListener mOnGridItemClickListener;
    /**
     * Subscriptions currently shown; this is replaced by a freshly filtered list after a
     * successful unsubscribe.
     */
    private ArrayList<Subscription> mTagModelList;
    /**
     * Items checked for removal in edit mode; each has issubscribed set to false while it is
     * listed, and back to true when it is unchecked or editing is cancelled.
     */
    private ArrayList<Subscription> mDeleteList;
    private InterestListAdapter mAdapter;
    private LinearLayout mView;
    private TextView editOrder;
    private TextView closePage;
    private TextView count;
    /**
     * Subscription limit of the logged-in user, shown as the right-hand number of the count label.
     */
    private int canOrderCount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        canOrderCount = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_sub_count();
        ArrayList<Subscription> mRawTagModelList = VivaApplication.getUser(getActivity()).getmSubScription();
        ArrayList<Subscription> mHeadAdvertisementModel = new ArrayList<Subscription>();
        // A null list leaves the view empty instead of failing.
        if (mRawTagModelList != null) {
            for (Subscription mTagModel : mRawTagModelList) {
                if (mTagModel.getType() != 2) {
                    mHeadAdvertisementModel.add(mTagModel);
                }
            }
        }
        mTagModelList = mHeadAdvertisementModel;
        mDeleteList = new ArrayList<Subscription>();
        mView = (LinearLayout) inflater.inflate(R.layout.fragment_interest, null);
        editOrder = (TextView) mView.findViewById(R.id.fragment_homepage_order_edit);
        closePage = (TextView) mView.findViewById(R.id.fragment_homepage_order_close);
        editOrder.setOnClickListener(this);
        closePage.setOnClickListener(this);
        mListView = (ListView) mView.findViewById(R.id.fragment_interest_list);
        mAdapter = new InterestListAdapter(getActivity(), mTagModelList, mOnGridItemClickListener, this);
        mListView.setAdapter(mAdapter);
        int userType = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
        count = (TextView) mView.findViewById(R.id.interest_ordercount);
        // The label reads (ordered / limit), for example (3 / 10) when the adapter counts 3
        // ordered items and the user's limit is 10; it is shown only for user type 1.
        count.setText("(" + String.valueOf(mAdapter.OrderCount) + " / " + String.valueOf(canOrderCount) + ")");
        if (userType == 1) {
            count.setVisibility(View.VISIBLE);

        } else {
            count.setVisibility(View.GONE);
        }
        return mView;
    }

    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the activity does not implement the listener, so
        // only such activities can host this fragment.
        mOnGridItemClickListener = (InterestListAdapter.OnGridItemClickListener) activity;
        super.onAttach(activity);
    }
    @Override
    public void onDetach() {
            super.onDetach();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_homepage_order_close:
                onCloseClick();
                break;
            case R.id.fragment_homepage_order_edit:
                logicOnEditClick();
                break;
        }
    }
    private void onCloseClick() {
        // In edit mode, close acts as cancel: it leaves edit mode, restores the button labels,
        // marks every pending item as subscribed again and empties the list without unsubscribing
        // anything.
        if (mAdapter.ismEditAble() == true) {
            mAdapter.setmEditAble(false);
            mAdapter.notifyDataSetChanged();
            editOrder.setText(R.string.homepage_edit);
            editOrder.setSelected(false);
            closePage.setText(R.string.homepage_close);
            for (Subscription mDeleteModel : mDeleteList) {
                mDeleteModel.setIssubscribed(true);
            }
            mDeleteList.clear();
        } else {

            // Outside edit mode, close records a pingback and leaves the closing to the activity.
            PingBackBean bean = new PingBackBean("011080004", "01108", "01108", "01107");
            PingBackUtil.JsonToString(bean, getActivity());
            if (mOnGridItemClickListener != null) {
                mOnGridItemClickListener.onOrderCloseClick();
            }
            onDetach();
        }
    }
    private void logicOnEditClick() {
        if (mAdapter != null) {

            if (mAdapter.ismEditAble() == true) {
                // A second press with nothing checked does nothing, and the adapter stays in edit
                // mode.
                if (mDeleteList.isEmpty()) {
                    return;
                } else {
                    // The list is rebuilt only on a true result; on failure the checked items stay
                    // in mDeleteList and edit mode continues.
                    if (VivaApplication.getUser(getActivity()).unSubscribeList(mDeleteList, getActivity()) == true) {
                        mTagModelList = VivaApplication.getUser(getActivity()).getmSubScription();
                        ArrayList<Subscription> mHeadAdvertisementModel = new ArrayList<Subscription>();
                        if (mTagModelList != null) {
                            for (Subscription mTagModel : mTagModelList) {
                                if (mTagModel.getType() != 2) {
                                    mHeadAdvertisementModel.add(mTagModel);
                                }
                            }
                            mTagModelList = mHeadAdvertisementModel;
                        }
                        // A new adapter is built instead of updating the old one, and it goes
                        // straight back into edit mode so the user can keep deleting; the count
                        // label is refreshed from its OrderCount.
                        mAdapter = new InterestListAdapter(getActivity(), mTagModelList, mOnGridItemClickListener, this);
                        mAdapter.setmEditAble(true);
                        mListView.setAdapter(mAdapter);
                        editOrder.setSelected(false);
                        mDeleteList.clear();
                        count.setText("(" + String.valueOf(mAdapter.OrderCount) + " / " + String.valueOf(canOrderCount) + ")");



                    }
                }
            } else {
                // The first press enters edit mode and turns the buttons into delete and cancel.
                mAdapter.setmEditAble(true);
                editOrder.setText(R.string.homepage_delete);
                closePage.setText(R.string.cancel);

                PingBackBean bean = new PingBackBean("011080001", "01108", "01108", "01108");
                PingBackUtil.JsonToString(bean, getActivity());
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onCheckedChanged(Subscription mTagModel, boolean isChecked) {
        modifyDeleteList(mTagModel, isChecked);
    }

    private void modifyDeleteList(Subscription mTagModel, boolean isChecked) {
        boolean isRemove = false;
        for (Iterator<Subscription> iter = mDeleteList.iterator(); iter.hasNext();) {
            final Subscription mDeleteModel = iter.next();
            // Items match on id and type together, so equal ids with different types count as
            // different items.
            if (mDeleteModel.getId() == mTagModel.getId() && mDeleteModel.getType() == mTagModel.getType()) {
                // Unchecking a listed item makes it subscribed again and removes it from the list.
                if (isChecked == false) {
                    mDeleteModel.setIssubscribed(true);
                    iter.remove();
                } else {
                    mTagModel.setIssubscribed(false);
                    mDeleteList.add(mTagModel);
                }
                isRemove = true;
                break;
            }
        }
        // An item that is not yet listed is added only when it is checked; unchecking an unlisted
        // item changes nothing.
        if (isRemove == false) {
            if (isChecked == true) {
                mTagModel.setIssubscribed(false);
                mDeleteList.add(mTagModel);
            }
        }
        // The edit button is shown selected exactly while some item is waiting for removal.
        if (mDeleteList.isEmpty()) {
            editOrder.setSelected(false);
        } else {
            editOrder.setSelected(true);
        }
    }
}
