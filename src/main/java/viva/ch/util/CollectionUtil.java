/*
 * Reconciles the user's favourites between the server and a local record store. checkIsCollection
 * fetches the server collection, adds its item URLs to the static listAll, then applies local
 * records that mark items as collected or uncollected. submitCollect uploads the local records and
 * deletes them on success, and cancleCollect records a toggle locally. listAll keeps growing
 * across calls until clearData empties it.
 */
package viva.ch.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.db.CollectDAO;
import viva.ch.db.DAOFactory;
import viva.ch.meta.topic.TopicBlock;
import viva.ch.meta.topic.TopicInfo;
import viva.ch.meta.topic.TopicItem;
import viva.ch.network.HttpHelper;
import viva.ch.network.Result;
import viva.ch.widget.ToastUtils;

public class CollectionUtil {
	private static final int endCount = 0;
	private static ArrayList<String> listAll = new ArrayList<String>();

	public static List<String> checkIsCollection(Context context){
		return checkIsCollection(context, true);
	}
	public static List<String> checkIsCollection(Context context, boolean isCache){
		List<String> listFinal = new ArrayList<String>();
		HttpHelper httpHelper = new HttpHelper();

		// A null result, null data or null block list returns null rather than an empty list, so
		// callers must check for null.
		Result<TopicInfo> result = httpHelper.getNewMyCollection(null, true, isCache, endCount);

		if(null == result){
			return null;
		}

		if(result.getData() == null){
			return null;
		}

		List<TopicBlock> topicBlocks = result.getData().getTopicBlockList();
		if(listAll == null){
			return null;
		}

		if(topicBlocks == null){
			return null;
		}

		for(TopicBlock topicBlock : topicBlocks){
			ArrayList<TopicItem> items = topicBlock.getTopicItems();
			if(items != null){
				for(TopicItem item : items){
					String url = item.getUrl();
					if(!listAll.contains(url)){
						listAll.add(url);
					}					
				}
			}
		}
		int flag;

		List<String> urls = DAOFactory.getCollectDAO().getCollect(context, null);

		for(int i = 0; i < listAll.size(); i++){
			String url = listAll.get(i);
			if(!listFinal.contains(url)){
				listFinal.add(url);
			}
		}

		// 本地记录中 "=" 后为 0 表示收藏，否则表示取消收藏
		for(int j = 0; j < urls.size(); j++){
			// Local records are applied after the server URLs, so a local toggle overrides server
			// state. The text between the first "-" and the "=" is the URL, and the character
			// after "=" is the flag. For example, "a-u1=0" adds u1 if absent, and "a-u1=1" removes
			// u1.
			flag = urls.get(j).indexOf("=") + 1;
			if(urls.get(j).substring(flag, flag + 1).equals("0")){
				if(!listFinal.contains(urls.get(j).substring(urls.get(j).indexOf("-") + 1, urls.get(j).indexOf("=")))){
					listFinal.add(urls.get(j).substring(urls.get(j).indexOf("-") + 1, urls.get(j).indexOf("=")));
				}
			}else{
				if(listFinal.contains(urls.get(j).substring(urls.get(j).indexOf("-") + 1, urls.get(j).indexOf("=")))){
					listFinal.remove(urls.get(j).substring(urls.get(j).indexOf("-") + 1, urls.get(j).indexOf("=")));
				}
			}			
		}
		return listFinal;		
	}

	/**
	 * clearData
	 */
	public static void clearData(){
		if(listAll != null){
			listAll.clear();
		}
	}

	/**
	 * submit data to server
	 * @param context
	 */
	public static void submitCollect(Context context){
		CollectDAO collectDAO = DAOFactory.getCollectDAO();
		List<String> collects = collectDAO.getCollect(context, null);
		String[] params = new String[collects.size()];
		collects.toArray(params);

		if(params.length > 0){
			HttpHelper httpHelper = new HttpHelper();
			Result result = httpHelper.collect(params);
			// Local records are deleted only on code 0, so after any other code they remain for
			// the next submit.
			if(result.getCode() == 0){
				collectDAO.deleteCollect(null, context);
			}
		}
	}
	/** 
	 * 收藏或取消收藏操作： <br />
	 *          如果收藏：判断unCollect表中有无该id,如果有,将其删除<br />
	 *          如果取消收藏：存入unCollect表<br />
	 *          之后都存入Collect表.<br />
	 * @return 总是 true
	 */
	public static boolean cancleCollect(Activity activity,boolean isCollect,String id, String topicName, FragmentManager fragmentManager, boolean flag,int cancle,String modeTime) {
		// Collecting removes any pending uncollect entry for the id, and uncollecting adds one.
		// Both then add a collect record, and a toast is shown only when cancle is 1.
		if(isCollect){
			if(DAOFactory.getUnCollectDAO().selectUnCollect(id)){
				DAOFactory.getUnCollectDAO().deleteUnCollect(id);
			}		
		}else{
			DAOFactory.getUnCollectDAO().addUnCollect(id, id, id);
		}
		DAOFactory.getCollectDAO().addCollect(id, topicName, activity, isCollect, modeTime);
		if (cancle == 1) {
			if(isCollect){
				ToastUtils.instance().showTextToast(R.string.me_favorite_success);
			}else{
				ToastUtils.instance().showTextToast(R.string.succ_cancel_collect);
			}
		}
		return true;
	}
}
