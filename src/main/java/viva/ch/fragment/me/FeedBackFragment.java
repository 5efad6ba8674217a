/*
 * Shows a feedback conversation and lets the user send new feedback text. On view creation an
 * HttpTask fetches the feedback list, and success flattens each FeedBackModel into one or two
 * ChartModel rows, puts the first 20 into showDatas and the rest into loadMore, then binds a
 * FeedBackAdapter. Load-more starts an HttpTask with "loadmore", whose null result sends success
 * into addDataLogic, which moves up to 20 more rows from loadMore into showDatas. The isOpen flag
 * is shared by both task types and the loading dialogs' dismiss listeners, and it gates new
 * commits. A successful CommitTask reloads the list.
 */
package viva.ch.fragment.me;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import viva.ch.R;
import viva.ch.adapter.TopicInfoListAdapter;
import viva.ch.db.DAOFactory;
import viva.ch.fragment.BaseFragment;
import viva.ch.fragment.LoadingDialogFragment;
import viva.ch.meta.Login;
import viva.ch.meta.me.feedback.ChartModel;
import viva.ch.meta.me.feedback.FeedBackModel;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.network.Result;
import viva.ch.util.AppUtil;
import viva.ch.util.DateUtil;
import viva.ch.util.StringUtils;
import viva.ch.widget.ToastUtils;
import viva.ch.widget.XListView;

/**
 * Acts as its own click, text-change and list listener; the collect, refresh and scroll callbacks
 * have empty bodies.
 */
public class FeedBackFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TopicInfoListAdapter.OnCollectStateChangeLitener
                                            ,XListView.IXListViewListener,XListView.OnXScrollListener{
    XListView mListView;
    private final static int MAX_TEXT_LENGTH = 200;
    private EditText mWords;
    private TextView commit;
    /**
     * httpTask does the first load and loadTask reloads after a commit; onDestroy cancels both.
     */
    private HttpTask httpTask;
    private HttpTask loadTask;
    /**
     * Set just before the watcher rewrites the text, so the nested watcher callbacks skip the
     * snapshot and the check; onTextChanged clears it again.
     */
    private boolean resetText;
    private TextView noMessage;
    /**
     * Text as it was before the current edit, restored when an inserted character is rejected.
     */
    private String tmp;           // 临时变量
    private int cursorPos;        // 光标位置
    private CommitTask task;
    /**
     * Raw server list from the last full load.
     */
    ArrayList<FeedBackModel>  aFeedBackModels;   //接口返回值
    /**
     * Flattened rows of one load, drained by setShowData.
     */
    ArrayList<ChartModel> chartModels;
    /**
     * Rows the adapter shows; it grows by up to 20 per load-more.
     */
    ArrayList<ChartModel> showDatas = new ArrayList<ChartModel>();
    /**
     * Rows not yet shown, taken from the head in pages.
     */
    ArrayList<ChartModel> loadMore = new ArrayList<ChartModel>();
    private FeedBackAdapter adapter;
    private InputMethodManager imm;
    /**
     * 是否可以发起新的请求
     */
    private boolean  isOpen  = true;  
    /**
     * True while the input is non-empty; a commit needs both this and isOpen.
     */
    private boolean iscommit = false;
    private final static int mLoadMoreCount = 20;
    private final static int mShowDataCount = 20;
    /**
     * Static, so every instance shares it; it holds the flattened row count that addDataLogic
     * compares with showDatas to stop load-more.
     */
    private static int total = 0;
    private int COUNT = 0;

    /**
     * Stores the flag under the "from" argument key.
     */
    public static FeedBackFragment newInstance(boolean from){
        FeedBackFragment feedBackFragment = new FeedBackFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("from",from);
        feedBackFragment.setArguments(bundle);
        return  feedBackFragment;
    }
    /**
     * In onTextChanged, each character of a two-character insertion is matched on its own against
     * this pattern, and any mismatch reverts the text.
     */
    Pattern pattern = Pattern.compile("^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|…|[" +
    "wap.]|[www.]|[blog." +
    "]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[（]|[——]|[）]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\" +
    "w-]|[*]|[\\.]|[+]|[-]|[“]|[_]|[=]|[\"]|[”]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$");
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback, null);
        // These views come from the host activity's layout, so that activity must contain them.
        Button button = (Button)getActivity().findViewById(R.id.me_title);
        button.setOnClickListener(this);
        TextView textView = (TextView)getActivity().findViewById(R.id.me_center_title);
        textView.setText(R.string.setting_feedback_me);
        getActivity().findViewById(R.id.me_right_red).setVisibility(View.GONE);
        mListView = (XListView)view.findViewById(R.id.feedback_list);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(this);
        // Load-more starts enabled; success turns it on or off based on the row count.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.setEnableLoadMore(true);
        mListView.setBackgroundResource(R.color.day_300);
        TextView xlistview_footer_text = (TextView)mListView.mFooterView.findViewById(R.id.xlistview_footer_text);
        xlistview_footer_text.setText(R.string.xlistview_footer_hint_normal);
        xlistview_footer_text.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mListView.mFooterView.invalidate();
        noMessage =(TextView)view.findViewById(R.id.me_feedback_nomessage);
        mWords = (EditText)view.findViewById(R.id.feedback_edittext);
        mWords.addTextChangedListener(this);
        mWords.setOnClickListener(this);
        // Kept so onDestroy can hide the keyboard.
        imm = (InputMethodManager) mWords.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
        commit = (TextView)view.findViewById(R.id.feedback_commit);
        commit.setOnClickListener(this);
        httpTask = new HttpTask();
        // Any parameter other than "loadmore" makes the task fetch from the network.
        AppUtil.startTask(httpTask, new String[]{""});
        return view;
    }

    /**
     * Reads the outer showDatas directly, so changes to that list show up after
     * notifyDataSetChanged; getItem returns the position, not the row.
     */
    class FeedBackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return showDatas.size();
        }
        /**
         * Only appends to showDatas; the caller must call notifyDataSetChanged.
         */
        public void appendData(ArrayList<ChartModel> items){
            if(items != null && items.size() > 0){
                for(ChartModel mItem:items){
                    showDatas.add(mItem);
                }
            }
        }
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item;
            if (convertView == null) {
                item = new Item();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback_list_item, null);
                item.feedback_icon_head = (ImageView)convertView.findViewById(R.id.feedback_icon_head);
                item.feedback_label_name = (TextView)convertView.findViewById(R.id.feedback_label_name);
                item.feedback_text_content =(TextView)convertView.findViewById(R.id.feedback_text_content);
                convertView.setTag(item);
            }else {
                item = (Item) convertView.getTag();
            }
            // Reply rows get the customer-service label, a visible head icon and a left indent of
            // half a dimension.
            if(showDatas.get(position).isVIVA()){
                item.feedback_label_name.setText("VIVA客服 · "+ DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate()));
                item.feedback_icon_head.setVisibility(View.VISIBLE);
                int mywidth = getResources().getDimensionPixelOffset(R.dimen.about_app_table_margin_top)/2;
                item.feedback_label_name.setPadding(mywidth, 0, 0, 0);
            }else {
                // User rows show the nickname when isLogin holds and otherwise "我"; the icon is
                // INVISIBLE, so it still takes up space.
                item.feedback_label_name.setPadding(0, 0, 0, 0);
                item.feedback_label_name.setText((isLogin()?DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getNickName():"我")+" · "+DateUtil.getFeedBackDistanceTime(showDatas.get(position).getDate()));
                item.feedback_icon_head.setVisibility(View.INVISIBLE);
            }
            item.feedback_text_content.setText(showDatas.get(position).getContent());
            return convertView;
        }
        /**
         * View holder, cached in the row's tag.
         */
        class Item{
              ImageView feedback_icon_head;
              TextView feedback_label_name ;
             RelativeLayout service_layout;
              TextView feedback_text_content ;
        }
    }
    /**
     * Serves the first load, the reload after a commit and load-more; the parameter decides
     * whether the network is used.
     */
    class HttpTask extends AsyncTask<String, Void, Result<ArrayList<FeedBackModel>>> {
        DialogFragment dialog;
        LoadingDialogFragment loadingDialog = LoadingDialogFragment.getLoadingDialogInstance();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks commits while loading; the dialog's dismiss listener reopens them.
            isOpen = false;
            loadingDialog.show(getFragmentManager(), "loading");
            loadingDialog.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
                @Override
                public void onDismiss() {
                    isOpen = true;
                }
            });
        }
        @Override
        protected Result<ArrayList<FeedBackModel>> doInBackground(String... params) {
        	String mLoadMore  = params[0];
        	// For "loadmore" no request is made and the null result routes to addDataLogic.
        	if(!"loadmore".equals(mLoadMore))
                return new HttpHelper().feedback();
        	return null;
		}

        protected void onPostExecute(Result<ArrayList<FeedBackModel>> result){
            if(loadingDialog != null){
                loadingDialog.dismissAllowingStateLoss1();
            }
            // A non-null result with a non-zero code fails; a null result or code 0 goes to
            // success.
            if(result != null && result.getCode() != 0){
                fail(result);
            }else{
                success(result);
            }
        }
    }

    /**
     * A non-null result rebuilds every row from server data, while a null one is a load-more page.
     */
    public void success(Result<ArrayList<FeedBackModel>> result) {
        if(!mListView.isShown()) mListView.setVisibility(View.VISIBLE);
        if(noMessage.isShown()) noMessage.setVisibility(View.GONE);
        chartModels = new ArrayList<ChartModel>();
        if (result != null){
            if(result.getData()==null){
                return;
            }else{
                // Posted to the main looper to hide the keyboard.
                new Handler(Looper.getMainLooper()).post(new Runnable(){
                    @Override
                    public void run() {
                        if(mWords != null){
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
                                imm .hideSoftInputFromWindow(mWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                aFeedBackModels = result.getData();
                for(FeedBackModel model:aFeedBackModels){
                    // A reply row comes before the message row only when replyAt is non-zero and
                    // the reply text is non-empty; for example, 3 models with one reply give 4
                    // rows.
                    if(model.getReplyAt()!=0&&model.getReplyContent()!=null&&!model.getReplyContent().equals("")){
                        ChartModel item = new ChartModel(model.getId(),model.getReplyContent(),model.getReplyAt(),true);
                        chartModels.add(item);
                    }
                    String tmp = "";
                    // A non-empty url adds the "[图片]" marker to the message text.
                    if(!StringUtils.isNullOrEmpty(model.getUrl())){
                        tmp = "[图片]";
                    }
                    ChartModel chartModel = new ChartModel(model.getId(),model.getContent()+tmp,model.getCreateAt(),false);
                    chartModels.add(chartModel);
                }
                // For example, 25 rows turn load-more on and 20 rows turn it off.
                total = chartModels.size();
                if(chartModels.size()<=mShowDataCount){
                    mListView.setPullLoadEnable(false);
                    mListView.setEnableLoadMore(false);
                }else{
                    mListView.setPullLoadEnable(true);
                    mListView.setEnableLoadMore(true);
                }
                // An empty list shows the no-message view, but the adapter is still set, empty.
                if(chartModels.size() <= 0){
                    mListView.setVisibility(View.GONE);
                    noMessage.setVisibility(View.VISIBLE);
                }
				// This empties chartModels into showDatas and loadMore.
				setShowData(chartModels);
                adapter = new FeedBackAdapter();
                mListView.setAdapter(adapter);
                isOpen = true;
            }
        }else{
        	addDataLogic();
        }
    }
     /**
 	  *  加载更多逻辑.
 	  */
	private void addDataLogic() {
		// add your data to adapter.
		int count = Math.min(mLoadMoreCount, loadMore.size());
		// Takes at most 20 rows from the head of loadMore. For example, with 45 rows the first
		// screen holds 20 and loadMore holds 25; the first call moves 20, and the second moves 5,
		// so showDatas reaches 45 == total and load-more is disabled.
		int i = 0;
		Iterator<ChartModel> it = loadMore.iterator();
		ArrayList<ChartModel> localList = new ArrayList<>();
		while (i < count && it.hasNext()) {
			localList.add(it.next());
			it.remove();
			i++;
		}
		adapter.appendData(localList);
		adapter.notifyDataSetChanged();
		// Ends the footer's loading state before the possible disable below.
		mListView.stopLoadMore();
		if(showDatas.size()==total){
            mListView.setPullLoadEnable(false);
            mListView.setEnableLoadMore(false);
        }
	}
	/**
	 * 思路：<br>
	 * 1.初始化显示的第一屏数据，mShowDataCount(20条数据)。<br>
	 * 2.后续加载更多的数据在剩余的数据当中累加。<br>
	 * 3.如果剩余的为0，更多数据累加停止.<br>
	 * @param list
	 */
    private void setShowData(ArrayList<ChartModel> list) {
        // Moves the first 20 rows, or all of them when there are 20 or fewer, into showDatas by
        // removing them through the iterator; the same iterator then moves what is left into
        // loadMore. For example, 30 rows give 20 shown and 10 queued, and list ends empty.
        if(list != null) {
            if(showDatas.size() > 0) {
                showDatas.clear();
            }
            if(loadMore.size() > 0){
                loadMore.clear();
            }
			int i = 0;
			Iterator<ChartModel> it = list.iterator();
			if (list.size() > mShowDataCount) {
				while (i < mShowDataCount && it.hasNext()) {
					// On the cleared list, index i is always the end, so this appends.
					showDatas.add(i,it.next());
					it.remove();
					i++;
				}
			}else{
				while(it.hasNext()){
					showDatas.add(it.next());
					it.remove();
				}
			}
			// Only true in the over-20 case, since the else branch emptied the list.
			if(list.size()>0&&loadMore.size()<=0){
				while(it.hasNext()){//剩下多少处理多少
					loadMore.add(it.next());
					it.remove();
				}
			}
        }
    }
    public void fail(Result<ArrayList<FeedBackModel>> result) {
        // Reopens commits and hides the list before the activity check, so the views change even
        // when the fragment is detached.
        isOpen = true;
        mListView.setVisibility(View.GONE);
        noMessage.setVisibility(View.VISIBLE);
        if (getActivity() == null)
            return;
        if (NetworkUtil.isNetConnected(getActivity())) {
            ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
        } else {
            ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
        }
    }
    /***
     * 是否是登陆用户
     * @return
     */
    private boolean isLogin(){
        // User types 2, 3, 4 and 5 count as logged in; any other type does not.
        int type = DAOFactory.getUserDAO().getUser(Login.getLoginId(getActivity())).getUser_type();
        if(type == 2 || type == 3 || type == 5 || type == 4) return true;
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.me_title:
            // Finishes the activity when AppUtil.back returns true.
            if (AppUtil.back(getActivity().getSupportFragmentManager())) {
                getActivity().finish();
            }
            break;
            case R.id.feedback_commit:
                // Cancels any earlier commit before the new input is checked.
                if (task != null) {
                    task.cancel(true);
                }
                if(!TextUtils.isEmpty(mWords.getText().toString())) {
                    // The trimmed text must have at least 5 characters; shorter text only gets a
                    // warning toast.
                    if(mWords.getText().toString().trim().length() < 5){
                        ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
                    } else{
                        // The click is ignored while a load or commit is running; isOpen stays
                        // false until a dialog is dismissed or a result resets it.
                        if (isOpen && iscommit) {
                            task = new CommitTask();
                            AppUtil.startTask(task, new String[]{mWords.getText().toString()});
                            isOpen = false;
                        }
                    }
                }else {
                    ToastUtils.instance().showTextToast(getActivity(),R.string.feed_input_null_to_warn);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Cuts the text to 200 characters; the edit calls the watcher again, but the second pass
        // is within the limit, so it stops there.
        if(s.length() > MAX_TEXT_LENGTH) {
            s.delete(MAX_TEXT_LENGTH, s.length());
        }
        // Turns clicks back on after commitSuccess turned them off.
        if(!mWords.isClickable()){
            mWords.setClickable(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if(!resetText){
            cursorPos = mWords.getSelectionEnd();
            tmp = s.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence s,int start, int before, int count) {
        if (!resetText) {
            // Only an edit that inserts exactly two characters is checked, so single typed or
            // pasted characters and longer pastes pass unchecked.
            if(count == 2){//只有当新输入的字符数是2的时候才进入正则判断
                CharSequence tempstr = s.subSequence(start, start + count);
                int tempint = tempstr.length();
                for(int j=0;j<tempint;j++){
                    char tempchar = tempstr.charAt(j);
                    Matcher ma = pattern.matcher(String.valueOf(tempchar));
                    if(!ma.matches()){
                        resetText = true;
                        // Restores the snapshot; the nested callbacks then see resetText set.
                        mWords.setText(tmp) ;
                        mWords.invalidate();
                    }
                }
            }
        } else {
            resetText = false;
        }
        // The commit button's selected state and iscommit follow whether the text is empty.
        if(s.length()>0){
            iscommit = true;
            commit.setSelected(true);
        }else
        {
            iscommit = false;
            commit.setSelected(false);
        }
        // Warns here; afterTextChanged does the truncation afterwards.
        if (s.length() > MAX_TEXT_LENGTH) {
            ToastUtils.instance().showTextToast(getActivity(),"您输入的文字已超过200个字");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every running task so none posts results to a destroyed fragment.
        if(httpTask!=null){
            httpTask.cancel(true);
        }
        if(loadTask!=null){
            loadTask.cancel(true);
        }
        if(task!=null){
            task.cancel(true);
        }
        super.onDestroy();
        // Runs after the tasks are cancelled. It uses the stored mWords, whose window token may
        // already be gone.
        imm .hideSoftInputFromWindow(mWords.getWindowToken(), 0);
    }

    @Override
    public void onColectClick(TopicItem item, boolean isCollected) {

    }
    /**
     * Posts the input text; its loading dialog's dismiss listener reopens commits.
     */
    class  CommitTask extends AsyncTask<String, Void, Result<Void>> {
         LoadingDialogFragment dia = LoadingDialogFragment.getLoadingDialogInstance();
       @Override
        protected void onPreExecute() {
             dia.show(getFragmentManager(), "loading");
             dia.setOnLoadingDimissListener(new LoadingDialogFragment.OnLoadingDimissListener() {
                 @Override
                 public void onDismiss() {
                     isOpen = true;
                 }
             });
            super.onPreExecute();
        }
        @Override
        protected Result<Void> doInBackground(String... params) {
            String str = params[0];
            HttpHelper httpHelper = new HttpHelper();
            // Sends the text with null and an empty string for the other two arguments.
            return httpHelper.CommitFeedBack(str, null,"");
        }

        @Override
        protected void onPostExecute(Result<Void> result) {
            if(dia!=null)
                dia.dismissAllowingStateLoss1();
            if(result.getCode() != 0){
                // Code -1401 shows the too-short warning when online or the no-network toast when
                // offline; other non-zero codes go to commitFail.
                if(result.getCode() == -1401){
                    if(NetworkUtil.isNetConnected(getActivity())){
                        ToastUtils.instance().showTextToast(getActivity(), R.string.feed_input_so_low_to_warn);
                    } else{
                        ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
                    }
                    isOpen =true;
                    return;
                }
                commitFail();
            }else{
                commitSuccess(result);
            }
        }
    }
    /**
     * Shows a toast and restarts loadTask with a parameter other than "loadmore", so the list is
     * fetched again; then clears the input and turns off its clicks.
     */
    public void commitSuccess(Result<Void> result){
        ToastUtils.instance().showTextToast(getActivity(), R.string.feedback_success);
        if(loadTask != null){
            loadTask.cancel(true);
        }
        loadTask = new HttpTask();
        AppUtil.startTask(loadTask, new String[]{HttpHelper.URL_FEEDBACK});
        mWords.setText(null);
        mWords.setClickable(false);
    }
    public void commitFail(){
        isOpen = true;
        if(getActivity() == null)
            return ;
        if(NetworkUtil.isNetConnected(getActivity())){
            ToastUtils.instance().showTextToast(getActivity(), R.string.net_time_out);
        } else{
            ToastUtils.instance().showTextToast(getActivity(), R.string.not_net);
        }
    }

	@Override
	public void onRefresh(XListView view) {
		
	}
	@Override
	public void onLoadMore(XListView view) {
		// Each load-more also shows the loading dialog and closes isOpen until that dialog is
		// dismissed.
		AppUtil.startTask(new HttpTask(), new String[]{"loadmore"});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onXScrolling(View view) {
	}
}
