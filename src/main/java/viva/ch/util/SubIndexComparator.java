/*
 * Orders subscriptions by ascending id with an explicit three-way test, so no overflow can come
 * from subtracting ids.
 */
package viva.ch.util;

import java.util.Comparator;

import viva.ch.meta.guidance.Subscription;

/**
 * 订阅项按 id 从小到大排序，使放回的项目回到原来的位置
 */
public class SubIndexComparator implements Comparator<Subscription> {

    @Override
    public int compare(Subscription lhs, Subscription rhs) {
        return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
    }
}
