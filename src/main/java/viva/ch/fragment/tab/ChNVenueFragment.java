/*
 * Shows the venue tab as one ListView: up to four header widgets (banner, classification,
 * recommended and nearby) sit above a paged list of halls. setData fetches the first page for the
 * current location, replaces the model, and rebuilds the adapter and headers, or shows the error
 * view when every section is empty or the request fails. upLoadMore fetches later pages and
 * appends their records to the model's hall list, which the adapter shows. model, listviewAdapter
 * and currentPage are shared by both paths, so load-more does nothing until one refresh has
 * succeeded.
 */
package viva.ch.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import viva.ch.R;
import viva.ch.adapter.ChAdapterLVVenue;
import viva.ch.fragment.ChBaseFragment;
import viva.ch.model.ChModelBanner;
import viva.ch.model.ChModelVenue;
import viva.ch.model.ChModelVenueMore;
import viva.ch.util.ChGsonUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.widget.homewidget.ChHomeBanner;
import viva.ch.widget.venuewidget.ChVenueFour;
import viva.ch.widget.venuewidget.ChVenueRVTwo;
import viva.ch.widget.venuewidget.ChVenueThree;

public class ChNVenueFragment extends ChBaseFragment {
    /**
     * Root view kept so the asynchronous callbacks can call show404View and hide404View on it.
     */
    private View mView;
    private ListView listView;
    private RefreshLayout refreshLayout;
    /**
     * Header widgets built by setData. They are kept as fields so the next refresh can remove them
     * before adding new ones.
     */
    private ChHomeBanner topBanner;
    private ChVenueRVTwo classifyPart;
    private ChVenueThree recommendPart;
    private ChVenueFour nearbyVenue;
    /**
     * Page number that the next load-more requests. setData supplies the first page, so this
     * starts at 2, and each successful setData resets it to 2.
     */
    private int currentPage = 2;
    /**
     * Its hall record list is the same list the adapter displays, which lets upLoadMore append to
     * it in place.
     */
    private ChModelVenue model;
    private ChAdapterLVVenue listviewAdapter;

    public ChNVenueFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ch_fragment_venue, container, false);
        mView = view;
        initView(view);
        setData();
        return view;
    }


    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.venue_listview);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.smartLayout);
        // Pull-to-refresh reloads everything through setData, and pull-up loads the next page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                upLoadMore();
            }
        });
        //暂无网络重新刷新
        view.findViewById(R.id.discover_net_error_flush_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
    }

    private void setData() {
        // Starts the refresh indicator. onFinished stops it whether the request succeeds, fails or
        // is cancelled.
        refreshLayout.autoRefresh();
        // The location comes from the static mLatLng on ChHomeFragment and is appended to the
        // query string as it is.
        RequestParams params = new RequestParams(ChUrlHelper.VENUE_URL + "?latlng=" + ChHomeFragment.mLatLng);
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    // Any code other than "0" shows the server message and leaves the current list
                    // untouched. If the body cannot be parsed as JSON, the exception is caught
                    // here and the code below does not run.
                    if (!"0".equals(code)) {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Old headers are removed before new ones are added, so a refresh does not stack
                // duplicates. This happens once any header has been built at least once.
                if (topBanner != null || classifyPart != null || recommendPart != null || nearbyVenue != null) {
                    listView.removeHeaderView(topBanner);
                    listView.removeHeaderView(classifyPart);
                    listView.removeHeaderView(recommendPart);
                    listView.removeHeaderView(nearbyVenue);
                }
                // The whole model is replaced, which drops pages appended by earlier load-mores.
                // For that reason currentPage goes back to 2 along with it.
                model = ChGsonUtil.jsonToBean(result, ChModelVenue.class);
                currentPage = 2;
                //所有列表都为空时显示网络异常view
                if (model.getData().getHallList().getRecords().size() < 1 &&
                        model.getData().getHallTypeList().size() < 1 &&
                        model.getData().getPositionHallList().getRecords().size() < 1 &&
                        model.getData().getTopBanner().getItems().size() < 1 &&
                        model.getData().getTopHallList().getRecords().size() < 1) {
                    show404View(mView);
                } else {
                    hide404View(mView);
                    // A new adapter wraps the model's hall record list directly. upLoadMore adds
                    // to that same list and calls notifyDataSetChanged instead of building another
                    // adapter.
                    listviewAdapter = new ChAdapterLVVenue(getContext(), R.layout.ch_item_lv_venue, model.getData().getHallList().getRecords());
                    listView.setAdapter(listviewAdapter);
                    //banner
                    if (model.getData().getTopBanner().getItems().size() > 0) {
                        List<ChModelBanner> list = new ArrayList<>();
                        for (int i = 0; i < model.getData().getTopBanner().getItems().size(); i++) {
                            ChModelBanner chModelBanner = new ChModelBanner();
                            chModelBanner.setImg(model.getData().getTopBanner().getItems().get(i).getImg());
                            chModelBanner.setFileurl(model.getData().getTopBanner().getItems().get(i).getFileurl());
                            list.add(chModelBanner);
                        }
                        topBanner = new ChHomeBanner(getContext(), model.getData().getTopBanner().getItems(), 3);
                        listView.addHeaderView(topBanner);
                    }
                    //分类
                    if (model.getData().getHallTypeList().size() > 0) {
                        List<ChModelVenue.DataBean.HallTypeListBean> hallTypeList = model.getData().getHallTypeList();
                        classifyPart = new ChVenueRVTwo(getContext(), hallTypeList);
                        listView.addHeaderView(classifyPart);
                    }
                    //推荐
                    if (model.getData().getTopHallList().getRecords().size() > 0) {
                        List<ChModelVenue.DataBean.TopHallListBean.RecordsBeanX> records = model.getData().getTopHallList().getRecords();
                        recommendPart = new ChVenueThree(getContext(), records);
                        listView.addHeaderView(recommendPart);
                    }
                    //附近
                    if (model.getData().getPositionHallList().getRecords().size() > 0) {
                        List<ChModelVenue.DataBean.PositionHallListBean.RecordsBeanXX> listHall = model.getData().getPositionHallList().getRecords();
                        nearbyVenue = new ChVenueFour(getContext(), listHall);
                        listView.addHeaderView(nearbyVenue);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows the error view, whose retry text calls setData again.
                show404View(mView);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                refreshLayout.finishRefresh();
            }
        });
    }

    private void upLoadMore() {
        // Requests page currentPage from the paged venue URL, with the same User-Agent header as
        // the first load.
        RequestParams params = new RequestParams(ChUrlHelper.getVenueMoreUrl(currentPage));
        params.addHeader("User-Agent", ChUrlHelper.getUA());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (!"0".equals(code)) {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }

                    ChModelVenueMore chModelVenueMore = ChGsonUtil.jsonToBean(result, ChModelVenueMore.class);
                    // Records are appended only after setData has built a model and an adapter. A
                    // load-more before that is discarded and leaves currentPage unchanged.
                    if (model == null || listviewAdapter == null) {
                        return;
                    }
                    // currentPage advances only when the page has records, so an empty page leaves
                    // it in place and the next pull asks for the same page again. For example,
                    // after a refresh currentPage is 2; a reply with records appends them and sets
                    // it to 3.
                    if (chModelVenueMore.getData().getRecords().size() > 0) {
                        for (ChModelVenue.DataBean.HallListBean.RecordsBean records : chModelVenueMore.getData().getRecords()) {
                            model.getData().getHallList().getRecords().add(records);
                        }
                        listviewAdapter.notifyDataSetChanged();
                        currentPage++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; the list and currentPage are left as they
                // were.
                Toast.makeText(getContext(), "刷新失败，请检查您的网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops the load-more indicator after success, error or cancel.
                refreshLayout.finishLoadmore();
            }
        });
    }
}
