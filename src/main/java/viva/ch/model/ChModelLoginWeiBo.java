package viva.ch.model;

/**
 * 微博授权后 ShareSDK 导出的用户资料（ChGsonUtil 解析），键与 QQ 的相同
 */
public class ChModelLoginWeiBo extends ChModelLoginQQ {
}
