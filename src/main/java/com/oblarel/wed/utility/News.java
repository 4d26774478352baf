/*
 * Plain data holder for one row of the news cache, with fields that follow the news table's
 * columns and no logic. Because it is Serializable, every field must stay serializable; at present
 * they are all strings and numbers.
 */
package com.oblarel.wed.utility;

import java.io.Serializable;

/**
 * One news item (or, with flag "1", a sub-block) of a news block. Serializable because pages of
 * items travel in a message Bundle.
 */
public class News implements Serializable {
	/**
	 * Fixed, so an object serialized before a compatible change to the class's fields still reads
	 * back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * _id and kindid are boxed, so they read null until set; their setters take int, so they can
	 * never be set back to null.
	 */
	private Integer _id;
	private int apps_id;
	private int blocks_id;
	private String block_name;
	private String title;
	private String con_abstract;
	private String createtime;
	private String updatetime;
	private int clicknumber;
	private String imageurl;
	private String crawl_url;
	private Integer kindid;
	private String prent_id;
	/**
	 * Kept as a String although the news table declares flag as integer, so a value copied from
	 * the cursor as text is compared as "1" and not as the number 1.
	 */
	private String flag;
	private String contents;
	private String UIType;
	private String istop;

	public Integer get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setApps_id(int apps_id) {
		this.apps_id = apps_id;
	}

	public void setBlocks_id(int blocks_id) {
		this.blocks_id = blocks_id;
	}

	public String getBlock_name() {
		return block_name;
	}

	public void setBlock_name(String block_name) {
		this.block_name = block_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCon_abstract() {
		return con_abstract;
	}

	public void setCon_abstract(String con_abstract) {
		this.con_abstract = con_abstract;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setClicknumber(int clicknumber) {
		this.clicknumber = clicknumber;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getCrawl_url() {
		return crawl_url;
	}

	public void setCrawl_url(String crawl_url) {
		this.crawl_url = crawl_url;
	}

	public Integer getKindid() {
		return kindid;
	}

	public void setKindid(int kindid) {
		this.kindid = kindid;
	}

	public void setPrent_id(String prent_id) {
		this.prent_id = prent_id;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getUIType() {
		return UIType;
	}

	public void setUIType(String UIType) {
		this.UIType = UIType;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}
}
