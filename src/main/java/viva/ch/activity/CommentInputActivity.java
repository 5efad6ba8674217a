/*
 * Shows a text box with a live "count / 200" label, a clear button, a cancel button that finishes
 * the activity, and a commit button. Commit runs HttpTask in the background, which calls
 * HttpHelper.commitComment with the arguments shown and then toasts the server message, or "commit
 * fail" when no result comes back.
 */
package viva.ch.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

public class CommentInputActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher  {
    
    /**
     * Used only in the label text. Nothing in this class limits how much can be typed.
     */
    private static final int MAX_TEXT_LENGTH = 200;
    
    private EditText mWordsEdit;
    
    private TextView mWordsLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_input_main);

		mWordsLabel = ((TextView) findViewById(R.id.words_label));
		mWordsLabel.setText("0" + " / " + MAX_TEXT_LENGTH);
		
		mWordsEdit = (EditText) findViewById(R.id.words_edit);
		// 添加监听输入
		mWordsEdit.addTextChangedListener(this);
		// 设置事件监听
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
	}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancel:
            // 返回按钮
            finish();
            break;
        case R.id.clear:
            mWordsEdit.setText("");
            break;
        case R.id.commit:
            commit();
            break;
        }
    }
    
    private void commit() {
    	AppUtil.startTask(new HttpTask());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recounts on every change, so typing five characters shows "5 / 200", and clear brings it
        // back to "0 / 200".
        mWordsLabel.setText(s.length() + " / " + MAX_TEXT_LENGTH);
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        
        
    }
    
    class HttpTask extends AsyncTask<Void, Void, Result<String>> {

		@Override
		protected Result<String> doInBackground(Void... params) {
			return new HttpHelper().commitComment("20", "1", "tester", "good", "", "", "", "", 1, null, 0, "", "", "");
		}

		@Override
		protected void onPostExecute(Result<String> result) {
			// A null result from HttpHelper is reported with a fixed text instead of a server
			// message.
			if (result != null) {
				ToastUtils.instance().showTextToast(result.getMsg());
			} else {
				ToastUtils.instance().showTextToast("commit fail");
			}
		}
    }
}
