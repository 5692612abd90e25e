package com.my.heroesofutopia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * Knows the game's activity and the game's thread. The engine's own thread is not part of this
 * build, so the game's thread is the main thread.
 */
public class GameThreadHelper
{
	private static final GameThreadHelper mInstance = new GameThreadHelper();

	private Activity mGameActivity;

	private final MRGServiceCpp.ThreadHelper mMRGSHelper = new MRGServiceCpp.ThreadHelper()
	{
		@Override
		public void runOnNecessaryThread(Runnable runnable)
		{
			if (Looper.getMainLooper().getThread() == Thread.currentThread())
			{
				runnable.run();
			}
			else
			{
				new Handler(Looper.getMainLooper()).post(runnable);
			}
		}
	};

	public static GameThreadHelper getInstance()
	{
		return mInstance;
	}

	/**
	 * The game's activity between its onCreate and onDestroy, else null.
	 */
	public synchronized Activity gameActivity()
	{
		return mGameActivity;
	}

	public synchronized void register(Activity activity)
	{
		mGameActivity = activity;
	}

	/**
	 * Forgets the activity only when it is the registered one.
	 */
	public synchronized void unregister(Activity activity)
	{
		if (mGameActivity == activity)
		{
			mGameActivity = null;
		}
	}

	/**
	 * Runs MRGS's callbacks on the game's thread, posting when called from another.
	 */
	public MRGServiceCpp.ThreadHelper getMRGSHelper()
	{
		return mMRGSHelper;
	}
}
