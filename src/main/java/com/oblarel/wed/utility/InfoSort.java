/*
 * Plain data holder for one navigation entry, with setters for every field and getters for most,
 * and no logic.
 */
package com.oblarel.wed.utility;

/**
 * One navigation row of res/xml/myxml.xml.
 */
public class InfoSort {
	private String name;
	private String type;
	private String bid;
	/**
	 * title and version have setters only, so their values cannot be read back through this class.
	 */
	private String title;
	private String imgurl;
	private String pptid;
	private String weburl;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPptid() {
		return pptid;
	}

	public void setPptid(String pptid) {
		this.pptid = pptid;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
