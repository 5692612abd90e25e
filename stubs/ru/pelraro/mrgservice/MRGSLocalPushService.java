/*
 * Stand-in for the MRGS SDK's MRGSLocalPushService: it keeps local pushes by id and, on the main
 * thread, tells the delegate receivedNotification when a push's time comes; a push is dropped
 * once delivered or removed.
 */
package ru.pelraro.mrgservice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

public class MRGSLocalPushService
{
	private static final Map<Integer, MRGSPushNotification> sPushes = new LinkedHashMap<>();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());
	private static MRGSPushNotificationHandler.MRGSPushNotificationDelegate sDelegate;

	public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate)
	{
		sDelegate = delegate;
	}

	public static synchronized void addLocalPush(final MRGSPushNotification push)
	{
		removeLocalPush(push.id);
		sPushes.put(push.id, push);
		sHandler.postAtTime(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (MRGSLocalPushService.class)
				{
					sPushes.remove(push.id);
				}
				sDelegate.receivedNotification(push.id, push.title, push.message, true);
			}
		}, push, SystemClock.uptimeMillis() + push.time * 1000 - System.currentTimeMillis());
	}

	public static synchronized MRGSPushNotification getLocalPush(int id)
	{
		return sPushes.get(id);
	}

	public static synchronized void removeLocalPush(int id)
	{
		MRGSPushNotification push = sPushes.remove(id);
		if (push != null)
		{
			sHandler.removeCallbacksAndMessages(push);
		}
	}

	public static synchronized MRGSList getAllLocalPushes()
	{
		MRGSList list = new MRGSList();
		list.addAll(sPushes.values());
		return list;
	}
}
