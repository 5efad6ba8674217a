/*
 * Collects a count chosen from a spinner and a free-text reason, then submits both through
 * HttpHelper.submitAuth. A text watcher keeps a live "length / 200" counter and toggles the submit
 * button's selected state. Tapping submit starts HttpTask: it builds the query on the UI thread,
 * sends it in the background, then shows a toast and closes the screen on success.
 */
package viva.ch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import viva.ch.R;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.widget.ToastUtils;

public class AuthorityActivity extends BaseFragmentActivity implements
		View.OnClickListener, TextWatcher {

	private static final int MAX_TEXT_LENGTH = 200;
	private TextView authority_submit;
	private EditText authority_reason;
	private TextView authority_input_count;
	/**
	 * Static and shared across instances; onCreate resets it to 0, and onTextChanged sets it to
	 * the reason's current length.
	 */
	private static int COUNT = 0;
	private Spinner authority_spinner;
	/**
	 * Spinner labels; the last, non-numeric label is sent as -1 instead of its text.
	 */
	private String[] options = new String[] { "5", "10", "20", "50", "无限制" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		COUNT = 0;
		setContentView(R.layout.activity_authority);
		findViewById(R.id.authority_back).setOnClickListener(this);
		authority_submit = (TextView) findViewById(R.id.authority_submit);
		// Tapping anywhere on the layout opens the spinner's dropdown via performClick.
		findViewById(R.id.authority_layout).setOnClickListener(this);
		authority_input_count = (TextView) findViewById(R.id.authority_input_count);
		authority_input_count.setText("0" + " / " + MAX_TEXT_LENGTH);
		authority_reason = (EditText) findViewById(R.id.authority_reason);
		authority_reason.addTextChangedListener(this);
		authority_submit.setOnClickListener(this);
		// Starts unselected; onTextChanged selects it for any non-empty reason.
		authority_submit.setSelected(false);
		authority_spinner = (Spinner) findViewById(R.id.authority_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.fragment_vote_spinner_text, options);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		authority_spinner.setAdapter(adapter);
	}

	public static void invoke(Context context) {
		context.startActivity(new Intent(context, AuthorityActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.authority_back:
			finish();
			break;
		case R.id.authority_layout:
			authority_spinner.performClick();
			break;
		case R.id.authority_submit:
			// Each tap starts a new HttpTask through AppUtil.startTask.
			AppUtil.startTask(new HttpTask());
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		COUNT = s.length();
		authority_input_count.setText(COUNT + " / " + MAX_TEXT_LENGTH);
		// The toast shows on every change that leaves the length at or above 200, for example at
		// 200 and again at 201.
		if (COUNT >= MAX_TEXT_LENGTH) {
			ToastUtils.instance().showTextToast(this,
					R.string.apply_input_out_of_max);
		}
		if (COUNT > 0)
			authority_submit.setSelected(true);
		else if (COUNT <= 0)
			authority_submit.setSelected(false);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	class HttpTask extends AsyncTask<Void, Void, Result<Void>> {

		/**
		 * Built in onPreExecute and read in doInBackground, so each task holds its own query
		 * string.
		 */
		StringBuilder params;

		@Override
		protected void onPreExecute() {
			params = new StringBuilder();
			// onPreExecute runs on the UI thread, so the spinner and edit text are read here
			// rather than in doInBackground.
			String s = authority_spinner.getSelectedItem().toString();
			if(s.equals("无限制")){
				s = "-1";
			}
			// Example: picking "20" with reason "abc" gives "count=20&reason=abc"; the last option
			// gives "count=-1&reason=abc".
			params.append("count=").append(s)
					.append("&reason=").append(authority_reason.getText().toString());
		}

		@Override
		protected Result<Void> doInBackground(Void... arg) {
			HttpHelper httpHelper = new HttpHelper();
			return httpHelper.submitAuth(params.toString());
		}

		@Override
		protected void onPostExecute(Result<Void> result) {
			// A code of 0 means success: show the success toast and close the screen; any other
			// code shows the failure toast and keeps the form open.
			if (result.getCode() != 0) {
				ToastUtils.instance().showTextToast(
						R.string.apply_submit_fail);
			} else {
				ToastUtils.instance().showTextToast(
						R.string.apply_submit_success);
				AuthorityActivity.this.finish();
			}
			// Empties the buffer after the result is handled.
			params.setLength(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
