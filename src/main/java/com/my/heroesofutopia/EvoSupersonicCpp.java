package com.my.heroesofutopia;

import android.util.Log;

import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.advertising.MRGSAdvert;

/**
 * Rewarded video, through an MRGS advert of its own.
 */
public class EvoSupersonicCpp
{
	private static final String LOG_TAG = "[JAVA] EvoSupersonicCpp.log";

	private static MRGSAdvert mRewardedVideo;

	/**
	 * Called by MRGServiceCpp once MRGS is initialised.
	 */
	public static void initMRGSAdvertising()
	{
		Log.v(LOG_TAG, "initMRGSAdvertising()");
		mRewardedVideo = MRGService.instance().createMRGSAdvertising(true);
	}

	/**
	 * Loads the rewarded video; does nothing before initMRGSAdvertising.
	 */
	public static void loadContent()
	{
		Log.v(LOG_TAG, "loadContent()");
		if (mRewardedVideo != null)
		{
			mRewardedVideo.loadContent();
		}
	}
}
