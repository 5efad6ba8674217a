/*
 * Shows the contribution screen: onCreateView sets the host activity's shared left header button
 * to the my_activity_left_btn background and contribute title, makes it visible, and inflates
 * fragment_my_contribute without a parent.
 */
package viva.ch.fragment.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import viva.ch.R;
import viva.ch.fragment.BaseFragment;

/**
 * 我的投稿
 */
public class MyContributeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Button left = (Button) getActivity().findViewById(R.id.me_title);
        left.setBackgroundResource(R.drawable.my_activity_left_btn);
        left.setText(R.string.setting_my_contribute_title);
        left.setVisibility(View.VISIBLE);

        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_my_contribute,
                null);
    }

}
