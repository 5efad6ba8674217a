/*
 * Parses a related-users response into Community_friendsList entries. It reads the top-level
 * count, status and timestamps, then reads each 'userList' item's nested 'user' object: profile
 * fields, a goods list, a title and a status. Every read uses optX, so missing scalar keys become
 * 0 or empty strings.
 */
package viva.ch.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.ch.meta.community.Community_friendsList;
import viva.ch.meta.community.Community_friendsList_Goods;

/**
 * @Description: 获取 和我相关的人  接口解析
 *
 */

public class UserList implements Serializable {

	int count;
	int status;
	long oldTimestamp;
	long newTimestamp;

	List<Community_friendsList> lists;

	/**
	 * lists is created before the null check, so even a null input yields an empty, non-null list.
	 */
	public UserList(JSONObject jobj) {

		lists=new ArrayList<Community_friendsList>();
		
		if(jobj==null){
			return;
		}
		
		if (jobj != null) {

			setCount(jobj.optInt("count"));
			setStatus(jobj.optInt("status"));
			setOldTimestamp(jobj.optLong("oldTimestamp"));
			setNewTimestamp(jobj.optLong("newTimestamp"));

			// Requires a 'userList' array whose items each hold a 'user' object, because
			// optJSONArray and optJSONObject return null when a key is absent.
			JSONArray array = jobj.optJSONArray("userList");
			
			for (int i = 0; i < array.length(); i++) {

				Community_friendsList list = new Community_friendsList();
				JSONObject object = array.optJSONObject(i);
				JSONObject obj = object.optJSONObject("user");
				
				int uid=obj.optInt("uid");
				String nickName=obj.optString("nickName");
				int lvl=obj.optInt("lvl");
				String headIcon=obj.optString("headIcon");
				
				ArrayList<Community_friendsList_Goods> model_list_good=new ArrayList<Community_friendsList_Goods>();
				JSONArray array_goods = obj.optJSONArray("goods");
			   // A user without 'goods' still gets an empty goods list rather than null.
			   if(array_goods!=null){
				   
				   for(int j=0;j<array_goods.length();j++){
					   int id = array_goods.optJSONObject(j).optInt("id");
					   int type = array_goods.optJSONObject(j).optInt("type");
					   String img=array_goods.optJSONObject(j).optString("img");
					   
					   Community_friendsList_Goods goods_model=new Community_friendsList_Goods(id, type, img);
					   
					   model_list_good.add(goods_model);
				   }
			   }
				
	           String title=obj.optString("title");
	           // This status is the user's own, read from the nested object and stored on the
	           // entry; it shadows the top-level status field only inside the loop.
	           int status=obj.optInt("status");
	           
	           list.setUid(uid);
	           list.setNickName(nickName);
	           list.setLvl(lvl);
	           list.setHeadIcon(headIcon);
	           list.setGoods(model_list_good);
	           list.setTitle(title);
	           list.setStatus(status);
	           
	           lists.add(list);
			
			}
			
			setLists(lists);
			

		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getOldTimestamp() {
		return oldTimestamp;
	}

	public void setOldTimestamp(long oldTimestamp) {
		this.oldTimestamp = oldTimestamp;
	}

	public long getNewTimestamp() {
		return newTimestamp;
	}

	public void setNewTimestamp(long newTimestamp) {
		this.newTimestamp = newTimestamp;
	}

	public List<Community_friendsList> getLists() {
		return lists;
	}

	public void setLists(List<Community_friendsList> lists) {
		this.lists = lists;
	}
	
	

}
