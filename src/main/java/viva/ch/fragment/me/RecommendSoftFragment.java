/*
 * Shows the software recommendation layout and handles its back button. A back click calls
 * AppUtil.back with the fragment manager and finishes the host activity when that call returns
 * true.
 */
package viva.ch.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;
import viva.ch.util.AppUtil;

/**
 * 精品软件推荐页（与 GoodSoftRecommendActivity 同一布局），返回键退回上一页.
 */
public class RecommendSoftFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_goodsoft, container, false);
        view.findViewById(R.id.goodsoft_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The && short-circuit means AppUtil.back runs only for the back button; all other clicks
        // are ignored.
        if (v.getId() == R.id.goodsoft_back && AppUtil.back(getFragmentManager())) {
            getActivity().finish();
        }
    }
}
