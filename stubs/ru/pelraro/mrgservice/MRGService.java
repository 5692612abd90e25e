/*
 * Stand-in for the MRGS SDK's MRGService, which is outside code and talks to MRGS's servers: the
 * members that the game calls. It keeps the application context, hands the server-data delegate
 * the server data and promo banners it holds, tracks the started activity, and keeps and logs
 * what would go to MRGS's servers (SENT), the analytics services among them.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;

public class MRGService
{
	private static final String TAG = "MRGService";

	/** What was sent to MRGS's servers, each call as a list of its name and arguments, in order. */
	public static final List<String> SENT = new CopyOnWriteArrayList<>();
	/** The server data and promo banners that service(...) hands on; empty unless its caller set some. */
	public static final MRGSMap SERVER_DATA = new MRGSMap();
	public static final MRGSMap PROMO_BANNERS = new MRGSMap();

	private static final MRGService sInstance = new MRGService();
	private static Context sAppContext;

	private Activity mCurrentActivity;

	public static MRGService instance()
	{
		return sInstance;
	}

	public static Context getAppContext()
	{
		return sAppContext;
	}

	static void keep(Object... call)
	{
		String entry = Arrays.asList(call).toString();
		Log.v(TAG, entry);
		SENT.add(entry);
	}

	public static void service(Context context, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret)
	{
		service(context, delegate, appId, secret, new Bundle(), new Bundle());
	}

	public static void service(Context context, final MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret, Bundle options, Bundle sdkOptions)
	{
		sAppContext = context.getApplicationContext();
		keep("service", appId, secret);
		final MRGSMap serverData = new MRGSMap(SERVER_DATA);
		final MRGSMap promoBanners = new MRGSMap(PROMO_BANNERS);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				delegate.loadServerDataDidFinished(serverData);
				delegate.loadPromoBannersDidFinished(promoBanners);
			}
		});
	}

	public void onStart(Activity activity)
	{
		mCurrentActivity = activity;
	}

	public void onStop(Activity activity)
	{
		if (activity == mCurrentActivity)
		{
			mCurrentActivity = null;
		}
	}

	/** The started activity, null after it stops. */
	public Activity getCurrentActivity()
	{
		return mCurrentActivity;
	}

	/** No push server reaches this build, so server pushes never arrive. */
	public void initPush(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate)
	{
		Log.v(TAG, "initPush");
	}

	public static void markUserAsCheater(int cheatType, int level)
	{
		keep("markUserAsCheater", cheatType, level);
	}

	public static void markUserAsCheater(int cheatType, int level, String message)
	{
		keep("markUserAsCheater", cheatType, level, message);
	}

	public static void sendHandleException(String error)
	{
		keep("sendHandleException", error);
	}

	public static void sendHandleException(String error, String type)
	{
		keep("sendHandleException", error, type);
	}

	public void sendGAEvent(String category, String action, String label, long value)
	{
		keep("sendGAEvent", category, action, label, value);
	}

	public void sendGAScreen(String screenName)
	{
		keep("sendGAScreen", screenName);
	}

	public void sendGATimings(String category, long time, String name, String label)
	{
		keep("sendGATimings", category, time, name, label);
	}

	public void sendGASocEvent(String network, String action, String url)
	{
		keep("sendGASocEvent", network, action, url);
	}

	public void flurryEvent(String event)
	{
		keep("flurryEvent", event);
	}

	public void flurryEvent(String event, Map<String, String> parameters)
	{
		keep("flurryEvent", event, parameters);
	}

	public void flurryEventStart(String event, Map<String, String> parameters)
	{
		keep("flurryEventStart", event, parameters);
	}

	public void flurryEventStop(String event, Map<String, String> parameters)
	{
		keep("flurryEventStop", event, parameters);
	}

	public void sendAFEvent(String eventName, String eventValue)
	{
		keep("sendAFEvent", eventName, eventValue);
	}

	public MRGSAdvert createMRGSAdvertising(boolean rewardedVideo)
	{
		return new MRGSAdvert();
	}
}
