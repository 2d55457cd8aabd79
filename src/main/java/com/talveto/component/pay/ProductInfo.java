/*
 * Holds a product's id, title, description, price text, currency code and extension.
 */
package com.talveto.component.pay;

public class ProductInfo {

	public String productId;
	public String title;
	public String description;
	public String price;
	public String priceCurrencyCode;
	public String extension; 
}
