/*
 * Bridges JavaScript in the article, record-set (快报) and article-editor WebViews to native
 * screens, pingbacks and editor actions. WebView calls each @JavascriptInterface method off the UI
 * thread, so many of them post their work through runOnUiThread. Many then branch on the concrete
 * type of mActivity (ArticleActivity, RecordSetActivity or CreateArticleActivity). Per-page state
 * comes from the setters and from the NewsModel that articleInfo parses, which interfix and fromjp
 * read later, so articleInfo has to arrive before those two calls. The set* methods at the end
 * return javascript: snippets that define page functions, and those functions report the same
 * events by navigating to "js-" prefixed URLs.
 */
package viva.ch.article;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ReportActivity;
import viva.ch.activity.SearchActivity;
import viva.ch.activity.VPlayerGalleryActivity;
import viva.ch.activity.VideoActivity;
import viva.ch.activity.WebActivity;
import viva.ch.app.VivaApplication;
import viva.ch.db.DAOFactory;
import viva.ch.event.VivaApplicationEvent;
import viva.ch.fragment.article.QrCodeIdentifyDialog;
import viva.ch.glideutil.GlideUtil;
import viva.ch.meta.CommentModel;
import viva.ch.meta.Login;
import viva.ch.meta.article.NewsMeta;
import viva.ch.meta.article.NewsModel;
import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.mine.bean.EventData;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.CreateArticleActivity;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.recordset.activity.RecordSetAddArticleActivity;
import viva.ch.recordset.fragment.RecordSetPageFragment;
import viva.ch.util.AppUtil;
import viva.ch.util.ChUrlHelper;
import viva.ch.util.Log;
import viva.ch.util.LoginUtil;
import viva.ch.util.PicChooseUtil;
import viva.ch.util.StringUtil;
import viva.ch.util.TopicItemClickUtil;
import viva.ch.widget.ToastUtils;

public class ArticleJsHandler {
	public static int isVideoOrArticle = 0;
	/**
	 * Id of the article on screen. It is sent as pingback extra e43, passed with comment counts
	 * and reports, and read directly by PersonalPageRunnable, which is why it is package-visible.
	 */
	String mArticleId;
	private String source;
	private String tagid;
	/**
	 * Set only by articleInfo and null until then. While it is null, interfix returns at once and
	 * personalInvoke falls back to choosing the mode from the host activity.
	 */
	private NewsModel model = null;
	FragmentActivity mActivity;
	/**
	 * Values of the "action" field in h5toapp_cnt JSON; action() sends them to reply, copy and
	 * report, and ignores any other value.
	 */
	private final static int REPLY = 1;
	private final static int COPY = 2;
	private final static int REPORT = 3;
	private String tagType;
	/**
	 * Page fragment that receives articleInfo results and ad clicks when the host is
	 * RecordSetActivity; if setFragment was never called, those calls are skipped.
	 */
	private RecordSetPageFragment fragment;
	/**
	 * Record-set id, sent as pingback extra e1002 and handed to RecordSetAddArticleActivity; it
	 * stays null until setRecordId is called.
	 */
	private String recordId;
	/**
	 * 判断标记当前是否是在编辑
	 */
	private boolean isEditext;

	public ArticleJsHandler(FragmentActivity activity) {
		// The activity is the handler's only host reference: bridge calls use it to post to the UI
		// thread and to pick the screen-specific branch.
		mActivity = activity;
	}

	public void setmArticleId(String mArticleId) {
		this.mArticleId = mArticleId;
	}

	/**
	 * source and tagid are passed unchanged to ArticleActivity.invoke when interfix opens a
	 * related article.
	 */
	public void setSource(String source) {
		this.source = source;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public void setTagType(String tagType) {
		// When non-empty, overrides the type string interfix passes to ArticleActivity; when
		// empty, the related article's own type is used instead.
		this.tagType = tagType;
	}

	/**
	 * 快报中使用的
	 * @param fragment
	 */
	public void setFragment(RecordSetPageFragment fragment){
		this.fragment=fragment;
	}

	public RecordSetPageFragment getFragment(){
		return this.fragment;
	}

	public void setRecordId(String recordId){
		this.recordId=recordId;
	}

	public String getRecordId(){
		return this.recordId;
	}
	/**
	 * 编辑工具是否显示文字编辑布局
	 */
	public void setEditext(boolean isEditext){
		this.isEditext=isEditext;
	};

	public boolean isEditext(){
		return this.isEditext;
	}



	// 获取视频地址
	@JavascriptInterface
	public void getVideoUrl(String videoUrl) {
		// Passes the URL exactly as the page sent it, while v5_video URL-decodes its url first.
		VideoActivity.invoke(mActivity, videoUrl);
	}

	// 播放V5视频
	@JavascriptInterface
	public void v5_video(final String url, final String adid, final String str) {
		// The url arrives URL-encoded and is decoded as UTF-8 before VideoActivity opens; an
		// encoding error only prints a stack trace, and nothing plays.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						VideoActivity.invoke(mActivity,
								java.net.URLDecoder.decode(url, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * A url that ends in .apk and whose decoded form starts with http or https goes to the system
	 * ACTION_VIEW handler; anything else, such as a .html page or a relative .apk path, opens in
	 * WebActivity. The Intent receives the raw, undecoded url.
	 */
	@JavascriptInterface
	public void open_url(final String url) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (url.endsWith(".apk")
								&& URLUtil.isNetworkUrl(java.net.URLDecoder
										.decode(url, "UTF-8"))) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							mActivity.startActivity(intent);
						} else {
							WebActivity.invoke(mActivity, url, null);
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// The pingback goes out whichever branch ran, including when decoding threw
					// and neither branch opened anything.
					if (mActivity instanceof ArticleActivity
							|| mActivity instanceof RecordSetActivity) {
						PingBackBean pingbackbean = new PingBackBean("011210003",
								"", "01121",
								"");
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				}
			});
		}
	}

	// 用h5传过来的内容打开搜索页
	@JavascriptInterface
	public void onurl(final String url) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An empty url skips the search page, but the pingback below is still sent.
					if (!TextUtils.isEmpty(url)) {
						try {
							SearchActivity.invoke(mActivity,
									java.net.URLDecoder.decode(url, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					if (mActivity instanceof ArticleActivity
							|| mActivity instanceof RecordSetActivity) {
						// The e43 extra ties this search pingback to the current article.
						PingBackBean pingbackbean = new PingBackBean("011210020",
								"", "01121",
								"01105");
						PingBackExtra extra = new PingBackExtra();
						extra.setMap("e43", mArticleId);
						pingbackbean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				}
			});
		}
	}

	// 查看图集
	@JavascriptInterface
	public void img_info(final int imgData, final String[] srcList) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// imgData is the index the page reports for the tapped picture (see
					// setImgInfo), passed to the gallery together with the full source list.
					VPlayerGalleryActivity.invoke(mActivity, imgData, srcList);
				}
			});
	}

	// 跳转到个人主页
	@JavascriptInterface
	public void fromjp(final String id, final String name) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// id arrives URL-encoded. If decoding or integer parsing fails, the exception
					// is swallowed and no page opens, but the pingback below is still recorded.
					try {
						// Passing model lets personalInvoke pick subscription or media mode from
						// the author's userType, but only once articleInfo has set it.
						personalInvoke(model,
								Integer.parseInt(java.net.URLDecoder.decode(id,
										"UTF-8")));
					} catch (Exception e) {
					}

					if (mActivity instanceof ArticleActivity
							|| mActivity instanceof RecordSetActivity) {
						PingBackBean pingbackbean = new PingBackBean("011210019",
								"", "01121",
								"");
						PingBackExtra extra = new PingBackExtra();
						extra.setMap("e43", mArticleId);
						pingbackbean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}

				}
			});
	}

	// 跳转到h5传过来的url
	@JavascriptInterface
	public void newjpUrl(final String action, final String id) {
		// The TopicItem is built on the calling thread. action must be numeric, because parseInt
		// throws before anything is posted. "101" maps to stypeid 1 and "102" to 3. An id
		// containing "_" is also used as the block id. For example, ("101", "12_5") gives action
		// 101, stypeid 1, and url and blockid "12_5".
		final TopicItem item = new TopicItem();
		item.setUrl(id);
		item.setAction(Integer.parseInt(action));
		if (action.equals("101")) {
			item.setStypeid(1);
		} else if (action.equals("102")) {
			item.setStypeid(3);
		}

		if (id.contains("_")) {
			item.setBlockid(id);
		}
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					TopicItemClickUtil.onFocusClick(item, mActivity, 0, false,
							"");
				}
			});
	}

	@JavascriptInterface
	public void shareBtn(int type) {
	}

	// 点赞按钮
	@JavascriptInterface
	public void like(String topicId) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// With no network, only a toast is shown and no pingback goes out; otherwise
				// topicId travels as extra e86.
				if (!NetworkUtil.isNetConnected(mActivity)) {
					ToastUtils.instance().showTextToast(
							R.string.network_not_available);
					return;
				}

				PingBackBean pingbackbean = new PingBackBean("00060004",
						"01193", "01193", "");
				PingBackExtra extra = new PingBackExtra();
				extra.setMap("e86", topicId);
				pingbackbean.setJsonBeanExtra(extra);
				PingBackUtil.JsonToString(pingbackbean, mActivity);
			}
		});

	}

	/**
	 * 根据js设置详情的热度值
	 * 
	 * @param hot
	 */
	@JavascriptInterface
	public void hot(final int hot) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// ArticleActivity receives the page's value, while RecordSetActivity's setHot
					// takes no argument, so there the value from the page is not forwarded.
					if (mActivity instanceof ArticleActivity)
						((ArticleActivity) mActivity).setHOt(hot);
					// 快报使用   重新设定热度
					else if (mActivity instanceof RecordSetActivity)
						((RecordSetActivity) mActivity).setHot();
				}
			});
	}

	@JavascriptInterface
	public void articleInfo(String json) {
		// Decoding and parsing run on the bridge thread. If either fails, model keeps whatever it
		// held before, which may still be null.
		try {
			JSONObject jsonMsg = new JSONObject(java.net.URLDecoder.decode(
					json, "UTF-8"));
			model = new NewsModel(jsonMsg);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mActivity != null) {
					// On ArticleActivity the storage permission request, setHOt and onSucceed run
					// only when a model exists, but setmContentState(4) runs either way. On
					// RecordSetActivity the model, possibly null, reaches the fragment only if
					// setFragment was called.
					if (mActivity instanceof ArticleActivity) {
						if (model != null) {
							// 申请写权限
							verifyStoragePermissions(mActivity);
							((ArticleActivity) mActivity).setHOt(model.getHot());
							((ArticleActivity) mActivity).onSucceed(model);
						}
						((ArticleActivity) mActivity).setmContentState(4);
					} else if (mActivity instanceof RecordSetActivity)
						if(fragment!=null)
						fragment.onSuccess(model);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void h5toapp_cnt(String json) {
		// json is URL-encoded JSON. Any decode or parse error is printed, and nothing is
		// dispatched.
		try {
			JSONObject jsonMsg = new JSONObject(java.net.URLDecoder.decode(
					json, "UTF-8"));
			action(jsonMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void editduce(String str) {

	}

	@JavascriptInterface
	public void interfix(String articleid) {
		// Requires articleInfo to have set model first; without it, the call does nothing.
		if (model == null)
			return;
		try {
			// The incoming id has its single quotes stripped and is URL-decoded, then compared
			// with each related article's id. Only the first match opens, because of the return
			// below.
			for (NewsMeta meta : model.getRelativeLatest()) {
				if (meta.getId()
						.equals(java.net.URLDecoder.decode(articleid.replaceAll("'", ""), "UTF-8")))
				{
					final NewsMeta newsMeta = meta;
					// An empty type counts as 1. A non-numeric type throws and is caught below, so
					// no article opens.
					final int type = Integer.parseInt(StringUtil
							.isEmpty(newsMeta.getType()) ? "1" : newsMeta
							.getType());
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String url=newsMeta.getUrl();
							if(null!=url) {
								// A fixed token inside the related article's URL is replaced by
								// ChUrlHelper.appname before the URL is handed on.
								url = url.replace("83ee783f8111b5ec3f0d888d0e5a0381", ChUrlHelper.appname);
							}
							// The last argument is tagType when it is set, otherwise the numeric
							// type; for example, tagType null and type 3 give "3".
							ArticleActivity.invoke(mActivity, newsMeta.getId(), type,
									false, source, tagid, null, url,
									String.valueOf(StringUtil.isEmpty(tagType) ? type
											: tagType));
							Log.i("aaa", newsMeta.getUrl());
							
						}
					});

					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void homepage(String id) {
	}

	@JavascriptInterface
	public void jumpUser(int id) {
	}

	/**
	 * 展示广告webview
	 */
	@JavascriptInterface
	public void clickad() {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The two checks are independent. On RecordSetActivity the click goes to the
					// page fragment, and is dropped if setFragment was never called.
					if (mActivity instanceof ArticleActivity)
						((ArticleActivity) mActivity).click();
					if (mActivity instanceof RecordSetActivity)
						if(fragment!=null)
						fragment.click();
				}
			});
	}

	/**
	 * 当前回复数
	 * 
	 * @param count
	 */
	@JavascriptInterface
	public void rynum(final int count) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// RecordSetActivity receives mArticleId along with the count, and false as a
					// third argument.
					if (mActivity instanceof ArticleActivity)
						((ArticleActivity) mActivity).setCommentCount(count);
					if (mActivity instanceof RecordSetActivity)
						((RecordSetActivity) mActivity).setCommentCount(
								mArticleId, count,false);
				}
			});

		}
	}

	/**
	 * app列表
	 */
	@JavascriptInterface
	public void appList() {
		// Records a pingback only, and only when the host is ArticleActivity or RecordSetActivity.
		// appTop and appLike below follow the same pattern, each with its own event code and the
		// article id as e43.
		if (mActivity != null) {
			if (mActivity instanceof ArticleActivity
					|| mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean = new PingBackBean("011210016",
								"", "01121",
								"");
						PingBackExtra extra = new PingBackExtra();
						extra.setMap("e43", mArticleId);
						pingbackbean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				});

			}
		}
	}

	/**
	 * app上报热度
	 */
	@JavascriptInterface
	public void appTop() {
		if (mActivity != null) {
			if (mActivity instanceof ArticleActivity
					|| mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean = new PingBackBean("011210023",
								"", "01121",
								"");
						PingBackExtra extra = new PingBackExtra();
						extra.setMap("e43", mArticleId);
						pingbackbean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				});
			}
		}
	}

	/**
	 * app点赞
	 */
	@JavascriptInterface
	public void appLike() {
		if (mActivity != null) {
			if (mActivity instanceof ArticleActivity
					|| mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean = new PingBackBean("011210021",
								"", "01121",
								"");
						PingBackExtra extra = new PingBackExtra();
						extra.setMap("e43", mArticleId);
						pingbackbean.setJsonBeanExtra(extra);
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				});
			}
		}
	}

	/**
	 * 添加
	 */
	@JavascriptInterface
	public void pageAddtop(final String type) {
		// Editor pingbacks for CreateArticleActivity only. type "video" or "img" selects the
		// event, and any other value leaves the bean null, so nothing is sent.
		if (mActivity != null) {
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbacbean=null;
						if (type.equals("video")) {// 添加主封面videoPingback
							pingbacbean = new PingBackBean("10008001", "",
									"10008", "");

						} else if (type.equals("img")) {// 添加主封面imgPingback
							pingbacbean = new PingBackBean("10008002", "",
									"10008", "");

						}
						if(pingbacbean!=null)
						PingBackUtil.JsonToString(pingbacbean, mActivity);
					}
				});

			}

		}

	}

	/**
	 * 添加主封面背景图Pingback
	 */
	@JavascriptInterface
	public void pageAddkey() {
		if (mActivity != null) { // 添加图集主封面，封面pingback
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean = new PingBackBean(
								"10008003", "", "10008", "");
						PingBackUtil.JsonToString(pingbackbean, mActivity);

					}
				});

			}
		}
	}

	/**
	 * 添加某一图集的段落
	 */
	@JavascriptInterface
	public void pageAddtext(final String type) {
		// text, img, audio, video and other each map to their own event; an unmatched type sends
		// nothing.
		if (mActivity != null) {
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean=null;
						if (type.equals("text")) {// 添加段落textPingback
							pingbackbean = new PingBackBean("10008004", "",
									"10008", "");

						} else if (type.equals("img")) {// 添加段落imgPingback
							pingbackbean = new PingBackBean("10008005", "",
									"10008", "");

						} else if (type.equals("audio")) {// 添加段落audioPingback
							pingbackbean = new PingBackBean("10008007", "",
									"10008", "");

						} else if (type.equals("video")) {// 添加段落videoPingback
							pingbackbean = new PingBackBean("10008006", "",
									"10008", "");

						}else if (type.equals("other")) {// 添加段落otherPingback
							pingbackbean = new PingBackBean("10008012", "",
									"10008", "");

						}
						if(pingbackbean!=null)
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				});

			}

		}

	}

	/**
	 * 联系人页面（上滑文字列表、keep列表）
	 */
	@JavascriptInterface
	public void pageContact(final String type) {
		// "found" and "keep" map to events in different page groups; other values send nothing.
		// pageActivity below uses the same two keys.
		if (mActivity != null) {
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean=null;
						if (type.equals("found")) {// 上滑文字列表页中联系人
							pingbackbean = new PingBackBean("10008013", "",
									"10008", "");
						} else if (type.equals("keep")) {// 保存列表页中联系人页面
							pingbackbean = new PingBackBean("10011001", "",
									"10011", "");
						}
						if(pingbackbean!=null)
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				});

			}

		}
	}

	/**
	 * 活动pingback
	 * 
	 * @param type
	 */
	@JavascriptInterface
	public void pageActivity(final String type) {
		if (mActivity != null) {
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackbean=null;
						if (type.equals("found")) {// 上滑文字列表页中活动
							pingbackbean = new PingBackBean("10008014", "",
									"10008", "");
						} else if (type.equals("keep")) {// 保存列表页中活动
							pingbackbean = new PingBackBean("10012001", "",
									"10012", "");
						}
						if(pingbackbean!=null)
						PingBackUtil.JsonToString(pingbackbean, mActivity);
					}
				});

			}
		}
	}

	/**
	 * 保存
	 */
	@JavascriptInterface
	public void keepoff(final String type) {
		// Forwards the page's save result to CreateArticleActivity unchanged; other hosts ignore
		// it, and psresult below does the same for publishing.
		if (mActivity != null)
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((CreateArticleActivity) mActivity).saveFinish(type);
					}
				});
			}

	}

	/**
	 * 发布结果
	 */
	@JavascriptInterface
	public void psresult(final String type) {
		if (mActivity != null)
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((CreateArticleActivity) mActivity)
								.publishFinish(type);
					}
				});
			}

	}

	/**
	 * 提示语
	 */
	@JavascriptInterface
	public void cue(final String str) {
		// Unlike most bridge calls here, it shows the page-supplied text in any host activity.
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtils.instance().showTextH5Toast(str);
				}
			});

	}

	/**
	 * 上传开始
	 */
	@JavascriptInterface
	public void upLoadstart() {
		// upLoadstart and upLoadover mark the start and end of an upload for
		// CreateArticleActivity; in other hosts they do nothing.
		if (mActivity != null)
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((CreateArticleActivity) mActivity).upLoadStart();
					}
				});
			}

	}

	/**
	 * 上传结束
	 */
	@JavascriptInterface
	public void upLoadover() {
		if (mActivity != null)
			if (mActivity instanceof CreateArticleActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((CreateArticleActivity) mActivity).upLoadOver();
					}
				});
			}

	}

	/**
	 * 二维码
	 */
	@JavascriptInterface
	public void qrcode(final String url) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows a dialog for the image url. When its right button is pressed,
					// GlideUtil loads the image at the url the dialog hands back and decodes the
					// QR code from it.
					QrCodeIdentifyDialog.newInstance().showView(
							mActivity.getSupportFragmentManager(), url, null,
							new QrCodeIdentifyDialog.OnDialogRightButtonListener() {

								@Override
								public void onClickRightButton(String qrUrl) {

									GlideUtil
											.getQRCodeBitmapAndDecode(
													mActivity, qrUrl);
								}
							});
				}
			});

	}

	/**
	 * h5传递作者id
	 */
	@JavascriptInterface
	public void author(String AuthorId) {
		if (StringUtil.isEmpty(AuthorId)) {
			return;
		}

	}

	/**
	 * 订阅，并更新订阅状态
	 */
	@JavascriptInterface
	public void pagesbr(final String id, final String name, final String type) {
		// All three arguments must be non-empty and the activity present, or the call returns
		// without doing anything.
		if (mActivity == null || StringUtil.isEmpty(type) || StringUtil.isEmpty(id)
				|| StringUtil.isEmpty(name)) {

			return;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String orderName = "";
				int orderType = -1;
				int orderId = -1;
				// Values are URL-decoded as UTF-8. A failure leaves the -1 defaults, and orderType
				// -1 matches neither branch below, so the call is dropped.
				try {
					orderName = URLDecoder.decode(name, "UTF-8");
					orderType = Integer.parseInt(URLDecoder.decode(type,
							"UTF-8"));
					orderId = Integer.parseInt(URLDecoder.decode(id, "UTF-8"));
				} catch (Exception e) {
				}
				// Type 2 subscribes through the current user's Login. Only when subscribe returns
				// 1 is the subscription sent to the server, and RecordSetActivity updates its
				// subscribe state for orderId.
				if (orderType == 2) {
					Login user = VivaApplication.getUser(mActivity);
					final Subscription item = user.newSubscription(orderId,
							2,
							Login.getLoginId(mActivity), orderName);
					int motion = user.subscribe(item, mActivity, null);
					if (item != null && motion == 1) {
						AppUtil.startUnImportTask(new Runnable() {

							@Override
							public void run() {
								// Runs off the UI thread through AppUtil.startUnImportTask. The
								// cached subscription entry is removed only when the server call's
								// getData() is true.
								if (new HttpHelper().submitSub(item).getData()) {
									DAOFactory
											.getSubscriptionDAO()
											.delSubInCache(
													item,
													Login.getLoginId(mActivity));
								}
							}
						});
						if (mActivity instanceof RecordSetActivity) {
							((RecordSetActivity) mActivity).setOrder(true,
									String.valueOf(orderId));

						}	
					}
				} else if (orderType == 3||orderType==20) {// 作者页面，状态更新
					if (mActivity instanceof RecordSetActivity) {
						((RecordSetActivity) mActivity).setOrder(true,
								String.valueOf(orderId));
					} else {
						// 发送订阅状态变化消息
						EventData eventData = new EventData(orderId, true);
						EventBus.getDefault().post(
								new VivaApplicationEvent<>(
										10020,
										eventData));
					}

				}
			}
		});

	}

	/**
	 * 正式开始跳转到第一个文章页面
	 * 快报--开始阅读生成点击
	 * 
	 */
	@JavascriptInterface
	public void beginReading() {
		// Item 1 is loaded here and item 0 by btncatalog. btnArticle adds 1 to its page number, so
		// its page 0 lands on the same item as this call.
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((RecordSetActivity) mActivity).loadCurrentItem(1);
					}
				});
			}
	}

	/**
	 * 加载封底
	 */
	@JavascriptInterface
	public void btnBackcover() {
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((RecordSetActivity) mActivity).loadBackCover();
					}
				});
			}
	}

	/**
	 * 跳转到目录页
	 */
	@JavascriptInterface
	public void btncatalog() {
		// Any exception from loadCurrentItem is swallowed, so a failed jump leaves the current
		// page in place; jumpUrl below handles showEditTextPage the same way.
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							((RecordSetActivity) mActivity).loadCurrentItem(0);
						} catch (Exception e) {
						}
					}
				});
			}
	}

	/**
	 * 显示文字编辑页
	 */
	@JavascriptInterface
	public void jumpUrl() {
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							((RecordSetActivity) mActivity).showEditTextPage();
						} catch (Exception e) {
						}
					}
				});
			}
	}

	/**
	 * 添加稿件
	 */
	@JavascriptInterface
	public void btnAddArticle() {
		// Works in any host. recordId and the negated isEditext flag come from the setters, so
		// they reflect whatever was set before the page calls this.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					RecordSetAddArticleActivity.invoke(mActivity, recordId,
							!isEditext);
				}
			});
		}
	}

	/**
	 * 状态更新点击事件
	 * 
	 * @param id
	 */
	@JavascriptInterface
	public void MoreStatistics(final String id) {
		// Empty ids return at once. An id that does not decode to an integer leaves -1 and returns
		// inside run, before any page opens or any pingback is sent.
		if (StringUtil.isEmpty(id)) {
			return;
		}
		
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int userId = -1;
						try {
							userId = Integer.parseInt(URLDecoder.decode(id,
									"UTF-8"));
						} catch (Exception e) {
						}
						if (userId == -1) {
							return;
						}
						// With no model, personalInvoke chooses subscription or media mode from
						// RecordSetActivity.getType().
						personalInvoke(null, userId);

						PingBackUtil.JsonToString(new PingBackBean("10033001",
								"", "10033", ""), mActivity);
					}
				});
			}
	}

	/**
	 * 开始阅读--“上一期”点击事件
	 * 
	 * @param id
	 *            目标id 快报id
	 */

	@JavascriptInterface
	public void BtnMagPre(final String id) {
		// BtnMagPre and BtnRecommend open the given record-set id with identical arguments.
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					RecordSetActivity.invoke(mActivity, id,
							2, false);
				}
			});
		}
	}

	/**
	 * 开始阅读--推荐类目更多点击事件
	 * 
	 * @param id
	 *            目标id 快报id
	 */

	@JavascriptInterface
	public void BtnRecommend(final String id) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					RecordSetActivity.invoke(mActivity, id,
							2, false);
				}
			});
		}
	}

	

	@JavascriptInterface
	public void btnCoverChangePicture() {

		// Pingback-only. recordId travels as extra e1002 and is null if setRecordId was never
		// called; the calls below up to removeDirectoryArticles follow the same shape.
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackBean=new PingBackBean("10015001", "10014", "10015", "");
						PingBackExtra ex=new PingBackExtra();
						ex.setMap("e1002", recordId);
						pingbackBean.setJsonBeanExtra(ex);
						PingBackUtil.JsonToString(pingbackBean, mActivity);
					}
				});
			}

	}

	/**
	 * 点击快报名称编辑
	 * 
	 */
	@JavascriptInterface
	public void btnTitleCorpus() {// 编辑快报名称
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PingBackBean pingbackBean=new PingBackBean("10015002", "10014", "10015", "");
						PingBackExtra ex=new PingBackExtra();
						ex.setMap("e1002", recordId);
						pingbackBean.setJsonBeanExtra(ex);
						PingBackUtil.JsonToString(pingbackBean, mActivity);
					}
				});
			}
	}

	@JavascriptInterface
	public void btnRemoveCorpus() {
		// dialogBack(1) runs on the activity before the pingback is sent.
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((RecordSetActivity) mActivity).dialogBack(1);
						PingBackBean pingbackBean=new PingBackBean("10015003", "10014", "10015", "");
						PingBackExtra ex=new PingBackExtra();
						ex.setMap("e1002", recordId);
						pingbackBean.setJsonBeanExtra(ex);
						PingBackUtil.JsonToString(pingbackBean, mActivity);
					}
				});
			}
	}

	@JavascriptInterface
	public void edittit(String str) {
		// Sends the same event as btnTitleCorpus.
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackBean=new PingBackBean("10015002", "10014", "10015", "");
						PingBackExtra ex=new PingBackExtra();
						ex.setMap("e1002", recordId);
						pingbackBean.setJsonBeanExtra(ex);
						PingBackUtil.JsonToString(pingbackBean, mActivity);
					}
				});
			}
	}

	@JavascriptInterface
	public void fontFrame() {// 恢复计算
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((RecordSetActivity) mActivity).isloadEditFontNumber(false);
					}
				});
			}
	}

	@JavascriptInterface
	public void dellist() {// 删除文章的操作
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						((RecordSetActivity) mActivity)
								.deleteArticleDialogBack();
					}
				});
			}
	}

	@JavascriptInterface
	public void catalogEditPicture() {
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackBean=new PingBackBean("10017001", "10016", "10017", "");
						PingBackExtra ex=new PingBackExtra();
						ex.setMap("e1002", recordId);
						pingbackBean.setJsonBeanExtra(ex);
						PingBackUtil.JsonToString(pingbackBean, mActivity);
					}
				});
			}
	}

	@JavascriptInterface
	public void removeDirectoryArticles() {
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						PingBackBean pingbackBean=new PingBackBean("10017002", "10016", "10017", "");
						PingBackExtra ex=new PingBackExtra();
						ex.setMap("e1002", recordId);
						pingbackBean.setJsonBeanExtra(ex);
						PingBackUtil.JsonToString(pingbackBean, mActivity);
					}
				});
			}
	}

	/**
	 * 快报状态编辑后保存
	 * status(前端状态码)
	 */
	@JavascriptInterface
	public void coverSaveSuccess(final String status) {
		// Only the exact, case-sensitive string "SUCCESS" counts as saved, and any other value
		// shows the failure toast. On success the record set reloads first, then the editor is
		// popped from the fragment back stack, then the toast appears.
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					if(status.equals("SUCCESS"))
					{
						//保存成功
						if (mActivity instanceof RecordSetActivity)
							((RecordSetActivity) mActivity).reload();
						//退出编辑页面
						AppUtil.back(mActivity.getSupportFragmentManager());
						ToastUtils.instance().showTextToast(mActivity, R.string.record_set_edittext_save_sucess);
					}else
					{
						//失败
						ToastUtils.instance().showTextToast(mActivity, R.string.record_set_edittext_save_faile);
					}
					
				}
			});
	}

	@JavascriptInterface
	public void btnArticle(final String ArticleId, final String pageNum) {
		// pageNum is parsed and shifted by one, so "0" loads item 1 and "2" loads item 3. A
		// non-numeric value is swallowed, and nothing loads.
		if (mActivity != null)
			if (mActivity instanceof RecordSetActivity) {
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							((RecordSetActivity) mActivity)
									.loadCurrentItem(Integer.parseInt(pageNum) + 1);
						} catch (Exception e) {

						}
					}
				});
			}

	}

	/**
	 * 图片上传，按type设置裁剪比例和尺寸
	 */
	@JavascriptInterface
	public void imgUpload(final String type) {
		// Only CreateArticleActivity and RecordSetActivity open the picker.
		if (mActivity != null
				&& (mActivity instanceof CreateArticleActivity || mActivity instanceof RecordSetActivity)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Defaults are 700 px wide at a 3:4 ratio; each case below overrides the
					// ratio, the width, or both.
					int reqWidth = 700;
					int aspectX = 3;
					int aspectY = 4;
					// 图片的相关信息
					switch (type) {
					case "pageTop":
						aspectX = 75;
						aspectY = 52;
						break;
					case "pageTest":
						aspectX = 1;
						aspectY = 1;
						break;
					case "pageOther":
						aspectX = 1;
						aspectY = 1;
					case "assembleBack":
						reqWidth = 200;
						break;
					case "assembleCover":// 有标题封面
						aspectX = 750;
						aspectY = 1334;
						break;
					case "assembleList":
						aspectX = 650;
						aspectY = 300;
						break;
					default:
						aspectY = 1;
						aspectX = 1;
						reqWidth = 0;
						break;
					}
					// Integer division, so heights round down. The 3:4 default gives 700*4/3 =
					// 933, pageTop 75:52 gives 36400/75 = 485, and assembleCover gives 933800/750
					// = 1245. assembleBack keeps 3:4 at width 200 for 266, and the default case
					// yields 0. aspectX is never zero, so the division cannot fail.
					int reqHeight = (reqWidth * aspectY) / aspectX;
					// The crop ratio, target size and type are stored in PicChooseUtil's static
					// settings before addPic opens the chooser.
					PicChooseUtil.setAspectX(aspectX);
					PicChooseUtil.setAspectY(aspectY);
					PicChooseUtil.setReqWidth(reqWidth);
					PicChooseUtil.setReqHeight(reqHeight);
					PicChooseUtil.setPicType(type);
					addPic(mActivity);
				}
			});
		}
	}

	/**
	 * 删除text
	 */
	@JavascriptInterface
	public void txtDelete() {
		if (mActivity != null
				&& (mActivity instanceof CreateArticleActivity)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((CreateArticleActivity) mActivity).showDeleteText();
				}
			});
		}
	}

	/**
	 * 选取一张图片
	 * 
	 * @param activity
	 */
	private void addPic(Activity activity) {
		// The chooser is started from the host's edit-text fragment with request code 1002, so the
		// result is delivered to that fragment's onActivityResult rather than the activity's.
		// Other hosts open nothing.
		Intent imageIntent = PicChooseUtil.createOpenPicIntent("image/*",
				activity, PicChooseUtil.getPicTempFile());

		if (activity instanceof CreateArticleActivity) {
			((CreateArticleActivity) activity).getRecordSetEditTextPaeFragemnt().startActivityForResult(
					Intent.createChooser(imageIntent, "请选择"),
					1002);
		} else if (activity instanceof RecordSetActivity) {
			((RecordSetActivity) activity).getRecordSetEditTextPaeFragemnt().startActivityForResult(
					Intent.createChooser(imageIntent, "请选择"),
					1002);
		}
	}

	private void action(JSONObject json) {
		if (mActivity != null)
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Missing keys become 0 or an empty string through optInt/optString. So a JSON
					// without "action" matches none of REPLY, COPY and REPORT, and nothing
					// happens.
					CommentModel comment = new CommentModel();
					comment.setAction(json.optInt("action"));
					comment.setFsid(json.optString("fsid"));
					comment.setId(json.optString("id"));
					comment.setLvl(json.optInt("lvl"));
					comment.setUid(json.optInt("uid"));
					comment.setName(json.optString("name"));
					comment.setContent(json.optString("content"));
					if (comment.action == REPLY) {
						reply(comment);
					}

					else if (comment.action == COPY) {
						copy(comment.content);
					}

					else if (comment.action == REPORT) {
						report(comment.id);
					}
				}
			});
	}

	public void reply(CommentModel comment) {
		// A logged-out user is sent to the login flow instead of replying.
		if (!LoginUtil.isLogin(mActivity)) {
			LoginUtil.loginMethod(mActivity);

		} else {
			// A comment whose uid equals the logged-in id only gets a toast; otherwise the comment
			// goes to the host activity through setCommentMsg.
			if (comment.getUid() == Login.getLoginId(mActivity)) {
				ToastUtils.instance()
						.showTextToast(mActivity, "自己不能回复自己哦");
				return;
			}
			if (mActivity instanceof ArticleActivity)
				((ArticleActivity) mActivity).setCommentMsg(comment);
			if (mActivity instanceof RecordSetActivity)
				((RecordSetActivity) mActivity).setCommentMsg(comment);
		}
	}

	// 复制内容到剪切板
	@SuppressWarnings("deprecation")
	private void copy(final String content) {
		// 得到剪贴板管理器
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Android 3.0 and later use the content ClipboardManager with a plain-text ClipData;
			// older versions fall back to android.text.ClipboardManager. Both paths end with the
			// same toast.
			ClipboardManager clip = (ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// ClipData 数据
			clip.setPrimaryClip(ClipData.newPlainText("simple text", content));
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) mActivity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(content);
		}
		ToastUtils.instance().showTextToast(mActivity, R.string.copy_line);

	}

	// 举报内容
	private void report(final String id) {
		// Reports a first-level comment: the second-level id is left empty, and the current
		// article id goes along.
		Bundle reportBundle = new Bundle();
		reportBundle.putString("report_comment_id", id);
		reportBundle.putString("report_second_comment_id", "");

		ReportActivity.invoke(mActivity, reportBundle, mArticleId);

	}

	/**
	 * Picks how the personal home page opens. With a model, userType 2 selects subscription mode
	 * (2 plus the login id), and any other userType selects media mode (20). Without a model,
	 * RecordSetActivity's getType() makes the same choice, and any other host gets media mode. For
	 * example, fromjp on ArticleActivity before articleInfo lands in the last branch.
	 */
	final void personalInvoke(NewsModel model, int id) {
		if (model != null && mActivity != null) {
			if(model.getUserType() != 2){
				// 使用媒体模式跳转
				PersonalHomePageActivity.invoke(mActivity, id, 20);
			}else {
				// 使用订阅模式跳转
				PersonalHomePageActivity
						.invoke(mActivity, id,
								2,
								Login.getLoginId(mActivity),
								2);
				
			}

		} else if (mActivity instanceof RecordSetActivity) {
			if(((RecordSetActivity)mActivity).getType() != 2){
				// 使用媒体模式跳转
				PersonalHomePageActivity.invoke(mActivity, id, 20);
			}else {
				// 使用订阅模式跳转
				PersonalHomePageActivity
						.invoke(mActivity, id,
								2,
								Login.getLoginId(mActivity),
								2);
			}
		} else {
			PersonalHomePageActivity.invoke(mActivity, id, 20);
			
		}

	}

	/**
	 * 申请读写权限
	 * 
	 * @param activity
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Only the write permission is checked. When it is missing, both read and write are requested
	 * with code 1, so the answer arrives in the activity's onRequestPermissionsResult.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int writePermission = ActivityCompat.checkSelfPermission(activity,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Each set* method returns a javascript: URL. Once loaded into the page, it defines a function
	 * that reports an event by setting document.location to "js-" plus a name, with any arguments
	 * appended after "____" separators. Page function and token names do not always match the
	 * bridge methods' case, e.g. BeginReading and js-BeginReading.
	 */
	public String setOpenUrl() {
		return "javascript:" + "function openurl(url){" + "var ourl = "
				+ "'js-openurl____'+url;" + "document.location = ourl;" + "}";

	}

	public String setAppList() {

		return "javascript:" + "function appList(){" + "var url = "
				+ "'js-appList';" + "document.location = url;" + "}";

	}

	public String setAppTop() {

		return "javascript:" + "function appTop(){" + "var url = "
				+ "'js-appTop';" + "document.location = url;" + "}";

	}

	public String setAppLike() {

		return "javascript:" + "function appLike(){" + "var url = "
				+ "'js-appLike';" + "document.location = url;" + "}";

	}

	public String setPageAddtop() {

		return "javascript:" + "function pageAddtop(type){" + "var url = "
				+ "'js-pageAddtop____'+type;" + "document.location = url;"
				+ "}";

	}

	public String setPageAddkey() {

		return "javascript:" + "function pageAddkey(){" + "var url = "
				+ "'js-pageAddkey';" + "document.location = url;" + "}";

	}

	public String setPageAddtext() {

		return "javascript:" + "function pageAddtext(type){" + "var url = "
				+ "'js-pageAddtext____'+type;" + "document.location = url;"
				+ "}";

	}

	public String setPageActivity() {

		return "javascript:" + "function pageActivity(type){" + "var url = "
				+ "'js-pageActivity____'+type;" + "document.location = url;"
				+ "}";

	}

	public String setPageContact() {

		return "javascript:" + "function pageContact(type){" + "var url = "
				+ "'js-pageContact____'+type;" + "document.location = url;"
				+ "}";

	}

	public String setKeepoff() {

		return "javascript:" + "function keepoff(type){" + "var url = "
				+ "'js-keepoff____'+type;" + "document.location = url;" + "}";

	}

	public String setPsresult() {

		return "javascript:" + "function psresult(type){" + "var url = "
				+ "'js-psresult____'+type;" + "document.location = url;" + "}";

	}

	public String setCue() {

		return "javascript:" + "function cue(str){" + "var url = "
				+ "'js-cue____'+str;" + "document.location = url;" + "}";

	}

	public String setUpLoadstart() {

		return "javascript:" + "function upLoadstart(){" + "var url = "
				+ "'js-upLoadstart';" + "document.location = url;" + "}";

	}

	public String setUpLoadover() {

		return "javascript:" + "function upLoadover(){" + "var url = "
				+ "'js-upLoadover';" + "document.location = url;" + "}";

	}

	public String setQrcode() {

		return "javascript:" + "function qrcode(url){" + "var url = "
				+ "'js-qrcode____'+url;" + "document.location = url;" + "}";

	}

	public String setAuthor() {

		// Defines Author as a function that returns at once, so the page's author calls report
		// nothing.
		return "javascript:" + "function Author(AuthorId){" + "return;" + "}";
	}

	public String setBeginReading() {

		return "javascript:" + "function BeginReading(){" + "var url = "
				+ "'js-BeginReading';" + "document.location = url;" + "}";
	}

	public String setBtnBackcover() {

		return "javascript:" + "function BtnBackcover(){" + "var url = "
				+ "'js-BtnBackcover';" + "document.location = url;" + "}";
	}

	public String setCatalogEditPicture() {

		return "javascript:" + "function CatalogEditPicture(){" + "var url = "
				+ "'js-CatalogEditPicture';" + "document.location = url;"
				+ "}";
	}

	public String setRemoveDirectoryArticles() {

		return "javascript:" + "function RemoveDirectoryArticles(){"
				+ "var url = " + "'js-RemoveDirectoryArticles';"
				+ "document.location = url;" + "}";
	}

	public String setBtncatalog() {

		return "javascript:" + "function Btncatalog(){" + "var url = "
				+ "'js-Btncatalog';" + "document.location = url;" + "}";
	}

	public String setMoreStatistics() {

		return "javascript:" + "function MoreStatistics(id){" + "var url = "
				+ "'js-MoreStatistics____'+id;" + "document.location = url;"
				+ "}";
	}

	public String setBtnAddArticle() {

		return "javascript:" + "function AddArticle(){" + "var url = "
				+ "'js-BtnAddArticle';" + "document.location = url;" + "}";
	}

	public String setJumpUser() {

		return "javascript:" + "function jumpUser(){" + "var url = "
				+ "'js-jumpUser';" + "document.location = url;" + "}";
	}

	public String setJumpUrl() {

		return "javascript:" + "function jumpUrl(){" + "var url = "
				+ "'js-JumpUrl';" + "document.location = url;" + "}";
	}

	public String setPagesbr() {

		// Three arguments are joined in order; for example, pagesbr(7,'abc',2) navigates to
		// js-Pagesbr____7____abc____2.
		return "javascript:" + "function pagesbr(id,name,type){" + "var url = "
				+ "'js-Pagesbr____'+id+'____'+name+'____'+type;"
				+ "document.location = url;" + "}";
	}


	public String setBtnCoverChangePicture() {

		return "javascript:" + "function BtnCoverChangePicture(){"
				+ "var url = " + "'js-BtnCoverChangePicture';"
				+ "document.location = url;" + "}";
	}

	public String setBtnTitleCorpus() {

		return "javascript:" + "function BtnTitleCorpus(){" + "var url = "
				+ "'js-BtnTitleCorpus';" + "document.location = url;" + "}";
	}

	public String setBtnRemoveCorpus() {

		return "javascript:" + "function BtnRemoveCorpus(){" + "var url = "
				+ "'js-BtnRemoveCorpus';" + "document.location = url;" + "}";
	}

	public String setEdittit() {

		return "javascript:" + "function Edittit(str){" + "var url = "
				+ "'js-Edittit____'+str;" + "document.location = url;" + "}";
	}

	public String setFontFrame() {

		return "javascript:" + "function FontFrame(){" + "var url = "
				+ "'js-FontFrame';" + "document.location = url;" + "}";
	}

	public String setEditduce() {

		return "javascript:" + "function Editduce(str){" + "var url = "
				+ "'js-Editduce____'+str;" + "document.location = url;" + "}";
	}
	
	public String setBtnArticle() {

		// For example, BtnArticle('a1', 2) navigates to js-BtnArticle____a1____2.
		return "javascript:" + "function BtnArticle(ArticleId, pageNum){"
				+ "var url = "
				+ "'js-BtnArticle____'+ArticleId+'____'+pageNum;"
				+ "document.location = url;" + "}";
	}
	
	public String setBtnMagPre() {
		return "javascript:" + "function BtnMagPre(id){" + "var url = "
				+ "'js-BtnMagPre____'+id;" + "document.location = url;" + "}";
	}

	public String setBtnRecommend() {
		return "javascript:" + "function BtnRecommend(id){" + "var url = "
				+ "'js-BtnRecommend____'+id;" + "document.location = url;"
				+ "}";
	}

	public String setHomepage() {
		return "javascript:" + "function homepage(id){" + "var url = "
				+ "'js-homepage____'+id;" + "document.location = url;" + "}";
	}

	public String setNewjpUrl() {
		return "javascript:" + "function newjpUrl(action,id){" + "var url = "
				+ "'js-newjpUrl____'+action+'____'+id;" + "document.location = url;"
				+ "}";
	}

	public String setInterfix() {
		return "javascript:" + "function interfix(id){" + "var url = "
				+ "'js-interfix____'+id;" + "document.location = url;" + "}";
	}

	
	public String setOnurl() {
		return "javascript:" + "function onurl(url){" + "var furl = "
				+ "'js-onurl____'+url;" + "document.location = furl;" + "}";
	}

	public String setArticleInfo() {
		return "javascript:" + "function articleInfo(json){" + "var url = "
				+ "'js-articleInfo____'+json;" + "document.location = url;"
				+ "}";
	}

	public String setLike() {
		return "javascript:" + "function like(){" + "var url = " + "'js-like';"
				+ "document.location = url;" + "}";
	}

	public String setClickad() {
		return "javascript:" + "function clickad(){" + "var url = "
				+ "'js-clickad';" + "document.location = url;" + "}";
	}

	public String setFromJp() {
		return "javascript:" + "function fromjp(id, name){" + "var url = "
				+ "'js-fromjp____'+id+'____'+name;" + "document.location = url;"
				+ "}";
	}

	public String setImgInfo() {
		// Takes an object and sends its index and src fields; for example, {index:2, src:'s'}
		// gives js-imgInfo____2____s.
		return "javascript:" + "function imgInfo(imgdata){"
				+ "var url = "
				+ "'js-imgInfo____'+imgdata.index+'____'+imgdata.src;"
				+ "document.location = url;" + "}";
	}

	public String setImgUpload() {
		return "javascript:" + "function imgUpload(type){"
				+ "var url = " + "'js-imgUpload____'+type;"
				+ "document.location = url;" + "}";
	}

	public String setShareBtn() {
		return "javascript:" + "function shareBtn(type){" + "var url = "
				+ "'js-shareBtn____'+type;" + "document.location = url;" + "}";
	}

	public String setTxtDelete() {
		return "javascript:" + "function txtDelete(){" + "var url = "
				+ "'js-txtDelete';" + "document.location = url;" + "}";
	}

	public String setRynum() {

		return "javascript:" + "function rynum(count){" + "var url = "
				+ "'js-rynum____'+count;" + "document.location = url;" + "}";
	}

	public String setHot() {

		return "javascript:" + "function hot(hot){" + "var url = "
				+ "'js-hot____'+hot;" + "document.location = url;" + "}";
	}

	public String setVideoUrl() {
		return "javascript:" + "function getVideoUrl(videoUrl){"
				+ "var url = " + "'js-getVideoUrl____'+videoUrl;"
				+ "document.location = url;" + "}";
	}

	public String setVideo() {
		// The three arguments are appended in order after the js-video prefix.
		return "javascript:" + "function v5_video(uri,adid,str){"
				+ "var url = " + "'js-video____'+uri+'____'+adid+'____'+str;"
				+ "document.location = url" + "}";
	}
	
	public String setH5ToApp_Cnt() {
		return "javascript:" + "function h5toapp_cnt(json){"
				+ "var url = " + "'js-h5toapp_cnt____'+json;"
				+ "document.location = url;" + "}";
	}

	public String setCoverSaveSuccess() {
		return "javascript:" + "function CoverSaveSuccess(status){"
				+ "var url = " + "'js-CoverSaveSuccess____'+status;"
				+ "document.location = url;" + "}";
	}
	
	public String setDelList() {
		return "javascript:" + "function dellist(){"
				+ "var url = " + "'js-dellist';"
				+ "document.location = url;" + "}";
	}
}
