/*
 * Plain data holder for one favourite, with getters and setters only and no logic. price and
 * discount_price are floats, although collectinfo stores them as text, so the code that fills this
 * object has to convert them. The other fields are strings that match the table's text columns.
 */
package com.oblarel.wed.utility;

/**
 * One row of the favourites table collectinfo: a news item (flag "true") or a product.
 */
public class CollecNewProInfo {
	/**
	 * Boxed, so it stays null until set_id is called; unboxing get_id's null result throws
	 * NullPointerException.
	 */
	private Integer _id;
	private String title;
	private String con_abstract;
	private String imageurl;
	private String crawl_url;
	private String kindid;
	private float price;
	private float discount_price;
	/**
	 * Only a setter exists for this field, so its value cannot be read back through this class.
	 */
	private String clicknumber;
	private String flag;
	private String contents;
	private String ultype;

	public Integer get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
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

	public String getKindid() {
		return kindid;
	}

	public void setKindid(String kindid) {
		this.kindid = kindid;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(float discount_price) {
		this.discount_price = discount_price;
	}

	public void setClicknumber(String clicknumber) {
		this.clicknumber = clicknumber;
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

	public String getUltype() {
		return ultype;
	}

	public void setUltype(String ultype) {
		this.ultype = ultype;
	}
}
