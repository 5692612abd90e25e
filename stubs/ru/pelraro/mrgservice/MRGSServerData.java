/*
 * Stand-in for the MRGS SDK's MRGSServerData: the delegate that MRGService hands the server data
 * and promo banners to.
 */
package ru.pelraro.mrgservice;

public class MRGSServerData
{
	public interface MRGSServerDataDelegate
	{
		void loadServerDataDidFinished(MRGSMap data);

		void loadPromoBannersDidFinished(MRGSMap data);
	}
}
