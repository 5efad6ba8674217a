/*
 * Shows the user's contribution stats. onCreateView binds the text views, shows any model cached
 * in the local database, then starts HttpTask to fetch fresh numbers. HttpTask runs the request
 * off the main thread; back on it, a zero result code goes to success, which stores the model and
 * redraws through setData, and any other code goes to fail. myContributeModel is the one model
 * setData reads, filled by both the database path and the network path.
 */
package viva.ch.fragment.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.activity.TabHome;
import viva.ch.db.ContributeDAO;
import viva.ch.db.DAOFactory;
import viva.ch.db.SqlLiteUtil;
import viva.ch.meta.me.MyContributeModel;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;

public class ContributeFragment extends Fragment {

    private TextView readCount;
    private TextView readContr;
    private TextView collectCount;
    private TextView collectContr;
    private TextView shareCount;
    private TextView shareContr;
    private TextView commentCount;
    private TextView commentContr;
    private TextView heatCount;
    private TextView heatContr;
    private TextView todayContr;
    private TextView totelContr;

    /**
     * Model currently shown; set by getDataFromDB or success and read by setData.
     */
    private MyContributeModel myContributeModel;
    private View layout;
    private ContributeDAO cDAO;

    public static ContributeFragment newInstance() {
        return new ContributeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hidden when the view is built and shown again in onDestroyView.
        TabHome.hide();
        layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_contribute, null);
        // The title button belongs to the host activity's layout, which must contain me_title.
        Button button = (Button) getActivity().findViewById(R.id.me_title);
        button.setBackgroundResource(R.drawable.my_activity_left_btn);
        button.setText("贡献热度记录");
        button.setVisibility(View.VISIBLE);
        // Must run after the layout is inflated, since it looks views up in it, and before any
        // setData call.
        init();

        SqlLiteUtil.instance();
        cDAO = DAOFactory.getContributeDAO();
        getDataFromDB();
        // HttpTask ignores its parameters; the array only fills the varargs call. Cached numbers
        // are drawn first, so they stay on screen while the request runs.
        AppUtil.startTask(new HttpTask(), new String[]{""});
        return layout;
    }

    private void getDataFromDB() {
        // After detach getActivity() returns null, and the DAO needs a context, so nothing is
        // read.
        if (getActivity() == null) {
            return;
        }
        myContributeModel = cDAO.getContributeModel(getActivity());
        // With no cached row nothing is drawn, and the views keep their layout defaults until a
        // request succeeds.
        if (null != myContributeModel) {
            setData();
        }
    }

    @Override
    public void onDestroyView() {
        TabHome.show();
        super.onDestroyView();
    }

    private void init() {
        readCount = (TextView) layout.findViewById(R.id.me_today_contribute_read_prompt_tv);
        readContr = (TextView) layout.findViewById(R.id.me_today_contribute_read_count_tv);
        collectCount = (TextView) layout.findViewById(R.id.me_today_contribute_collect_prompt_tv);
        collectContr = (TextView) layout.findViewById(R.id.me_today_contribute_collect_count_tv);
        shareCount = (TextView) layout.findViewById(R.id.me_today_contribute_share_prompt_tv);
        shareContr = (TextView) layout.findViewById(R.id.me_today_contribute_share_count_tv);
        commentCount = (TextView) layout.findViewById(R.id.me_today_contribute_comment_prompt_tv);
        commentContr = (TextView) layout.findViewById(R.id.me_today_contribute_comment_count_tv);
        heatCount = (TextView) layout.findViewById(R.id.me_today_contribute_heat_prompt_tv);
        heatContr = (TextView) layout.findViewById(R.id.me_today_contribute_heat_count_tv);
        todayContr = (TextView) layout.findViewById(R.id.me_today_contribute_count_tv);
        totelContr = (TextView) layout.findViewById(R.id.me_contribute_tote_tv);
    }

    public void success(Result<MyContributeModel> rs) {
        // The model is kept even when detached; the database write and redraw below need the
        // activity and are skipped then.
        myContributeModel = rs.getData();

        if (getActivity() == null) {
            return;
        }
        // A missing cached row means insert, otherwise the row is updated, so the first fetch adds
        // and later fetches overwrite.
        MyContributeModel oldModel = cDAO.getContributeModel(getActivity());
        if (oldModel == null) {
            cDAO.addContribute(myContributeModel, getActivity());
        } else {
            cDAO.updataContribute(myContributeModel, getActivity());
        }
        setData();
    }

    private void setData() {
        // Each pair puts a count in the prompt view and the gain, with a plus sign, in the other
        // view. For example, a read count of 5 and a gain of 10 show as "阅读 5 篇" and "+10".
        readCount.setText("阅读 " + myContributeModel.getReadCount() + " 篇");
        readCount.invalidate();
        readContr.setText("+" + myContributeModel.getReadContr());
        readContr.invalidate();
        collectContr.setText("+" + myContributeModel.getCollectContr());
        collectCount.setText("收藏 " + myContributeModel.getCollectCount() + " 篇");
        shareContr.setText("+" + myContributeModel.getShareContr());
        shareCount.setText("分享 " + myContributeModel.getShareCount() + " 篇");
        commentContr.setText("+" + myContributeModel.getCommentContr());
        commentCount.setText("评论 " + myContributeModel.getCommentCount() + " 条");
        heatContr.setText("+" + myContributeModel.getHeatContr());
        heatCount.setText("加热 " + myContributeModel.getHeatCount() + " 篇");
        todayContr.setText("+" + myContributeModel.getTodayContr());
        // Concatenation turns the total into a String, so setText shows it as text rather than
        // reading a numeric value as a resource id.
        totelContr.setText(myContributeModel.getTotelContr() + "");
    }

    /**
     * Left empty, so a failed request changes nothing and any cached values stay on screen.
     */
    public void fail(Result<MyContributeModel> rs) {

    }

    /**
     * An inner, non-static class, so onPostExecute can call this fragment's success and fail.
     */
    class HttpTask extends AsyncTask<String, Void, Result<MyContributeModel>> {

        @Override
        protected Result<MyContributeModel> doInBackground(String... params) {
            return new HttpHelper().getMyContribute();
        }

        @Override
        protected void onPostExecute(Result<MyContributeModel> rs) {
            // onPostExecute runs on the main thread, so views can be updated here; only code 0
            // counts as success.
            if (rs.getCode() != 0) {
                fail(rs);
                return;
            }
            success(rs);
        }
    }
}
