/*
 * Stand-in for the MRGS SDK's MRGSAdvert, an ad service: a plain ad stand-in. Loading finds
 * placeholder content, and showing it reports the view finished. Answers come on the main thread.
 */
package ru.pelraro.mrgservice.advertising;

import android.os.Handler;
import android.os.Looper;

public class MRGSAdvert
{
	public interface LoadDelegate
	{
		void onAdvertisingLoaded();

		void onAdvertisingLoadingError();
	}

	public interface ShowDelegate
	{
		void onAdvertisingFinished(boolean completed);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LoadDelegate mLoadDelegate;
	private ShowDelegate mShowDelegate;
	private boolean mLoaded;

	public void setLoadDelegate(LoadDelegate delegate)
	{
		mLoadDelegate = delegate;
	}

	public void setShowDelegate(ShowDelegate delegate)
	{
		mShowDelegate = delegate;
	}

	public void loadContent()
	{
		mLoaded = true;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mLoadDelegate != null)
				{
					mLoadDelegate.onAdvertisingLoaded();
				}
			}
		});
	}

	/** Shows the loaded content once; finished reports whether there was content to show. */
	public void showContent(int count)
	{
		final boolean shown = mLoaded;
		mLoaded = false;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mShowDelegate != null)
				{
					mShowDelegate.onAdvertisingFinished(shown);
				}
			}
		});
	}
}
