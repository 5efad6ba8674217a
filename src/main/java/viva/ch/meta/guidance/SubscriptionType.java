/*
 * Empty serializable type that declares nothing beyond its serialVersionUID.
 */
package viva.ch.meta.guidance;

import java.io.Serializable;

/**
 * 订阅的种类（频道、杂志、品牌、自媒体……），即 Subscription 的 type。
 */
public class SubscriptionType implements Serializable {

    private static final long serialVersionUID = 7305119843L;
}
