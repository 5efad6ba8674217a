/*
 * Selectable option entry pairing an id, an integer icon value and a display name with a selected
 * flag toggled through setSelected.
 */
package viva.ch.mine.bean;

public class SexBean {
	private int sexId;
	private int sexIcon;
	private String sexName;
	private boolean isSelected;
	public int getSexId() {
		return sexId;
	}
	public void setSexId(int sexId) {
		this.sexId = sexId;
	}
	public int getSexIcon() {
		return sexIcon;
	}
	public void setSexIcon(int sexIcon) {
		this.sexIcon = sexIcon;
	}
	public String getSexName() {
		return sexName;
	}
	public void setSexName(String sexName) {
		this.sexName = sexName;
	}
	/**
	 * Uses the boolean is-prefix form, so the getter is isSelected, not getIsSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
