/*
 * Plain bean for one row of a product block: each field is set and read through its own accessor,
 * with no checks or conversion, so whatever the caller stores comes back unchanged.
 */
package com.oblarel.wed.utility;

/**
 * One product (or, with flag "1", a sub-block) of a product block.
 */
public class Products {
	/**
	 * Boxed Integer, so get_id returns null until set_id has run; set_id takes an int and
	 * autoboxes it, so once set the field is never null.
	 */
	private Integer _id;
	private int apps_id;
	private int blocks_id;
	private String block_name;
	private String title;
	private String con_abstract;
	private String createtime;
	private String updatetime;
	private String imageurl;
	/**
	 * Prices are floats, so turning one into text with String.valueOf gives a form such as 199.0,
	 * not 199 or 199.00.
	 */
	private float price;
	private float discount_price;
	private String crawl_url;
	private String contents;
	/**
	 * Kept as text rather than a boolean; this class leaves the meaning of its value to whoever
	 * reads it.
	 */
	private String istop;
	private String flag;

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

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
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

	public String getCrawl_url() {
		return crawl_url;
	}

	public void setCrawl_url(String crawl_url) {
		this.crawl_url = crawl_url;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
