package viva.ch.util;

/**
 * 常量工具类
 */
public class ResultConstants {
    /**
     * 从启动订阅分区页面返回结果
     */
    public static final int ACTIVITY_SUBSCRIPTION = 100;

    /**
     * 从启动视频播放界面返回结果
     */
    public static final int ACTIVITY_VPLAYER = 101;
}
