/*
 * Groups up to three item beans into one row, with a row title and a purchase flag. Each slot
 * starts as null and is read or replaced only through its getter and setter pair.
 */
package viva.ch.fragment.me.data;

public class PropertyLineItems {
	public String mTitle;
	public int mBuyFlag; // 购买标志
	private PropertyItemBean mPropertyOne = null; // 第一道具
	private PropertyItemBean mPropertyTwo = null; // 第二道具
	private PropertyItemBean mPropertyThree = null; // 第三道具
	public PropertyItemBean getmPropertyOne() {
		return mPropertyOne;
	}
	public void setmPropertyOne(PropertyItemBean mPropertyOne) {
		this.mPropertyOne = mPropertyOne;
	}
	public PropertyItemBean getmPropertyTwo() {
		return mPropertyTwo;
	}
	public void setmPropertyTwo(PropertyItemBean mPropertyTwo) {
		this.mPropertyTwo = mPropertyTwo;
	}
	public PropertyItemBean getmPropertyThree() {
		return mPropertyThree;
	}
	public void setmPropertyThree(PropertyItemBean mPropertyThree) {
		this.mPropertyThree = mPropertyThree;
	}
}
