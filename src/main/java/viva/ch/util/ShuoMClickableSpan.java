/*
 * A clickable span that, when tapped, may log a pingback event keyed by where it was shown and
 * then opens PersonalHomePageActivity for childId.
 */
package viva.ch.util;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import viva.ch.R;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackUtil;

public class ShuoMClickableSpan extends ClickableSpan {
    String text;
    Context context;
    int childId;
    int mFrom = -1;
	int groupPosition;
    
    public ShuoMClickableSpan(String text, Context context,int childId, int groupPosition, int from) {
        super();
        this.text = text;
        this.context = context;
        this.childId = childId;
        this.groupPosition = groupPosition;
        this.mFrom = from;
    }
    @Override
    public void onClick(View widget) {
    	// An mFrom of -1 skips logging; 0 to 11 each pick an event key, and any other value logs
    	// with an empty key.
    	if(mFrom != -1){
			String eventkey = "";
			switch (mFrom) {
			case 0:
				eventkey = "01167";
				break;
			case 1:
				eventkey = "01124";
				break;
			case 2:
				eventkey = "01133";
				break;
			case 3:
				eventkey = "01128";
				break;
			case 4:
				eventkey = "01177";
				break;
			case 5:
				eventkey = "01168";
				break;
			case 6:
				eventkey = "01182";
				break;
			case 7:
				eventkey = "01178";
				break;
			case 8:
				eventkey = "01181";
				break;
			case 9:
				eventkey = "01179";
				break;
			case 10:
				eventkey = "01183";
				break;
			case 11:
				eventkey = "01180";
				break;
			}
			
			PingBackBean entity = new PingBackBean("00050003","",eventkey,"");
			PingBackUtil.JsonToString(entity,context);
		}

        // The home page opens whether or not an event was logged.
        PersonalHomePageActivity.invoke(context, childId, 20);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set and super is not called, so the text gets none of ClickableSpan's
        // default link styling, such as the underline.
        ds.setColor(context.getResources().getColor(R.color.community_ta));
    }

}
