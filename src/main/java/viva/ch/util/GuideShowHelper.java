/*
 * Shows a sequence of guide pages in a full-screen, non-cancelable dialog. Callers queue pages
 * with addPage, optionally building their views with inflate, and then call show. show creates the
 * dialog and its RelativeLayout root and displays the first queued page. Each click on the root
 * either takes the next page off the queue or closes the dialog, depending on the current page's
 * clickToDoNext flag, and pages are removed from the queue as they are shown.
 */
package viva.ch.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.LinkedList;

import viva.ch.R;

/**
 * 用来显示引导页
 */
public class GuideShowHelper {

    private Dialog guideDialog;
    private RelativeLayout layout;
    private Context context;
    /**
     * FIFO queue; startGuide takes pages from the head in the order addPage added them.
     */
    private LinkedList<TipPage> tipPages = new LinkedList<>();


    /**
     * @param context 这个context应该是个Activity
     */
    public GuideShowHelper(Context context) {
        this.context = context;
    }

    /**
     * 显示引导页对话框并开始展示第一页
     */
    public void show() {
        guideDialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_DialogWhenLarge_NoActionBar);
        guideDialog.setCancelable(false);
        guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.day_label_guide_background)));
        layout = new RelativeLayout(context);
        guideDialog.setContentView(layout);
        guideDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        guideDialog.show();
        // Must come after setContentView, because startGuide adds views to layout.
        startGuide();
    }

    /**
     * 一页一页显示引导页
     */
    private void startGuide() {
        // At least one page must be queued: poll returns null on an empty queue, and the next
        // lines dereference the page.
        final TipPage currentTipPage = tipPages.poll();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The previous page's view is not removed, so each new page is stacked on top of the
        // earlier ones in the same layout.
        layout.addView(currentTipPage.tipData.tipView, layoutParams);

        // Replaces the previous page's listener, so only the current page decides what a click
        // does. A page added with clickToDoNext false closes the guide on a click.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTipPage != null && currentTipPage.clickToDoNext) {
                    if (tipPages.isEmpty()) {
                        dismiss();
                    } else {
                        startGuide();
                    }
                } else if (currentTipPage != null) {
                    dismiss();
                }
            }
        });

    }

    /**
     * 真正显示对象的类
     */
    public static class TipData {
        private View tipView;

        public TipData(View tipView) {
            this.tipView = tipView;
        }
    }

    /**
     * 关闭引导页
     */
    private void dismiss() {
        // Nulling the field makes repeated calls do nothing.
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    /**
     * 添加页面
     */
    public void addPage(boolean clickToDoNext, TipData tipData) {
        tipPages.add(new TipPage(clickToDoNext, tipData));
    }


    public View inflate(int layoutResId) {

        // layout is used as the parent only for layout params, without attaching the view. Before
        // show the layout is still null, so the inflated root's layout attributes are ignored.
        return LayoutInflater.from(context).inflate(layoutResId, layout, false);
    }

    private class TipPage {
        /**
         * When false, a click on this page closes the guide even if more pages are queued.
         */
        private boolean clickToDoNext;
        private TipData tipData;

        public TipPage(boolean clickToDoNext, TipData tipData) {
            this.clickToDoNext = clickToDoNext;
            this.tipData = tipData;
        }
    }
}
