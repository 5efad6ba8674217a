/*
 * Keeps download-position records for comics as a JSON array in a preference, and checks whether a
 * named service is running. setData loads the list through getData, removes entries with the same
 * comic id, appends the new record and writes the whole list back. Both methods store the list in
 * static fields, so the last loaded list stays referenced between calls.
 */
package viva.ch.util;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import viva.ch.meta.comic.ComicDownLoad;

/**
 * Desc : 漫画下载状态工具类.
 */
public class ComicDownLoadUtil {
    private static ArrayList<ComicDownLoad> comicDownLoadList;
    private static ArrayList<ComicDownLoad> comicDownLoadListSet;

    /**
     * 数据存取.
     */
    public static void setData(Context context, String myIMEI, String userID,String bookID,String chapterID,int position){
        //得到状态集合
        comicDownLoadListSet = getData(context);
        //从集合中删除含有指定漫画ID的状态
        for(int i=0;i<comicDownLoadListSet.size();i++){
            if(comicDownLoadListSet.get(i).getComicId().equals(bookID)){
                comicDownLoadListSet.remove(i);
            }
        }
        //将最新状态加入集合尾部
        ComicDownLoad comicDownLoad=new ComicDownLoad();
        comicDownLoad.setIMEI(myIMEI);
        comicDownLoad.setUserId(userID);
        comicDownLoad.setComicId(bookID);
        comicDownLoad.setChapterId(chapterID);
        comicDownLoad.setPosition(position);
        comicDownLoadListSet.add(comicDownLoad);
        //存入SharedPreference
        SharedPreferencesUtil.setComicSharePreference(context, JSON.toJSONString(comicDownLoadListSet));
    }
    public static ArrayList<ComicDownLoad> getData(Context context){
        String s= SharedPreferencesUtil.getComicSharePreference(context);
        //读取sharePreference
        if(!s.isEmpty()){
            // An empty preference string yields a fresh list, so the first save starts from
            // nothing.
            comicDownLoadList = (ArrayList<ComicDownLoad>) JSON.parseArray(s, ComicDownLoad.class);
        }else{
            comicDownLoadList=new ArrayList<>();
        }
        return comicDownLoadList;
    }

    /**
     * 判断服务是否开启
     * @return
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        // Requests all running services (capped at Integer.MAX_VALUE) and compares class names
        // exactly, so serviceName must be the fully qualified class name.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size();i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
