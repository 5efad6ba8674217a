package viva.ch.magazine.oldmag;

/**
 * 视频对象，只保存索引，数据不在此读取
 */
public class ZineVideo extends ZineObjectSimple {

}
