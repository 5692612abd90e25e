/*
 * Stand-in for the MRGS SDK's MRGSMap: a map of its JSON-like data.
 */
package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

public class MRGSMap extends HashMap<String, Object>
{
	public MRGSMap()
	{
	}

	public MRGSMap(Map<String, Object> map)
	{
		super(map);
	}

	public Object objectForKey(String key)
	{
		return get(key);
	}
}
