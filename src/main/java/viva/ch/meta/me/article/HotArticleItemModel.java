package viva.ch.meta.me.article;

import org.json.JSONObject;

/**
 * Flat model of one hot-article entry, filled from a JSON object by the constructor. Its setters
 * and getters only store and return fields and do no checks.
 */
public class HotArticleItemModel {

	
	private int id;
	private int stypeid;
	private String stypename;
	private int action;
	private String title;
	private String subtitle;
	private String img;
	private String mimg;
	private String bigimg;
	private String url;
	private String ext;
	private String desc;
	private String source;
	private String caption;
	private int piccount;
	private int imgwidth;
	private int imgheight;
	private int brandid;
	private String brandname;
	private String brandperiod;
	private int hot;
	private long time;
	private int nodeId;
	private String nodeName;
	private int pv;
	/**
	 * realsize and size are filled independently from "realSize" and "size". Nothing here keeps
	 * the number and the text in step.
	 */
	private long realsize;
	private String size;
	private String downtype;
	private int template;
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the stypeid
	 */
	public int getStypeid() {
		return stypeid;
	}
	/**
	 * @param stypeid the stypeid to set
	 */
	public void setStypeid(int stypeid) {
		this.stypeid = stypeid;
	}
	/**
	 * @return the action
	 */
	public int getAction() {
		return action;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(int action) {
		this.action = action;
	}
	/**
	 * @return the hot
	 */
	public int getHot() {
		return hot;
	}
	/**
	 * @param hot the hot to set
	 */
	public void setHot(int hot) {
		this.hot = hot;
	}
	/**
	 * @return the piccount
	 */
	public int getPiccount() {
		return piccount;
	}
	/**
	 * @param piccount the piccount to set
	 */
	public void setPiccount(int piccount) {
		this.piccount = piccount;
	}
	/**
	 * @return the brandid
	 */
	public int getBrandid() {
		return brandid;
	}
	/**
	 * @param brandid the brandid to set
	 */
	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}
	/**
	 * @return the pv
	 */
	public int getPv() {
		return pv;
	}
	/**
	 * @param pv the pv to set
	 */
	public void setPv(int pv) {
		this.pv = pv;
	}
	/**
	 * @return the nodeId
	 */
	public int getNodeId() {
		return nodeId;
	}
	/**
	 * @param nodeId the nodeId to set
	 */
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}
	/**
	 * @return the stypename
	 */
	public String getStypename() {
		return stypename;
	}
	/**
	 * @param stypename the stypename to set
	 */
	public void setStypename(String stypename) {
		this.stypename = stypename;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}
	/**
	 * @param subtitle the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	/**
	 * @return the img
	 */
	public String getImg() {
		return img;
	}
	/**
	 * @param img the img to set
	 */
	public void setImg(String img) {
		this.img = img;
	}
	/**
	 * @return the mimg
	 */
	public String getMimg() {
		return mimg;
	}
	/**
	 * @param mimg the mimg to set
	 */
	public void setMimg(String mimg) {
		this.mimg = mimg;
	}
	/**
	 * @return the bigimg
	 */
	public String getBigimg() {
		return bigimg;
	}
	/**
	 * @param bigimg the bigimg to set
	 */
	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the ext
	 */
	public String getExt() {
		return ext;
	}
	/**
	 * @param ext the ext to set
	 */
	public void setExt(String ext) {
		this.ext = ext;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * @return the source
	 */
	public String getSource() {
		return source;
	}
	/**
	 * @param source the source to set
	 */
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}
	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}
	/**
	 * @return the brandname
	 */
	public String getBrandname() {
		return brandname;
	}
	/**
	 * @param brandname the brandname to set
	 */
	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
	/**
	 * @return the brandperiod
	 */
	public String getBrandperiod() {
		return brandperiod;
	}
	/**
	 * @param brandperiod the brandperiod to set
	 */
	public void setBrandperiod(String brandperiod) {
		this.brandperiod = brandperiod;
	}
	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(String size) {
		this.size = size;
	}
	/**
	 * @return the downtype
	 */
	public String getDowntype() {
		return downtype;
	}
	/**
	 * @param downtype the downtype to set
	 */
	public void setDowntype(String downtype) {
		this.downtype = downtype;
	}
	/**
	 * @return the nodeName
	 */
	public String getNodeName() {
		return nodeName;
	}
	/**
	 * @param nodeName the nodeName to set
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	/**
	 * @return the time
	 */
	public long getTime() {
		return time;
	}
	/**
	 * @param time the time to set
	 */
	public void setTime(long time) {
		this.time = time;
	}
	/**
	 * @return the realsize
	 */
	public long getRealsize() {
		return realsize;
	}
	/**
	 * @param realsize the realsize to set
	 */
	public void setRealsize(long realsize) {
		this.realsize = realsize;
	}
	/**
	 * @return the template
	 */
	public int getTemplate() {
		return template;
	}
	/**
	 * @param template the template to set
	 */
	public void setTemplate(int template) {
		this.template = template;
	}
	/**
	 * @return the imgwidth
	 */
	public int getImgwidth() {
		return imgwidth;
	}
	/**
	 * @param imgwidth the imgwidth to set
	 */
	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}
	/**
	 * @return the imgheight
	 */
	public int getImgheight() {
		return imgheight;
	}
	/**
	 * @param imgheight the imgheight to set
	 */
	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}
	
	/**
	 * Builds one entry from a JSON item. Every key is read with an opt method, so a missing key
	 * gives 0 for numbers and an empty string for text instead of throwing. The item itself must
	 * not be null.
	 */
	public HotArticleItemModel(JSONObject item, int template) {
		/** 从json立构逐个填充*/
		setId(item.optInt("id"));
		setStypeid(item.optInt("stypeid"));
		setStypename(item.optString("stypename"));
		setAction(item.optInt("action"));
		setTitle(item.optString("title"));
		setSubtitle(item.optString("subtitle"));
		setImg(item.optString("img"));
		setMimg(item.optString("mimg"));
		setBigimg(item.optString("bigimg"));
		setUrl(item.optString("url"));
		setExt(item.optString("ext"));
		setDesc(item.optString("desc"));
		setHot(item.optInt("hot"));
		// time is read as a long, and so is realsize below, so values beyond int range are kept.
		// optInt would cut them to an int.
		setTime(item.optLong("time"));
		setSource(item.optString("source"));
		setPiccount(item.optInt("piccount"));
		// From here on several JSON keys are camelCase ("imgWidth", "brandId", "realSize",
		// "downType") while the fields are lowercase. The key strings must match the incoming
		// JSON, not the field names. A misspelt key silently gives 0 or an empty string.
		setImgwidth(item.optInt("imgWidth"));
		setImgheight(item.optInt("imgHeight"));
		setCaption(item.optString("caption"));
		setBrandid(item.optInt("brandId"));
		setBrandname(item.optString("brandName"));
		setBrandperiod(item.optString("brandPeriod"));
		setNodeId(item.optInt("nodeId"));
		setNodeName(item.optString("nodeName"));
		setPv(item.optInt("pv"));
		setRealsize(item.optLong("realSize"));
		setSize(item.optString("size"));
		setDowntype(item.optString("downType"));
		// template is the only field not taken from the JSON. It comes from the caller, so the
		// same JSON item can be built with different templates.
		setTemplate(template);
	}
	
}
