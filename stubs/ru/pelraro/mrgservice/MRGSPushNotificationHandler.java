/*
 * Stand-in for the MRGS SDK's MRGSPushNotificationHandler: the delegate of pushes.
 */
package ru.pelraro.mrgservice;

public class MRGSPushNotificationHandler
{
	public interface MRGSPushNotificationDelegate
	{
		void clickOnNotification(int notificationId, String title, String message, boolean isLocal);

		void receivedNotification(int notificationId, String title, String message, boolean isLocal);
	}
}
