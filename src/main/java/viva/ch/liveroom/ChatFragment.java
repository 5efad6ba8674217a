/*
 * Keeps one message list, mList, shared with ChatAdapter, filled by paged history requests to
 * WebSocketManager and changed by live events that arrive on mHandler. Every change either
 * inserts, removes or re-sorts entries, notifies the adapter and refreshes the empty view. History
 * pages go backward from the oldest positive id at the list's end, and a reconnect flag on
 * LiveDetailActivity makes the next live event reload the first page. mHandler ignores messages
 * until onCreateView has built the adapter.
 */
package viva.ch.liveroom;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnorix.websocket.callbacks.OnMessageRequestListener;
import com.solnorix.websocket.callbacks.RequestStatus;
import com.solnorix.websocket.manager.WebSocketManager;
import com.solnorix.websocket.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import viva.ch.R;
import viva.ch.util.VivaLog;

/**
 * 直播间的一个消息页（直播或聊天）：先加载历史消息，再显示 LiveDetailActivity 通过 getmHandler()
 * 转来的实时消息。最新的消息在最上面，置顶消息排在第一条。
 */
public class ChatFragment extends Fragment {

	private static final String TAG = "ChatFragment";

	/**
	 * 每次加载的历史消息条数
	 */
	private static final int PAGE_SIZE = 20;

	/**
	 * Chooses between the live and chat room both in the history request and in how live events
	 * reset the list.
	 */
	private int mType;
	private String mLiveId;
	private int mRoomId;

	private ListView mListView;
	private TextView mEmptyView;
	private ChatAdapter mAdapter;
	/**
	 * Shared by reference with ChatAdapter, so changes here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<Message> mList = new ArrayList<Message>();

	/**
	 * 离开本页时列表停留的位置，切回来时滚动到这里
	 */
	private int mScrollPosition = 0;
	/**
	 * Guards against overlapping requests, because onScroll keeps firing while the list sits at
	 * its bottom.
	 */
	private boolean mIsLoading = false;
	private boolean mHasMore = true;

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (mAdapter == null) {
				return;
			}
			switch (msg.what) {
				case LiveDetailActivity.CHAT_FRAGMENT_RECEIVE_MESSAGE:
					receive((Message) msg.obj);
					break;
				// Restores the position saved when scrolling last stopped.
				case LiveDetailActivity.CHAT_FRAGMENT_SCROLL_POSITION:
					mListView.setSelection(mScrollPosition);
					break;
				case LiveDetailActivity.CHAT_FRAGMENT_CLEAR_DATA:
					mList.clear();
					mAdapter.notifyDataSetChanged();
					updateEmpty();
					break;
				case LiveDetailActivity.CHAT_FRAGMENT_SCROLL_TOP:
					mListView.setSelection(0);
					break;
				default:
					break;
			}
		}
	};

	public Handler getmHandler() {
		return mHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mType = args.getInt("type");
			mLiveId = args.getString("liveId");
			mRoomId = args.getInt("roomId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
		mListView = (ListView) view.findViewById(R.id.live_chat_list);
		mEmptyView = (TextView) view.findViewById(R.id.live_chat_empty);
		// The cast requires the host to be LiveDetailActivity; any other host throws
		// ClassCastException.
		mAdapter = new ChatAdapter(mList, getActivity(), mType, this, (LiveDetailActivity) getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Saved only when scrolling stops, so a fling records where it settled.
					mScrollPosition = view.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚到底部时加载更早的消息
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadHistory(false);
				}
			}
		});
		loadHistory(true);
		return view;
	}

	private String getRoomType() {
		// LIVE maps to "LIVE" and every other type to "CHAT".
		return mType == LiveDetailActivity.LIVE ? "LIVE" : "CHAT";
	}

	/**
	 * 加载历史消息；first 为 true 时从最新一条开始，否则从列表里最早的一条往前
	 */
	private void loadHistory(final boolean first) {
		// First loads bypass mHasMore so a reload still runs after paging has ended.
		if (mIsLoading || (!first && !mHasMore) || getActivity() == null) {
			return;
		}
		int lastId = 0;
		if (!first) {
			// After sortStick the oldest ordinary messages sit at the end, so the last positive id
			// marks where the next page starts.
			for (int i = mList.size() - 1; i >= 0; i--) {
				if (mList.get(i).id > 0) {
					lastId = mList.get(i).id;
					break;
				}
			}
			// With no positive id there is nothing to page from, and no request is sent.
			if (lastId == 0) {
				return;
			}
		}
		mIsLoading = true;
		Context context = getActivity().getApplicationContext();
		WebSocketManager.getInstance(context).requestMessageList(context, mRoomId, getRoomType(), lastId,
				PAGE_SIZE, false, new OnMessageRequestListener() {
					@Override
					public void onSuccess(List<Message> messages) {
						mIsLoading = false;
						if (first) {
							// The list is replaced only when the reply arrives, so old messages
							// stay visible while it loads.
							mList.clear();
						}
						for (Message m : messages) {
							m.history = true;
							// Duplicates are skipped by List.contains, which relies on Message's
							// equals.
							if (!mList.contains(m)) {
								mList.add(m);
							}
						}
						// A full page of 20 means more may exist; a page of 12 ends paging until a
						// reload resets the flag.
						mHasMore = messages.size() >= PAGE_SIZE;
						sortStick();
						mAdapter.notifyDataSetChanged();
						updateEmpty();
					}

					@Override
					public void onFail(RequestStatus status) {
						VivaLog.e(TAG, "requestMessageList()_onFail=" + status);
						mIsLoading = false;
						// EMPTY also ends paging; other failures leave mHasMore so the next scroll
						// can retry.
						if (status == RequestStatus.EMPTY) {
							mHasMore = false;
						}
						updateEmpty();
					}
				});
	}

	/**
	 * 处理一条实时消息
	 */
	private void receive(Message message) {
		if (message == null || message.type == null) {
			return;
		}
		LiveDetailActivity activity = (LiveDetailActivity) getActivity();
		// 重连之后，先清掉断线前的列表并重新加载
		if (activity != null) {
			// The flags are one-shot: clearing them means only the first event after a reconnect
			// starts the reload, and the event itself is still applied below.
			if (mType == LiveDetailActivity.LIVE && activity.isClearLiveMessageList) {
				activity.isClearLiveMessageList = false;
				mHasMore = true;
				loadHistory(true);
			} else if (mType == LiveDetailActivity.CHAT && activity.isClearChatMessageList) {
				activity.isClearChatMessageList = false;
				mHasMore = true;
				loadHistory(true);
			}
		}
		String type = message.type;
		// Each event type except MESSAGE needs an existing message with the same id; otherwise it
		// is ignored.
		Message target = findById(message.id);
		if (type.equals("MESSAGE")) {
			if (target != null) {
				return;
			}
			// 新消息放在置顶消息之后
			int position = (!mList.isEmpty() && mList.get(0).order != 0) ? 1 : 0;
			mAdapter.addDataPositionSimpleData(message, position);
		} else if (type.equals("DELETE")) {
			if (target != null) {
				mAdapter.removeAdDataPositionSimpleData(target);
			}
		} else if (type.equals("STAMP") || type.equals("UNSTAMP")) {
			if (target != null) {
				target.stamp = type.equals("STAMP") ? message.stamp : null;
				mAdapter.notifyDataSetChanged();
			}
		} else if (type.equals("STICK") || type.equals("UNSTICK")) {
			if (target != null) {
				// A STICK with no order gets 1 so it still sorts above ordinary messages at 0;
				// UNSTICK always resets to 0.
				target.order = type.equals("STICK") ? (message.order != 0 ? message.order : 1) : 0;
				sortStick();
				mAdapter.notifyDataSetChanged();
			}
		}
		updateEmpty();
	}

	private Message findById(int id) {
		// Ids of zero or below never match, so such messages can't be deleted, stamped or stuck,
		// and a MESSAGE with such an id is always added.
		if (id <= 0) {
			return null;
		}
		for (Message m : mList) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	/**
	 * 置顶消息（order 大的在前）排在最前，其余按时间从新到旧
	 */
	private void sortStick() {
		Collections.sort(mList, new Comparator<Message>() {
			@Override
			public int compare(Message a, Message b) {
				if (a.order != b.order) {
					// Higher order first: orders 2, 1 and 0 sort in that order, then createTime
					// newest first, then the larger id first.
					return a.order > b.order ? -1 : 1;
				}
				if (a.createTime != b.createTime) {
					return a.createTime > b.createTime ? -1 : 1;
				}
				return b.id - a.id;
			}
		});
	}

	private void updateEmpty() {
		if (mEmptyView != null) {
			mEmptyView.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 点击一条消息：可复制内容；别人的消息还可以回复
	 */
	public void copyUserComment(final int position, boolean isSelf) {
		if (position < 0 || position >= mList.size() || getActivity() == null) {
			return;
		}
		final Message message = mList.get(position);
		// Own messages offer only copy, so index 1 always means reply.
		String[] items = isSelf ? new String[] { getString(R.string.live_chat_copy) }
				: new String[] { getString(R.string.live_chat_copy), getString(R.string.live_chat_reply) };
		new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 copies the content, with a null content copied as an empty string.
				if (which == 0) {
					ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setPrimaryClip(ClipData.newPlainText("message", message.content == null ? "" : message.content));
				} else {
					((LiveDetailActivity) getActivity()).showInput(message);
				}
			}
		}).show();
	}
}
