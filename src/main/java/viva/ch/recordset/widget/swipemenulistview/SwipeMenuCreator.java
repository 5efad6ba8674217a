package viva.ch.recordset.widget.swipemenulistview;

/**
 * 为列表的一行建立侧滑菜单：按 menu.getViewType()（适配器的 item view type）加入菜单项
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
