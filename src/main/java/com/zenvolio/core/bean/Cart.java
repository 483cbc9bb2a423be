/*
 * Represents one cart line: product id, name, image, unit price, quantity, shipping charge, owner
 * and timestamps, plus a selection flag. The five-argument constructor fills only the product
 * fields and quantity; the remaining fields keep Java defaults until their setters run.
 */
package com.zenvolio.core.bean;

public class Cart {
	private int cartId;
	private int uid;
	private String pid;
	private String pname;
	private String pimg;
	private int shoppingNum;
	private long createTime;
	private long updateTime;
	private float pprice;
	private float expressMoney;

	/**
	 * Not touched by either constructor, so every new Cart starts unselected (false).
	 */
	private boolean isSelect;
	public Cart() {
		super();
	}
	/**
	 * cartId, uid, createTime, updateTime and expressMoney stay 0; e.g. new Cart("a", "b", 2, "7",
	 * 9.5f) has quantity 2, price 9.5 and cartId 0.
	 */
	public Cart(String pname, String pimg, int shoppingNum, String pid,
			float pprice) {
		super();
		this.pname = pname;
		this.pimg = pimg;
		this.shoppingNum = shoppingNum;
		this.pid = pid;
		this.pprice = pprice;
	}

	public int getCartId() {
		return cartId;
	}
	public long getCreateTime() {
		return createTime;
	}
	public float getExpressMoney() {
		return expressMoney;
	}
	public String getPid() {
		return pid;
	}
	public String getPimg() {
		return pimg;
	}
	public String getPname() {
		return pname;
	}
	public float getPprice() {
		return pprice;
	}
	public int getShoppingNum() {
		return shoppingNum;
	}
	public int getUid() {
		return uid;
	}
	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Boolean getter uses the is-prefix, so the accessor pair is isSelect/setSelect.
	 */
	public boolean isSelect() {
		return isSelect;
	}
	public void setCartId(int cartId) {
		this.cartId = cartId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setExpressMoney(float expressMoney) {
		this.expressMoney = expressMoney;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setPimg(String pimg) {
		this.pimg = pimg;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public void setPprice(float pprice) {
		this.pprice = pprice;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setShoppingNum(int shoppingNum) {
		this.shoppingNum = shoppingNum;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
