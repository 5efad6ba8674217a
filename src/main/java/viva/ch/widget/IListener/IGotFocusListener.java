/*
 * A single-method callback that carries an int flag.
 */
package viva.ch.widget.IListener;

/**
 * 拖动控件向页面报告按下/恢复等焦点状态
 */
public interface IGotFocusListener {
    void OnGotFocusListener(int flag);
}
