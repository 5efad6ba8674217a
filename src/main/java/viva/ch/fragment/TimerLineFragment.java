/*
 * Wraps a CTimeLineSeek inside a fragment and turns each touch on the timeline into an hour number
 * for the registered OnTimeLineSelectListener. The listener is optional, and touches are ignored
 * while none is set.
 */
package viva.ch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import viva.ch.R;
import viva.ch.widget.CTimeLineSeek;

public class TimerLineFragment extends Fragment implements
        CTimeLineSeek.OnTouchingTimeChangedListener {
    public static final String TAG = "TimerLineFragment";
    /**
     * Public so a host can reach the seek view directly; it stays null until onCreateView runs.
     */
    public CTimeLineSeek mSeekView;
    private OnTimeLineSelectListener mSelectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(
                R.layout.fragment_timeline, null);
        mSeekView = (CTimeLineSeek) view
                .findViewById(R.id.fragment_homepage_time_seek);
        mSeekView.setOnTouchingTimeChangedListener(this);
        return view;
    }

    public void setTimeLineListener(OnTimeLineSelectListener listener) {
        this.mSelectListener = listener;
    }

    @Override
    public void onTouchingTimeChanged(String touchTime, int index) {
        if (mSelectListener != null) {
            int nextHour = 0;
            // index 0 映射为 1,index 23 映射为 24,其余取触摸的时间值
            if (0 == index) {
                nextHour = 1;
            } else if (23 == index) {
                nextHour = 24;
            } else {
                // Integer.parseInt throws NumberFormatException if touchTime is not plain integer
                // text, so the seek view must report numeric labels for middle indexes.
                nextHour = Integer.parseInt(touchTime);
            }

            mSelectListener.onCloseTimeLine(nextHour);
        }
    }

    /**
     * Implemented by the host to receive the chosen hour; called once per touch change while set.
     */
    public interface OnTimeLineSelectListener {
        public void onCloseTimeLine(int nextHour);
    }
}
