/*
 * Shows a comment options dialog with copy and report entries and the reply entry hidden. Copy
 * puts the comment text on the clipboard and shows a toast; report opens ChReportActivity with a
 * Bundle holding type 2, the comment id and the text. Both entries dismiss the dialog first. The
 * dialog is kept in one static field, so only the most recent one is reachable through it.
 */
package viva.ch.util;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import viva.ch.R;
import viva.ch.activity.ChReportActivity;
import viva.ch.app.VivaApplication;
import viva.ch.application.ChUserInfor;

public class CommentUtil{
	
	/**
	 * One static dialog shared by all calls. A new call replaces the reference, and it is
	 * cleared whenever the dialog is dismissed.
	 */
	private static Dialog mPromptDialog;
	
	public static void doCommentReport(final Context context, final String commentId, final String commentContent, String authorUid){
		mPromptDialog = new Dialog(context, R.style.person_info_dialog);
		// A final local is needed so the dismiss listener can check whether the field still points
		// at this dialog.
		final Dialog dialog = mPromptDialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// This check stops an older dialog's dismissal from clearing the field after a
				// newer call has replaced it.
				if (mPromptDialog == dialog) {
					mPromptDialog = null;
				}
			}
		});
		mPromptDialog.setContentView(R.layout.communitycommentselect);
		WindowManager.LayoutParams attributes = mPromptDialog.getWindow().getAttributes();
		// The width is the configured width minus 10, for example 1080 gives 1070.
		attributes.width = VivaApplication.config.getWidth()-10;
		mPromptDialog.getWindow().setAttributes(attributes);

		TextView replyTextView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentreplyTextView);
		TextView copyTextView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentcopyTextView);
		TextView reportTextView = (TextView) mPromptDialog
				.findViewById(R.id.communitycommentreportTextView);
		replyTextView.setVisibility(View.GONE);

		copyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				// The dialog is already gone at this point, so the toast shows after it closes.
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(commentContent);
				Toast.makeText(context, "复制成功", Toast.LENGTH_LONG).show();
			}
		});
		reportTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argo) {
				if (mPromptDialog != null) {
					mPromptDialog.dismiss();
					mPromptDialog = null;
				}
				Bundle bundle = new Bundle();//type ==2
				bundle.putInt("type", 2);
				bundle.putString("commentId", commentId);
				bundle.putString("commentContent", commentContent);
				ChReportActivity.invoke(context, bundle);
			}
		});
		mPromptDialog.show();
		// own comments can't be reported
		if (authorUid.equals(String.valueOf(ChUserInfor.instance().getData().getUid()))) {
			// authorUid must not be null, because equals is called on it. setClickable(false)
			// holds only because it runs after setOnClickListener, which makes the view clickable
			// again.
			reportTextView.setClickable(false);
			reportTextView.setTextColor(context.getResources().getColor(
					R.color.gray));
		}
	}
}
