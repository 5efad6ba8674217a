/*
 * Declares the storage contract for subscriptions: counting a user's current subscriptions,
 * adding, deleting and changing them singly or from a list, reading and clearing a visitor's
 * cached subscriptions, reading a user's own subscriptions with or without a Login, renaming one,
 * and deleting one from the cache or all of a user's. Single add and delete report nothing back,
 * while single change and the list forms return a boolean.
 */
package viva.ch.db;

import java.util.ArrayList;

import viva.ch.meta.Login;
import viva.ch.meta.guidance.Subscription;

public interface SubscriptionDAO {
    /**
     * 获取当前订阅数
     */
    int getCurrentSubCount(int userId);

    /**
     * 增加一条订阅
     */
    void addSubscription(Subscription s, int userId);

    /**
     * 删除一条订阅
     */
    void deleteSubscription(Subscription s, int userId);

    /**
     * 修改一条订阅
     */
    boolean changeSubscription(Subscription s,int userId);

    /**
     * 批量删除订阅
     */
    boolean deleteSubscription(ArrayList<Subscription> subscriptionList,int userId);

    /**
     * 批量更改订阅
     */
    boolean changeSubscription(ArrayList<Subscription> subscriptionList,int userId);

    /**
     *  获取游客缓存的订阅
     */
    ArrayList<Subscription> getAllCache(int visitorId);

    /**
     *  游客删除
     */
    boolean deleteAllCache(int visitorId);
    
    /**
     * 获取我的订阅
     */
    ArrayList<Subscription> getMySubscription(int userId);

    /**
     * 获取我的订阅
     */
    ArrayList<Subscription> getMySubscription(int userId, Login login);

    /**
     * 修改我的订阅的名称
     */
    void updateMySubscriptionName(Subscription s, int userId);

    void delSubInCache(Subscription s, int userId);

    void deleteAllSubByUser(int userId);
}
