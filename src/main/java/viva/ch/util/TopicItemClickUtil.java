/*
 * Turns a click on a TopicItem into the screen or system action chosen by its action code, then
 * reports the click. onFocusClick is the main entry point. It checks the item, rewrites the file
 * URL and branches on getAction() to start an activity or intent. Unless a branch returns early,
 * it then sends a background request for stype 6, calls pingBackReport, and for most actions sends
 * a read report. pingBackReport builds pingback fields from the host Context's class and the
 * action, and sends only when e1x ends up non-empty. adOnClick parses an ad's JSON target into a
 * TopicItem and passes it to onTypeClick, which handles five actions and reports nothing.
 */
package viva.ch.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;

import org.json.JSONException;
import org.json.JSONObject;

import viva.ch.R;
import viva.ch.activity.ArticleActivity;
import viva.ch.activity.ComicPageActivity;
import viva.ch.activity.InterestActivity;
import viva.ch.activity.PictureActivity;
import viva.ch.activity.ReflashListActivity;
import viva.ch.activity.TopicContentActivity;
import viva.ch.activity.VoteActivity;
import viva.ch.activity.WebActivity;
import viva.ch.home.InterestPageFragmentActivity;
import viva.ch.home.MagazineActivity;
import viva.ch.home.SelfMediaActivity;
import viva.ch.liveroom.LiveDetailActivity;
import viva.ch.meta.Login;
import viva.ch.meta.topic.TopicItem;
import viva.ch.mine.activity.PersonalHomePageActivity;
import viva.ch.network.HttpHelper;
import viva.ch.network.NetworkUtil;
import viva.ch.pingback.PingBackBean;
import viva.ch.pingback.PingBackExtra;
import viva.ch.pingback.PingBackUtil;
import viva.ch.recordset.activity.RecordSetActivity;
import viva.ch.widget.ToastUtils;

public class TopicItemClickUtil {
	
	/**
	 * The lint suppression covers the ACTION_CALL intent started for action 2. The info string is
	 * split on "_" by several branches: "12_3" gives first part "12" and second part "3". With
	 * fewer than two parts, the defaults stay.
	 */
	@SuppressLint("MissingPermission")
	public static void onFocusClick(TopicItem item,Context mContext, int pos, boolean isFeed,String info){
		if(item == null){
			return;
		}
		
		if(TextUtils.isEmpty(item.getUrl())){
			return;
		}
		
		// The trimmed url is what most branches launch with; some branches pass item.getUrl()
		// untrimmed instead.
		String url = item.getUrl().trim();
			
			// The rewrite is written back into item, so every branch below that reads getFileurl()
			// sees the rewritten value.
			if(item.getFileurl() != null){
				String fileUrl = item.getFileurl().replace("&appId=YOUR_OLD_APP_ID", "&appid=YOUR_APP_ID");
				item.setFileurl(fileUrl);
			}

            int action = item.getAction();
            //进入文库详情页
            if(action == 0 ){
                RecordSetActivity.invoke(mContext,url,2,false);
            }else if (action == 111){
                // Defaults: type -1 and empty catalog id. Info "12_3" gives type 3 and catalog
                // "12". A null info with ext "9" gives catalog "9" and type 1.
                int comicType = -1;
                String comicCataId = "";
                try {
                    if (null != info) {
                        String[] mcs = info.split("_");
                        if (mcs.length > 1) {
                            // parseInt runs before comicCataId is assigned. A non-numeric second
                            // part therefore keeps both defaults and skips the ext fallback, and
                            // the finally block still opens the comic page.
                            comicType = Integer.parseInt(mcs[1]);
                            comicCataId = mcs[0];
                        }
                    }
                    if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(comicCataId)) {
                        comicCataId = item.getExt();
                        comicType = 1;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    Intent comicIntent = new Intent(mContext,
                            ComicPageActivity.class);
                    comicIntent.putExtra("comicId", url);
                    comicIntent.putExtra("tagType", comicType);
                    // A catalog id of "-4" takes the tag id from the item's block id instead of
                    // from info.
                    if(comicCataId.equals("-4")){
                        comicIntent.putExtra("tagId", item.getBlockid());
                    }else{
                        comicIntent.putExtra("tagId", comicCataId);
                    }
                    // isFromZQ is true only when the host context is a ReflashListActivity.
                    if(mContext instanceof ReflashListActivity){
                        comicIntent.putExtra("isFromZQ",true);
                    }else{
                        comicIntent.putExtra("isFromZQ",false);
                    }
                    mContext.startActivity(comicIntent);
                }
            }else if(action == 1){
                if (URLUtil.isNetworkUrl(url)) {
                    Uri linkUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,linkUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);

                    // Stype 7, 10 and 12 also count an advertisement task, and only after the
                    // intent is started.
                    if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12) {
                        CommonUtils.getCommonInstance().countTask(mContext, CommonUtils.TaskType.task_advertisment);
                    }

                }

            }else if(action == 2){
                //拨打电话
                if (!PhoneNumberUtils.isGlobalPhoneNumber(url)) {
                    // An invalid number returns here, so no pingback or read report is sent.
                    ToastUtils.instance().showTextToast("号码不正确");
                    return;
                }

                // ACTION_CALL places the call directly instead of opening the dialer.
                Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + url));
                mContext.startActivity(callIntent);

            }else if(action == 3){
                //系统浏览器打开
                if(URLUtil.isNetworkUrl(url)) {
                    // Actions 3 and 4 open the link in an external viewer without
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    Uri linkUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,linkUri);
                    mContext.startActivity(intent);
                }
            }else if(action == 4){
                if(URLUtil.isNetworkUrl(url)) {
                    Uri linkUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,linkUri);
                    mContext.startActivity(intent);
                }
            }else if(action == 5){
                //下载apk
                if(URLUtil.isNetworkUrl(url) && url.endsWith(".apk")){
                    // A network URL ending in ".apk" goes to the system viewer. Other network URLs
                    // open in WebActivity, and anything else opens nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else if(URLUtil.isNetworkUrl(url)){
                    //网页链接从WebActivity打开
                    WebActivity.invoke(mContext, url,null);
                    // The ad flag is set on WebActivity only after invoke, and only for stype 7,
                    // 10 or 12.
                    if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12){
                        WebActivity.setIfAd(true);
                    }
                }
            }else if(action == 7){
                //不跳转
            }else if(action == 11){
                //不跳转
            }else if(action == 12){
                String magId = url;
                if(TextUtils.isEmpty(magId)){
                    ToastUtils.instance().showTextToast(R.string.null_mag_id);
                    return;
                }
            }else if(action == 13){
                // A non-numeric url is caught here, as in actions 106 and 107, so the pingback and
                // read report below are still sent.
                try{
                    PersonalHomePageActivity.invoke(mContext,Integer.parseInt(item.getUrl()),2,Login.getLoginId(mContext),2);
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }else if(action == 15){
                //投票
                VoteActivity.invoke(mContext,item.getUrl());
            }else if(action == 105){
                // Opens the exciting-activity list for the raw url with an empty title.
                ReflashListActivity.invoke(mContext,ReflashListActivity.TYPE_EXCITING_ACTIVITY,String.valueOf(item.getUrl()),false,"");
            }else if(action == 101 || action == 103){
                //文章详情
                if (item.getDocs() != 0L) {
                    // Items with a non-zero docs count go to the record set page. The return skips
                    // the pingback and the stype-6 request.
                    RecordSetActivity.invoke(mContext, item, info);
                    return;
                }
                // SOURCE is a static field on ArticleActivity and must be set before invoke: "3"
                // for feed clicks, "0" otherwise.
                if (isFeed) {
                    ArticleActivity.SOURCE = "3";
                } else {
                    ArticleActivity.SOURCE = "0";
                }
                String recordId = "";
                String streamType = "";
                // fromInfo stays true unless ext supplies the record id. Here the ext fallback
                // runs only when info is non-null. For example, info "77" with ext "5" gives
                // recordId "5" and fromInfo false, while a null info leaves recordId "".
                boolean fromInfo = true;
                try {
                    if (null != info) {
                        String[] records = info.split("_");
                        if (records.length > 1) {
                            recordId = records[0];
                            streamType = records[1];
                        }
                        if (!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(recordId)) {
                            recordId = item.getExt();
                            fromInfo = false;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } finally {
                    // For stype 4, video metadata is built from the item, and the duration is
                    // formatted from getSubCount().
                    if (item.getStypeid() == 4) {
                        VivaVideo video = new VivaVideo();
                        video.videoTitle = item.getTitle();
                        video.videoSource = item.getChannels();
                        video.videoCoverUrl = item.getImg();
                        video.videoDuration = DateUtil.parserTimeLongToHMS(item.getSubCount());
                        ArticleActivity.invoke(mContext, url, item.getStypeid(), item.isArtificial(), item.getSource(), recordId, video, item.getFileurl(), false, item, fromInfo, streamType);
                    } else if (recordId.equals("-4")) {
                        // Only a record id of "-4" forwards item.getSource(); the else branch
                        // passes an empty source.
                        ArticleActivity.invoke(mContext, url, item.getStypeid(), item.isArtificial(), item.getSource(), recordId, item, item.getFileurl(), streamType);
                    } else {
                        ArticleActivity.invoke(mContext, url, item.getStypeid(), item.isArtificial(), "", recordId, item, item.getFileurl(), streamType);
                    }
                }
            }else if(action == 104 || action == 6){
                // Actions 104 and 6 open the same topic list, titled with the item's title.
                ReflashListActivity.invoke(mContext,ReflashListActivity.TYPE_TOPIC,String.valueOf(item.getUrl()),false,item.getTitle());
            }else if(action == 102){
            	// ids falls back to ext in both paths. comicCatalogId stays "" unless info has two
            	// parts.
            	String ids = "";
                String comicCatalogId = "";
                if( null != info ){
                    try {
                        String[] mids = info.split("_");
                        if(mids.length > 1){
                            ids = mids[0];
                            comicCatalogId = mids[1];
                        }
                        if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(ids)) {
                            ids = item.getExt();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } finally {
                        if(ids.equals("-4")){
                          // For "-4", the block id replaces ids and the ReflashListActivity flag
                          // is always false.
                          PictureActivity.invoke(mContext, url, String.valueOf(item.getStypeid()),true,item.getBlockid(),item,false,comicCatalogId);
                        }else{
                            // The trailing flag is true only when hosted in a ReflashListActivity.
                            if(mContext instanceof ReflashListActivity){
                            	PictureActivity.invoke(mContext, url, String.valueOf(item.getStypeid()),true,ids,item,true,comicCatalogId);
                            }else{
                            	PictureActivity.invoke(mContext, url, String.valueOf(item.getStypeid()),true,ids,item,false,comicCatalogId);
                            }
                        }
                    }
                }else{
                    if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(ids)) {
                        ids = item.getExt();
                    }
                	if(ids.equals("-4")){
                		 PictureActivity.invoke(mContext, url, String.valueOf(item.getStypeid()),true, item.getBlockid(), item, false,comicCatalogId);
                	}else{
                        if(mContext instanceof ReflashListActivity) {
                            PictureActivity.invoke(mContext, url, String.valueOf(item.getStypeid()), true, ids, item, true, comicCatalogId);
                        }else{
                            PictureActivity.invoke(mContext, url, String.valueOf(item.getStypeid()), true, ids, item, false, comicCatalogId);
                        }
                	}
                }
            }else if(action == 120){
                // Action 120 passes the whole item and info to the record set page.
                RecordSetActivity.invoke(mContext,item,info);
            }else if(action == 106){
            	//跳转到个人主页
                try{
                    // This catches every exception, not just a failed parse, so reporting below
                    // still runs.
                    PersonalHomePageActivity.invoke(mContext,Integer.parseInt(item.getUrl()),2,Login.getLoginId(mContext),2);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else if(action == 108){
                //兴趣分类
                if(item.getTemplate() == 20005) {
                    // Template 20005 adds a trailing true argument. The same template also skips
                    // the read report at the end.
                    InterestActivity.invoke(mContext, item.getId(), 1, Login.getLoginId(mContext), 108, item.getUrl(), item.getTitle(), true);
                }else{
                    InterestActivity.invoke(mContext, item.getId(), 1, Login.getLoginId(mContext), 108, item.getUrl(), item.getTitle());
                }
            }else if(action == 107){
                try{
                    // Opens the personal page with different arguments from action 106. Any
                    // exception is caught.
                    PersonalHomePageActivity.invoke(mContext, Integer.parseInt(item.getUrl()), 20, true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(action == -1){
                //不跳转

            }else if(action == 112){
            	 //专题详情
            	Bundle data = new Bundle();
            	// The topic id is the trimmed url, and no article URL is given.
            	data.putInt("type", item.getStypeid());
            	data.putString("title", item.getTitle());
            	data.putString("topicId", url);
            	data.putString("topicArticleUrl", null);
            	TopicContentActivity.invoke(mContext, data, 0);
            }else if(action == 113){
            	// Actions 113 and 114 pass their own action code to WebActivity.
            	WebActivity.invoke(mContext, url,action);
            }else if(action == 114){
            	WebActivity.invoke(mContext, url,action);
            }else if(action == 115){
            	//直播
          		if (NetworkUtil.isNetConnected(mContext)) {
          			String ids = "";
                     try {
                         if (null != info) {
                             String[] mids = info.split("_");
                             if (mids.length > 1) {
                                 ids = mids[0];
                             }
                         }
                         if(!TextUtils.isEmpty(item.getExt()) && TextUtils.isEmpty(ids)) {
                             ids = item.getExt();
                         }
                     } catch (NumberFormatException e) {
                         e.printStackTrace();
                     } finally {
                     	// The page opens from the finally block, so a parse failure in info cannot
                     	// stop it.
                     	LiveDetailActivity.invoke(mContext, item.getUrl(),item.getFollowCount(),String.valueOf(item.getStypeid()), null,item);
                     }
          		}else{
          			// With no network, only a toast is shown; the reporting below still runs.
          			ToastUtils.instance().showTextToast(R.string.network_not_available);
          		}
			 }else{
            	// Unknown actions show a toast but still fall through to the reporting.
            	ToastUtils.instance().showTextToast(R.string.click_type_not_find);
			}
			
		// Stype 6 items send a request off the caller's thread. The id is captured as a String
		// before the Runnable is built.
		if(item.getStypeid() == 6) {
            String id = String.valueOf(item.getId());
            AppUtil.startUnImportTask(new Runnable() {
                @Override
                public void run() {
                    (new HttpHelper()).sendWonderfulPartyData(id);
                }
            });
        }
		
		// The sub id passed on is derived from the same info string the branches parsed.
		pingBackReport(mContext, item, pos, isFeed, url, DataTools.getSubId(info));
		
		// The read report is skipped for template 20005 and for actions 0, 5, 101, 103 and 107.
		if(item.getTemplate() != 20005 && action!=101 && action != 107 && action != 5 && action != 101 && action != 103 && action != 0){
			if(action == 115){
				
				TopicItem topicItem = new TopicItem();
				topicItem.setFileurl(item.getFileurl());
				topicItem.setDesc(item.getDesc());
				topicItem.setCollect(item.isCollect());
				topicItem.setFollowCount(item.getFollowCount());
				topicItem.setStypeid(item.getStypeid());
				topicItem.setTagId(item.getTagId());
				topicItem.setBlockid(item.getBlockid());
				topicItem.setSubtitle(item.getSubtitle());
				topicItem.setTitle(item.getTitle());
				topicItem.setAction(item.getAction());
				topicItem.setTemplate(item.getTemplate());
				topicItem.setStatus(item.getStatus());
				topicItem.setExt(item.getExt());
				topicItem.setUrl(item.getUrl());
				topicItem.setImg(item.getImg());
				topicItem.setSubCount(item.getSubCount());
			}else{
				(new HttpHelper()).reportRead(String.valueOf(item.getUrl()),String.valueOf(item.getStypeid()),"");
			}
			
	    }
	}
	/**
	 * Returns without reporting on a null item or context. e07 comes from the host class, e08 from
	 * the action, and e1x from the host, the action or the interest-page rule.
	 */
	public static  void pingBackReport(Context context,TopicItem item,int pos,boolean isFeed,String url,String subId){
		if(item == null){
			return;
		}
		if(context == null){
			return;
		}
		
		int action = item.getAction();
		String e07 = "", e08 = "", e1x = "";
		PingBackExtra beanExtra  = new PingBackExtra();
		// The interest page check is kept because it is used twice: for e07 here and for e1x
		// later.
		boolean isInftest = context instanceof InterestPageFragmentActivity;

		if (isInftest) {
			e07 = "01107";
		}
		else if(context instanceof ArticleActivity) {
			e07 = "01121";
		}
		else if(context instanceof MagazineActivity) {
			e07 = "01153";
		}
		else if (context instanceof SelfMediaActivity){
			e07 = "01164";
			e1x = "011640003";
		}
		else if (context instanceof ReflashListActivity){
			// A ReflashListActivity adds fields only in exciting-activity mode: e78 gets the
			// section id and e44 gets the action.
			ReflashListActivity ra = (ReflashListActivity)context;
			if (ra.getisExcitingActivitY()){
				e07 = "01182";
				e1x = "011180002";

				beanExtra.setMap("e78",ra.getSectionId());
				beanExtra.setMap("e44",String.valueOf(action));
			}
		}

		// Actions with empty branches leave e08 as "". Inside a SelfMediaActivity, actions 0, 6
		// and 104 also leave it empty.
		if(action == 0){
			if (!(context instanceof SelfMediaActivity)) {
				e08 = "01129";
		}
		}else if (action == 1){
		}else if (action == 2){
		}else if (action == 3){
		}else if (action == 4){
		}else if (action == 5){
			e08 = "01162";
		}else if (action == 7){
		}else if (action == 11){
		}else if (action == 12){
		}else if (action == 13){
			if(item.getStypeid() == 8) {
				e08 = "01136";
			}else if (item.getStypeid() == 2){
				e08 = "01137";
			}
		}else if (action == 15){
			e08 = "01139";
		}else if (action == 105){
			e08 = "01118";
			e1x = "011180002";
		}else if (action == 103){
		}else if (action == 101){
			// Action 101 in a SelfMediaActivity sets e07 and e1x instead of e08.
			if (context instanceof SelfMediaActivity) {
				e07 = "01164";
				e1x = "011640003";
			}else{
				e08 = "01121";
			}
		}else if (action == 104){
			if (!(context instanceof SelfMediaActivity)) {
				e08 = "01135";
			}
			
		}else if (action == 6){
			if (!(context instanceof SelfMediaActivity)) {
				e08 = "01135";
			}
        }else if (action == 102){
        	e08 = "01125";
        }
		
		// An ArticleActivity host never sends a pingback, even though e07 was set above.
		if(context instanceof ArticleActivity){
			return;
		}
		// On the interest page, e1x is replaced according to isFeed, whatever was set earlier.
		if (isInftest) {

			if (isFeed)
			{
				e1x = "011070001";
			}
			else{
				e1x = "011070004";
			}
		}
		
		// Nothing is sent without an e1x. For example, a MagazineActivity host with action 102
		// gets e07 and e08, but e1x stays empty, so it returns here. Action 105 always sets e1x.
		if(StringUtil.isEmpty(e1x)){
			return;
		}
		
		// Built with the computed e1x, but feed clicks in a SelfMediaActivity replace it just
		// below.
		PingBackBean bean =  new  PingBackBean(e1x , "", e07, e08);
		
		String contentId = subId;
		
		// For feed clicks, the position goes into e45 except in a SelfMediaActivity, and the item
		// id always goes into e77.
		if (isFeed){
			
			if (context instanceof SelfMediaActivity) {
			bean = new  PingBackBean("011640001" , "", e07, e08);
			}else{
				beanExtra.setMap("e45",String.valueOf(pos));
			}
			beanExtra.setMap("e77","" + item.getId());
			
			// e55 and e59 are set to "3" depending on the action and on whether the host is a
			// SelfMediaActivity.
			try {
				if (action == 0){
					beanExtra.setMap("e55", ""+3);
					if (context instanceof SelfMediaActivity) {
						 beanExtra.setMap("e59", ""+3);
					}
				}else if(action == 101 || action == 102){
					if (context instanceof SelfMediaActivity) {
						beanExtra.setMap("e55", ""+3);
					}
					beanExtra.setMap("e59", ""+3);
				}
				else if (action == 6){

					if (context instanceof SelfMediaActivity) {
						beanExtra.setMap("e55", ""+3);
						beanExtra.setMap("e59", ""+3);
					}
				}
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
				
			
		}else{
			
			// For non-feed clicks, Magazine and SelfMedia hosts clear contentId, so e48 is left
			// out. Other hosts record the stype and the position.
			if (context instanceof MagazineActivity || context instanceof SelfMediaActivity) {
				contentId = "";
			}else{
				beanExtra.setMap("e50",String.valueOf(item.getStypeid()));
			    beanExtra.setMap("e45",String.valueOf(pos));
			}
		}

		// Outside a SelfMediaActivity, e44 is given the item's source.
		if (!(context instanceof SelfMediaActivity)){
			beanExtra.setMap("e44", item.getSource());
		}

		// e48 is added only when a content id remains, so an empty sub id also leaves it out.
		if(!TextUtils.isEmpty(contentId)) {
			beanExtra.setMap("e48", contentId);
		}

		bean.setJsonBeanExtra(beanExtra);
		// The extra map is attached before the bean is handed to PingBackUtil.
		PingBackUtil.JsonToString(bean, context);
	}

	/**
	 * On a JSONException, the error is printed and nothing opens. With an empty subuId, info is
	 * built from the item as "<id>_<stypeid>", so id 42 with stype 7 gives "42_7". Clicks are
	 * always treated as feed clicks at position 0.
	 */
	public static void adOnClick(Context context, AdData adData, String subuId) {

	    try {
                JSONObject data = new JSONObject( adData.target);//广告数据
                TopicItem item = new TopicItem(data);
                if (TextUtils.isEmpty(subuId)) {
					onTypeClick(item,context,true,item.getId()+"_"+item.getStypeid(),0);
                }else{
					onTypeClick(item,context,true,subuId,0);
				}
            } catch (JSONException e) {
                e.printStackTrace();
             }

	}


	/**
	 * Handles only actions 104, 101, 0, 1 and 5; any other action does nothing. No pingback, read
	 * report or stype-6 request is sent from here.
	 */
	private static void onTypeClick(TopicItem item, Context mContext, boolean isFeed, String info, int pos) {

				if(item == null){
					return;
				}

				String url = item.getUrl().trim();
				int action = item.getAction();

				if (action == 104){
					// Uses the ReflashListActivity.invoke overload that takes a leading 0 and the
					// topic type last.
					ReflashListActivity.invoke(mContext,0,String.valueOf(item.getUrl()),false,item.getTitle(),ReflashListActivity.TYPE_TOPIC);
				}else if (action == 101){

					if (isFeed){
						ArticleActivity.SOURCE = "3";
					}else{
						ArticleActivity.SOURCE = "0";
					}

					// recordId and streamType come only from info. They stay empty when info is
					// null or has no underscore, and ext is not consulted here.
					String recordId = "";
					String streamType = "";
					if( null != info ){
						try {
							String[] records = info.split("_");
							if(records.length > 1){
								recordId = records[0];
								streamType = records[1];
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} finally {
							if(recordId.equals("-4")){
								ArticleActivity.invoke(mContext, url, item.getStypeid(),item.isArtificial(), item.getSource(),recordId,item,item.getFileurl(),streamType);
							}else{
								ArticleActivity.invoke(mContext, url, item.getStypeid(),item.isArtificial(), item.getSource(),recordId,item,item.getFileurl(),streamType);
							}

						}
					}else{
						if(recordId.equals("-4")){
							ArticleActivity.invoke(mContext, url, item.getStypeid(),item.isArtificial(), item.getSource(),recordId,item,item.getFileurl(),streamType);
						}else{
							ArticleActivity.invoke(mContext, url, item.getStypeid(),item.isArtificial(), item.getSource(),recordId,item,item.getFileurl(),streamType);
						}
					}

				}else if (action == 0){
					//进入文库详情页
					RecordSetActivity.invoke(mContext,url,2,false);
				}else if (action == 1 ){

					// Behaves like action 1 in onFocusClick: only network URLs open, and stype 7,
					// 10 and 12 count an ad task.
					if(URLUtil.isNetworkUrl(url)) {
						Uri linkUri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,linkUri);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mContext.startActivity(intent);

						if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12) {
							CommonUtils.getCommonInstance().countTask(mContext, CommonUtils.TaskType.task_advertisment);
						}
					}

				}else if (action == 5){
					//下载apk
					if(URLUtil.isNetworkUrl(url) && url.endsWith(".apk")){
						// Behaves like action 5 in onFocusClick: ".apk" URLs go to the system
						// viewer and other network URLs go to WebActivity.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						mContext.startActivity(intent);
					} else if(URLUtil.isNetworkUrl(url)){
						//网页链接从WebActivity打开
						WebActivity.invoke(mContext, url,null);
						if(item.getStypeid() == 7 || item.getStypeid() == 10 || item.getStypeid() == 12){
							WebActivity.setIfAd(true);
						}
					}
				}

	}
}
