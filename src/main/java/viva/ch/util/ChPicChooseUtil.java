package viva.ch.util;

/**
 * 活动、场馆一侧使用的选图工具类，与 PicChooseUtil 相同（getPicTempFile 等）.
 */
public class ChPicChooseUtil extends PicChooseUtil {
}
