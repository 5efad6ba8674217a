package viva.ch.fragment.me.data;

import java.io.Serializable;

public class PropertyItemBean implements Serializable {
	public String mName; // 道具名
	public int mType;// 道具类型
	public String mImageUrl; // 道具图片
	public String mValue; // 道具的授予方法
	public boolean isBought = false; //是否已经购买
	public boolean isSelected = false; //是否已经使用
	/**
	 * Null until filled. MeUserInfo stores the numeric id as a string, or "" when cleared.
	 */
	public String mPropertyId = null; // 道具id
}
