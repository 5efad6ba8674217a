/*
 * Pairs a group name with a list of topic items; both start null until set.
 */
package viva.ch.bean;

import java.util.ArrayList;

import viva.ch.meta.topic.TopicItem;

/**
 * 精品列表对象类
 */
public class HotArticleGroupItem
{
    // 组名

    private String groupName;

    // 单个组Item

    private ArrayList<TopicItem> itemList;

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public ArrayList<TopicItem> getItemList()
    {
        return itemList;
    }

    public void setItemList(ArrayList<TopicItem> itemList)
    {
        this.itemList = itemList;
    }

    /**
     * Appends Object's identity hash code to the name, so two groups with equal names still print
     * differently; a null name prints as "null" followed by the number.
     */
    @Override
    public String toString() {
        return groupName + hashCode();
    }
}
