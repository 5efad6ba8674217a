package viva.ch.model;

/**
 * 标题栏的数据: 标题和左右图标 (drawable 资源 id), 由 ChMyToolBar 显示.
 * A right icon of 0 leaves the right image empty.
 */
public class ChModelToolBar {
	private String title;
	private int leftIcon;
	private int rightIcon;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getLeftIcon() {
		return leftIcon;
	}
	public void setLeftIcon(int leftIcon) {
		this.leftIcon = leftIcon;
	}
	public int getRightIcon() {
		return rightIcon;
	}
	public void setRightIcon(int rightIcon) {
		this.rightIcon = rightIcon;
	}
}
