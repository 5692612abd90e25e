/*
 * Stand-in for the MRGS SDK's MRGSDevice: it logs the device id method chosen; this build sends
 * no device id.
 */
package ru.pelraro.mrgservice;

import android.util.Log;

public class MRGSDevice
{
	public static void useOldUDIDMethod()
	{
		Log.v("MRGSDevice", "useOldUDIDMethod");
	}
}
