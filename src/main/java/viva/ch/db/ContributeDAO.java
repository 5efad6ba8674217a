package viva.ch.db;

import android.content.Context;

import viva.ch.meta.me.MyContributeModel;

/**
 * The implementation scopes every operation to the user of the current login, and reads back only
 * one row per user.
 */
public interface ContributeDAO
{
    /**
     * 插入贡献值，这个方法不适合用于更新
     * 
     * @param thisContribute
     *            贡献值 bean
     * @param context
     * @return 插入成功=true
     */
    boolean addContribute(MyContributeModel thisContribute, Context context);

    /**
     * 更新贡献值
     * 
     * @param thisContribute
     * @param context
     * @return 更新成功=true
     */
    boolean updataContribute(MyContributeModel thisContribute, Context context);

    /**
     * 得到贡献值
     * 
     * @param context
     */
    MyContributeModel getContributeModel(Context context);
}
