/*
 * Plain data holder for a product detail, with getter and setter pairs and no logic. Prices are
 * kept as strings, so they can be displayed as received, but any arithmetic on them must parse
 * them first.
 */
package com.oblarel.wed.utility;

/**
 * One product as the ProductsDetial call gives it.
 */
public class NewProducts {
	/**
	 * id has only a setter, so this class never hands the value back.
	 */
	private int id;
	private String title;
	private String crawl_url;
	/**
	 * The accessors use the same spelling, getAbtract and setAbtract, so callers must use that
	 * exact name.
	 */
	private String abtract;
	private String imageurl;
	private String price;
	private String discount_price;
	private String contents;
	private String block_name;

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCrawl_url() {
		return crawl_url;
	}

	public void setCrawl_url(String crawl_url) {
		this.crawl_url = crawl_url;
	}

	public String getAbtract() {
		return abtract;
	}

	public void setAbtract(String abtract) {
		this.abtract = abtract;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(String discount_price) {
		this.discount_price = discount_price;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getBlock_name() {
		return block_name;
	}

	public void setBlock_name(String block_name) {
		this.block_name = block_name;
	}
}
