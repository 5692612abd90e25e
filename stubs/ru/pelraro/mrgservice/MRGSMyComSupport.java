/*
 * Stand-in for the MRGS SDK's MRGSMyComSupport, which asks the support desk's server about the
 * player's tickets: after the delay it tells the ticket listener, on the main thread, whether the
 * desk holds unread answers (UNREAD_ANSWERS, false unless its caller sets it).
 */
package ru.pelraro.mrgservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MRGSMyComSupport
{
	public interface TicketListener
	{
		void onTicketResponse(boolean hasNotifications);
	}

	public static volatile boolean UNREAD_ANSWERS;

	private static TicketListener sListener;

	public static void setTicketListener(TicketListener listener)
	{
		sListener = listener;
	}

	public static void checkTicketsWithDelay(Context context, int delayMillis)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				sListener.onTicketResponse(UNREAD_ANSWERS);
			}
		}, delayMillis);
	}
}
