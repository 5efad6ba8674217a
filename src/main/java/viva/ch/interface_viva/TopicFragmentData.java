/*
 * Declares three getData overloads passing a data object with either inflation context, two
 * integers, or a comment bar, list view and extra flags.
 */
package viva.ch.interface_viva;

import android.os.Bundle;
import android.view.LayoutInflater;

import viva.ch.widget.ArticleCommentBar;
import viva.ch.widget.XListView;

/**
 * 模板视图、专题内容等接收数据的接口：数据（TopicBlock、TopicItem 等）交给视图自己绑定。
 */
public interface TopicFragmentData {

    void getData(Object data, Bundle bundle, LayoutInflater inflater, String str);

    void getData(Object data, int arg1, int arg2);

    void getData(Object data, ArticleCommentBar commentBar, XListView listView, int arg1, int arg2, boolean flag,
            int arg3, int arg4);
}
