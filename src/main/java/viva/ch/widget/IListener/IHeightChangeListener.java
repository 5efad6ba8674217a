/*
 * A single-method callback that carries a new height as an int.
 */
package viva.ch.widget.IListener;

/**
 * 控件高度变化通知
 */
public interface IHeightChangeListener {
    void OnHeightChange(int height);
}
