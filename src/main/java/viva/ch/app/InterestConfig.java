/*
 * Static fields shared across the whole process; holdPosition starts at -1 and the rest at false
 * or null.
 */
package viva.ch.app;

import android.os.Handler;

/**
 * 兴趣管理页面之间共享的拖动、编辑状态。
 */
public class InterestConfig {
	public static boolean isEdited;
	public static boolean isMove;
	public static int holdPosition = -1;
	public static boolean isNetWorkData;
	public static Handler mHandler;
}
