package viva.ch.util;

import android.support.v4.content.FileProvider;

/**
 * PicChooseUtil 的 "viva.ch.fileprovider"：拍照、裁剪的临时文件和相册选的图（外部存储下）。
 * 单独一个类，因为支持库的 FileProvider 只认一个 authority，同一个类也不能在清单里声明两次。
 */
public class PicFileProvider extends FileProvider {
}
