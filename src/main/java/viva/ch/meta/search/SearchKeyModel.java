/*
 * Holds one search keyword: id, name, weight, mark flag and an extra string. It is built from a
 * JSON node or from a name and flag. Neither constructor sets weight, so it stays 0 until
 * setWeight is called.
 */
package viva.ch.meta.search;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyModel {
	int id;
	String name;
	int weight;
	boolean isMark;
	String ext;
	/**
	 * Uses the throwing getters, so a node that lacks id, name, isMark or ext, or holds the wrong
	 * type there, makes this constructor throw JSONException.
	 */
	public SearchKeyModel(JSONObject nodeObject) throws JSONException{
		this.setId(nodeObject.getInt("id"));
		this.setName(nodeObject.getString("name"));
		this.setMark(nodeObject.getBoolean("isMark"));
		this.setExt(nodeObject.getString("ext"));
	}
	public SearchKeyModel() {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isMark() {
		return isMark;
	}
	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public SearchKeyModel(String name, Boolean isMark){
		this.name = name;
		this.isMark = isMark;
	}
}
