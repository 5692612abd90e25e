/*
 * Stand-in for the MRGS SDK's MRGSPurchaseItem: a product or purchase of the store.
 */
package ru.pelraro.mrgservice;

public class MRGSPurchaseItem
{
	public String sku;
	public String price;
	public String title;
	public String type;
	public String description;
	/** The store's own fields, such as price_amount_micros and price_currency_code. */
	public MRGSMap dictionary;
	public String transactionId;
	public int resultCode;
}
