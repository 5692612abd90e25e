/*
 * Stand-in for the MRGS SDK's MRGSPushNotification: a local push, due at time (seconds since
 * 1970).
 */
package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSPushNotification
{
	final int id;
	final String title;
	final String message;
	final long time;

	public MRGSPushNotification(int id, String title, String message, long time)
	{
		this.id = id;
		this.title = title;
		this.message = message;
		this.time = time;
	}

	public String getJson()
	{
		try
		{
			return new JSONObject().put("id", id).put("title", title).put("message", message).put("time", time).toString();
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
