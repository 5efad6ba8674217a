/*
 * Single-method interface through which a caller hands a Typeface to an implementer.
 */
package viva.ch.mine.interf;

import android.graphics.Typeface;

/**
 * 我——设置新字体，接口文件
 * 
 */
public interface TypeFaceInterface {
	public void setTypeFace(Typeface tf);
}
