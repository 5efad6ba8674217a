/*
 * Binds a CalendarBean into a calendar card: a cover image, the day, the year and month, a lunar
 * text, the author and a description. All the text is drawn in one typeface loaded from the app's
 * assets. The date and lunar strings are split on '-' and '#', and each part is written only when
 * the split gives the expected count. When a value is malformed, the affected view keeps its
 * previous text. Only the three-argument getData does anything.
 */
package viva.ch.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.bean.CalendarBean;
import viva.ch.glideutil.GlideUtil;
import viva.ch.interface_viva.TopicFragmentData;
import viva.ch.util.ViewHolderUtils;

public class TemplateCalendarView extends RelativeLayout implements
        TopicFragmentData {

    private Context mContext;
    private ImageView coverIV;
    private TextView dayTV;
    private TextView yearAndMonthTV;
    private TextView autorTV;
    private TextView des;
    private TextView lunar;
    /**
     * Created from the font asset on each inflation and shared by the five text views.
     */
    private Typeface tf;

    public TemplateCalendarView(Context context) {
        super(context);
        mContext = context;
    }

    public TemplateCalendarView(Context context, AttributeSet arrts) {
        super(context, arrts);
        mContext = context;
    }

    public TemplateCalendarView(Context context, AttributeSet arrts, int themeId) {
        super(context, arrts, themeId);
        mContext = context;
    }

    void loadTemplateCalendarViewId() {
        // Typeface.createFromAsset reads the font file from the APK's assets while onFinishInflate
        // runs.
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
        coverIV = (ImageView) ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_cover);
        dayTV = (TextView) ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_day);
        dayTV.setTypeface(tf);
        yearAndMonthTV = (TextView) ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_year_and_month);
        yearAndMonthTV.setTypeface(tf);
        autorTV = (TextView) ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_autor);
        autorTV.setTypeface(tf);
        des = (TextView) ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_des);
        des.setTypeface(tf);
        lunar = (TextView) ViewHolderUtils.getViewHolderView(this, R.id.template_lunar_calendar);
        lunar.setTypeface(tf);
        coverIV = (ImageView) ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_cover);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplateCalendarViewId();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object obj, int size, int year) {
        if (mContext != null && obj != null && obj instanceof CalendarBean) {
            CalendarBean calendarBean = (CalendarBean) obj;
            GlideUtil.loadImage(mContext, calendarBean.coverUrl, 1.0F, 0, coverIV, null);
            // Empty and lone '-' dates are skipped. "A-B-C" shows C as the day and "A.B" as the
            // year and month. A two-part "A-B" sets only the year and month and leaves the day
            // text unchanged.
            if (!calendarBean.date.equals("") && !calendarBean.date.equals("-")) {
                String[] strings = calendarBean.date.split("-");
                if (strings.length == 3) {
                    dayTV.setText(strings[2]);
                }
                if (strings.length >= 2) {
                    yearAndMonthTV.setText(strings[0] + "." + strings[1]);
                }
            }

            // The lunar text is expected as two parts around '#', and only the second is shown:
            // "x#yyyy" shows "yyyy".
            if (!calendarBean.lunar.equals("") && !calendarBean.lunar.equals("#")) {
                String[] strings = calendarBean.lunar.split("#");
                if (strings.length == 2) {
                    lunar.setText(strings[1]);
                    // Longer lunar text gets a smaller size: 4 characters at 13 sp, 5 at 11 and 6
                    // at 9. Any other length keeps whatever size the view already had from an
                    // earlier binding.
                    switch (strings[1].length()) {
                        case 4:
                            lunar.setTextSize(13);
                            break;
                        case 5:
                            lunar.setTextSize(11);
                            break;
                        case 6:
                            lunar.setTextSize(9);
                            break;
                        default:
                            break;
                    }
                }
            }

            // An empty author hides its line. The date, lunar and autor fields must be non-null,
            // because equals is called on each of them.
            if (calendarBean.autor.equals("")) {
                autorTV.setVisibility(GONE);
            } else {
                autorTV.setVisibility(VISIBLE);
                autorTV.setText(calendarBean.autor);
            }
            des.setText(calendarBean.content);
        }
    }

    @Override
    public void getData(Object obj, Bundle bundle, LayoutInflater inflater, String device) {

    }

    @Override
    public void getData(Object obj, ArticleCommentBar mArticleCommentBar, XListView mlistView, int mHeadViewHeights, int clickPosition, boolean isCollectFrag, int count, int index) {

    }
}
