/*
 * Stand-in for the MRGS SDK's MRGSUsers: the game's users by slot, and the authorised one, which
 * must be registered.
 */
package ru.pelraro.mrgservice;

import java.util.Map;
import java.util.TreeMap;

public class MRGSUsers
{
	private static final MRGSUsers sInstance = new MRGSUsers();

	private final Map<Integer, String> mUsers = new TreeMap<>();
	private String mCurrentUserId;

	public static MRGSUsers instance()
	{
		return sInstance;
	}

	public synchronized void registerNewUser(String userId, int slot)
	{
		mUsers.put(slot, userId);
	}

	public synchronized void authorizationUserWithId(String userId)
	{
		if (mUsers.containsValue(userId))
		{
			mCurrentUserId = userId;
		}
	}

	public synchronized String getCurrentUserId()
	{
		return mCurrentUserId;
	}

	/** Removes the slot's user, who is then no longer authorised. */
	public synchronized void removeUser(int slot)
	{
		String userId = mUsers.remove(slot);
		if (userId != null && userId.equals(mCurrentUserId))
		{
			mCurrentUserId = null;
		}
	}

	/** Each user as a map of userId and slot, by slot. */
	public synchronized MRGSList getAllUsers()
	{
		MRGSList users = new MRGSList();
		for (Map.Entry<Integer, String> user : mUsers.entrySet())
		{
			MRGSMap map = new MRGSMap();
			map.put("userId", user.getValue());
			map.put("slot", user.getKey());
			users.add(map);
		}
		return users;
	}
}
