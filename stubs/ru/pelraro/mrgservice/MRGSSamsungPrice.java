/*
 * Stand-in for the MRGS SDK's MRGSSamsungPrice, which hands Samsung's store prices to MRGS's
 * servers: it keeps and logs each price with MRGService's SENT.
 */
package ru.pelraro.mrgservice;

public class MRGSSamsungPrice
{
	private static final MRGSSamsungPrice sInstance = new MRGSSamsungPrice();

	public static MRGSSamsungPrice instance()
	{
		return sInstance;
	}

	public void addProductPrice(String sku, String locale, double price)
	{
		MRGService.keep("addProductPrice", sku, locale, price);
	}
}
