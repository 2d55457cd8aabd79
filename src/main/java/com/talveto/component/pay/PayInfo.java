/*
 * A plain holder of one order's fields, each behind a getter and a setter that do no checks, so
 * unset strings stay null and unset numbers stay zero. PayTest shows tradeId, productId, price,
 * count and a long productName surviving a save to PayInfoCache's file and a reload.
 */
package com.talveto.component.pay;

/**
 * One order as C# sends it with payPay.
 */
public class PayInfo {

	private String tradeId;
	private String productId;
	private String productName;
	/**
	 * A double, so a price such as 6.5 keeps its fraction; the test order sends 6.
	 */
	private double price;
	/**
	 * Number of items in the order; the test order sends 1.
	 */
	private int count;
	private String uid;
	private int roleLevel;
	private double roleBalance;
	private String serverId;
	/**
	 * Free text passed along as sent; the test order sends an empty string.
	 */
	private String extension;

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public double getRoleBalance() {
		return roleBalance;
	}

	public void setRoleBalance(double roleBalance) {
		this.roleBalance = roleBalance;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
}
