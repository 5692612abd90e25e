/*
 * Stand-in for the MRGS SDK's MRGSJson: writes its maps as JSON, nested maps and lists included.
 */
package ru.pelraro.mrgservice;

import org.json.JSONObject;

public class MRGSJson
{
	public static String stringWithMap(MRGSMap map)
	{
		return new JSONObject(map).toString();
	}
}
