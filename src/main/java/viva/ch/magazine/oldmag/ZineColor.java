package viva.ch.magazine.oldmag;

/**
 * 颜色描述对象
 *
 */
public class ZineColor extends ZineObjectSimple {

	int colorR;
	int colorG;
	int colorB;
	
	int color = -1;
	
	/** 设置组件颜色
	 * @param r 红色份量
	 * @param g 绿色份量
	 * @param b 蓝色份量
	 */
	private void set(int r, int g, int b) {
		if(r>255) r=255;
		if(g>255) g=255;
		if(b>255) b=255;
		colorR = r;
		colorG = g;
		colorB = b;
		color = colorR<<16 | colorG<<8 | colorB;
	}
	
	/** 获取颜色
	 * @return color
	 */
	public int getColor() {
		// -1 means not yet decoded. mData is dropped after the first decode, so later calls depend
		// on color having been set.
		if(color == -1) {
			set(mData[0] & 0xff, mData[1] & 0xff, mData[2] & 0xff);
			mData = null;
		}
		return color;
	}

}
