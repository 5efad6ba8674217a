/*
 * Builds a modal progress dialog with the Dialog theme and the dialog_progress layout, showing a
 * message text. An outside touch doesn't close it. The message is held in a static field, so it is
 * shared by every Builder and read only when create runs. The Builder remembers the last dialog it
 * made, so its own dismiss can close and drop it.
 */
package viva.ch.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import viva.ch.R;

public class Dialog_Progress extends Dialog {

    /**
     * Static, so a setMessage on any Builder changes what the next create from any Builder shows.
     */
    private static String content;

    public Dialog_Progress(Context context) {
        super(context);
    }

    public Dialog_Progress(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;

        private Dialog_Progress dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String content) {
            Dialog_Progress.content = content;
            return this;
        }

        public Dialog_Progress create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            dialog = new Dialog_Progress(context, R.style.Dialog);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = inflater.inflate(R.layout.dialog_progress, null);
            dialog.setContentView(view, lp);

            TextView textView = (TextView) dialog.findViewById(R.id.dialog_progressbar_tx);
            // Shows whatever message was set last across all builders; if none was ever set the
            // text is null, which TextView shows as empty.
            textView.setText(Dialog_Progress.content);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * Closes only the dialog this Builder created last and clears the reference, so a second
         * call does nothing.
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
