/*
 * Stand-in for the MRGS SDK's MRGSAdvertising, an ad service: a plain ad stand-in. Loading the
 * showcase finds placeholder content, and opening it reports the view finished; it draws nothing,
 * so titles and status-bar settings go unused, and the fullscreen banner here only closes and
 * releases. Answers come on the main thread.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.Collections;
import java.util.List;

public class MRGSAdvertising
{
	public enum AdvertisingType
	{
		SHOWCASE,
		FULLSCREEN
	}

	public interface LoadDelegate
	{
		void onLoadComplete(AdvertisingType advertising, boolean isContent, List<NativeAppwallBanner> banners);

		void onVideoComplete(AdvertisingType advertising);

		void onViewComplete(AdvertisingType advertising);

		void onNoAd(AdvertisingType advertising);
	}

	private static MRGSAdvertising sLastInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The delegate of the loaded showcase; null when none is loaded. */
	private LoadDelegate mShowcaseDelegate;

	public static MRGSAdvertising createInstance(Activity activity)
	{
		sLastInstance = new MRGSAdvertising();
		return sLastInstance;
	}

	public static MRGSAdvertising getLastInstance()
	{
		return sLastInstance;
	}

	public void setShowcaseHideStatusBar(boolean hide)
	{
	}

	public void setFullscreenHideStatusBar(boolean hide)
	{
	}

	public void setShowcaseTitle(String title)
	{
	}

	public void loadShowcase(final LoadDelegate delegate)
	{
		mShowcaseDelegate = delegate;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				delegate.onLoadComplete(AdvertisingType.SHOWCASE, true, Collections.singletonList(new NativeAppwallBanner()));
			}
		});
	}

	/** Shows the loaded showcase, which reports its view finished; without content, nothing. */
	public void openShowcase()
	{
		final LoadDelegate delegate = mShowcaseDelegate;
		if (delegate == null)
		{
			return;
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				delegate.onViewComplete(AdvertisingType.SHOWCASE);
			}
		});
	}

	public void closeShowcase()
	{
	}

	public void releaseShowcase()
	{
		mShowcaseDelegate = null;
	}

	public void closeFullscreen()
	{
	}

	public void releaseFullscreen()
	{
	}
}
