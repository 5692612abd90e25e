/*
 * Stand-in for the MRGS SDK's MRGSBilling, which is a billing service: it answers unpaid. It
 * knows no product unless a test's own call to addProduct adds one, every purchase fails, and
 * closing and restoring are kept with MRGService's SENT. Answers come on the main thread.
 */
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MRGSBilling
{
	private static final MRGSBilling sInstance = new MRGSBilling();

	private final Map<String, MRGSPurchaseItem> mProducts = new LinkedHashMap<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MRGSBillingDelegate mDelegate;

	public static MRGSBilling instance()
	{
		return sInstance;
	}

	public void setDelegate(MRGSBillingDelegate delegate)
	{
		mDelegate = delegate;
	}

	/** For tests only: makes the store know a product. */
	public synchronized void addProduct(MRGSPurchaseItem item)
	{
		mProducts.put(item.sku, item);
	}

	/** Answers with the known products among those asked, in the order asked. */
	public synchronized void getProductsInfo(List<String> skuList)
	{
		final ArrayList<MRGSPurchaseItem> items = new ArrayList<>();
		for (String sku : skuList)
		{
			if (mProducts.containsKey(sku))
			{
				items.add(mProducts.get(sku));
			}
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDelegate.loadProductsDidFinished(MRGSBilling.this, items);
			}
		});
	}

	public void buyItem(String sku)
	{
		final MRGSPurchaseItem item = new MRGSPurchaseItem();
		item.sku = sku;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mDelegate.purchaseFail(MRGSBilling.this, item, "unpaid build: no purchase can be made");
			}
		});
	}

	public void closePayment(MRGSPurchaseItem item)
	{
		MRGService.keep("closePayment", item.sku, item.transactionId);
	}

	/** Nothing was bought, so nothing is restored. */
	public void restoreTransaction()
	{
		MRGService.keep("restoreTransaction");
	}
}
