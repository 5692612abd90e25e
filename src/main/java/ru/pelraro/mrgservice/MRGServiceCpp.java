/*
 * Bridges native game code to the service SDK, in both directions. Static entry points take
 * requests for billing, users, pushes, the support dialog, analytics and advertising, and forward
 * them to the SDK; the calls that touch billing, user login, dialogs or advertising are posted to
 * the main thread through invokeUiThreadIfNeeded. SDK delegates and listeners report results back
 * through the native methods, each wrapped in threadHelper.runOnNecessaryThread, which runs inline
 * until serviceInit swaps in the game's helper. Until serviceInit finishes, onStart and onStop are
 * kept in mLifecycleBuffer and are replayed in order afterwards.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.my.heroesofutopia.EvoSupersonicCpp;
import com.my.heroesofutopia.GameThreadHelper;
import com.my.heroesofutopia.UtilsCpp;
import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.FlavorConfig;

import ru.pelraro.mrgservice.advertising.MRGSAdvert;

public class MRGServiceCpp
{
	private static final String LOG_TAG = "[JAVA] MRGSCpp.log";

	/**
	 * Set only inside serviceInit's main-thread runnable. While it is false, onStart and onStop go
	 * to the lifecycle buffer instead of the SDK.
	 */
	private static boolean mIsInitialized = false;
	/**
	 * Holds lifecycle events that arrive before initialization. Buffering is switched on in the
	 * static block and off in serviceInit, just before the held events are replayed.
	 */
	private static final MRGSLifecycleBuffer mLifecycleBuffer = new MRGSLifecycleBuffer();

	/**
	 * Advertising type codes that cross the native boundary both ways. The adman* entry points
	 * take them, and the onAdman* callbacks report them.
	 */
	private static final int ADMAN_SHOWCASE = 1;
	private static final int ADMAN_FULLSCREEN_BANNER = 2;
	/**
	 * A file in the app's private files directory. sendLuaErrorToMrgs reads it, reports it and
	 * deletes it during initialization.
	 */
	private static final String LUA_ERROR_LOG_FILENAME = "lua_error.log";

	/**
	 * Decides which thread delivers each callback to native code. It starts as the inline runner
	 * from the static block, and serviceInit replaces it with the game helper's instance.
	 */
	public static ThreadHelper threadHelper;
	/**
	 * Abstraction over where native callbacks run, so delivery can be redirected without touching
	 * each delegate.
	 */
	public interface ThreadHelper
	{
		void runOnNecessaryThread(Runnable runnable);
	}

	static
	{
		// Buffering is on from class load, so lifecycle events that come before serviceInit are
		// kept rather than dropped.
		mLifecycleBuffer.enableBuffer(true);

		// The default runs the callback on the calling thread. Callbacks that fire before
		// serviceInit therefore reach native code on whichever thread the SDK used.
		threadHelper = new ThreadHelper()
		{
			@Override
			public void runOnNecessaryThread(Runnable runnable)
			{
				runnable.run();
			}
		};
	}

	/**
	 * Purchase item handed to native code. It copies the SDK item's fields and adds a numeric
	 * price and a currency code parsed from the item's dictionary.
	 */
	public static class MRGSPurchaseItemCpp extends MRGSPurchaseItem
	{
		private double priceValue;
		private String currencyCode;

		public MRGSPurchaseItemCpp(MRGSPurchaseItem origin)
		{
			sku = origin.sku;
			price = origin.price;
			title = origin.title;
			type = origin.type;
			description = origin.description;
			dictionary = origin.dictionary;
			transactionId = origin.transactionId;
			resultCode = origin.resultCode;

			// The price arrives in micros: a value of "4990000" gives 4990000 / 1000000.0 = 4.99.
			// A missing dictionary or key leaves 0.0, and a value that is not numeric makes
			// parseDouble throw NumberFormatException.
			Object valueObj = (origin.dictionary != null) ? origin.dictionary.get("price_amount_micros") : null;
			priceValue = (valueObj != null) ? Double.parseDouble(valueObj.toString()) / 1000000.0 : 0.0;

			valueObj = (origin.dictionary != null) ? origin.dictionary.get("price_currency_code") : null;
			// A missing currency code becomes the empty string, not null.
			currencyCode = (valueObj != null) ? valueObj.toString() : "";
		}
	}

	/*
	 * Server data and billing block
	 */
	private static final MRGSServerData.MRGSServerDataDelegate mServerDataDelegate = new MRGSServerData.MRGSServerDataDelegate()
	{
		@Override
		public void loadServerDataDidFinished(MRGSMap data)
		{
			Log.v(LOG_TAG, "loadServerDataDidFinished");
			// The map is turned into JSON on the SDK's callback thread, before the hop, so the
			// runnable captures only a String.
			final String dataJson = MRGSJson.stringWithMap(data);
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onLoadServerDataDidFinished(dataJson);
				}
			});
		}

		@Override
		public void loadPromoBannersDidFinished(MRGSMap data)
		{
			Log.v(LOG_TAG, "loadPromoBannersDidFinished");
			// Serialized before posting, in the same way as the server data above.
			final String dataJson = MRGSJson.stringWithMap(data);
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onLoadPromoBannersDidFinished(dataJson);
				}
			});
		}
	};

	/**
	 * Turns billing results into native callbacks, each routed through threadHelper so they arrive
	 * on the thread the game expects.
	 */
	private static final MRGSBillingDelegate mBillingDelegate = new MRGSBillingDelegate()
	{
		@Override
		public void loadProductsDidFinished(final MRGSBilling mrgsBilling, final ArrayList<MRGSPurchaseItem> items)
		{
			// A null product list becomes an empty one, so native code always receives a list,
			// possibly empty.
			final ArrayList<MRGSPurchaseItem> mrgsPurchaseItems = (items != null) ? items : new ArrayList<MRGSPurchaseItem>();
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Wrapping happens inside the runnable, on the delivering thread. Each wrapped
					// item parses its own price at that point.
					ArrayList<MRGSPurchaseItemCpp> resultList = new ArrayList<MRGSPurchaseItemCpp>(mrgsPurchaseItems.size());
					for (MRGSPurchaseItem item : mrgsPurchaseItems)
					{
						resultList.add(new MRGSPurchaseItemCpp(item));
					}
					onLoadProductsDidFinished(resultList);
				}
			});
		}

		@Override
		public void purchaseComplete(MRGSBilling mrgsBilling, final MRGSPurchaseItem item, String answer)
		{
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The sku and transaction id sent here are the pair that closePayment takes to
					// close the payment.
					onPurchaseComplete(item.sku, item.transactionId, answer);
				}
			});
		}

		@Override
		public void purchaseFail(MRGSBilling mrgsBilling, final MRGSPurchaseItem item, String answer)
		{
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A failure can arrive without an item; the sku is then passed on as null.
					onPurchaseFail(item != null ? item.sku : null, answer);
				}
			});
		}
	};

	/*
	 * Server data and billing callbacks
	 */
	native private static void onLoadServerDataDidFinished(String serverDataJson);
	native private static void onLoadPromoBannersDidFinished(String promoBannersDataJson);
	/**
	 * The list holds the wrapped items, whose priceValue and currencyCode fields carry the parsed
	 * price.
	 */
	native private static void onLoadProductsDidFinished(List<MRGSPurchaseItemCpp> products);
	native private static void onPurchaseComplete(String sku, String transactionId, String answer);
	native private static void onPurchaseFail(String sku, String answer);

	public static void getProductsInfo(final ArrayList<String> skuList)
	{
		Log.v(LOG_TAG, String.format("getProductsInfo(%s)", skuList));
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				// Unpaid builds never request products, so for them this call does nothing after
				// logging.
				if (!UtilsCpp.isUnpaidBuild())
				{
					MRGSBilling.instance().getProductsInfo(skuList);
				}
			}
		});
	}

	public static void buyItem(final String sku)
	{
		Log.v(LOG_TAG, String.format("buyItem(%s)", sku));
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				MRGSBilling.instance().buyItem(sku);
			}
		});
	}

	public static void closePayment(String sku, String transactionId)
	{
		Log.v(LOG_TAG, String.format("closePayment(%s, %s)", sku, transactionId));
		// Builds a bare item with only the sku and transaction id set. Unlike the other billing
		// calls, this runs on the caller's thread.
		final MRGSPurchaseItem item = new MRGSPurchaseItem();
		item.sku = sku;
		item.transactionId = transactionId;
		MRGSBilling.instance().closePayment(item);
	}

	public static void restoreTransaction()
	{
		Log.v(LOG_TAG, "restoreTransaction()");
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				MRGSBilling.instance().restoreTransaction();
			}
		});
	}

	/*
	 * Service block
	 */
	public static void onStart(Activity activity)
	{
		// After initialization the event goes straight to the SDK, and a fresh advertising
		// instance is created for the activity. Before initialization it is buffered instead, and
		// serviceInit later replays it by calling this method again.
		if (mIsInitialized)
		{
			MRGService.instance().onStart(activity);
            createAdvertising(activity);
		}
		else
		{
			mLifecycleBuffer.onStart(activity);
		}
	}

	public static void onStop(Activity activity)
	{
		// Mirrors onStart: the event is buffered until initialization so that starts and stops
		// stay paired when replayed.
		if (mIsInitialized)
		{
			MRGService.instance().onStop(activity);
		}
		else
		{
			mLifecycleBuffer.onStop(activity);
		}
	}

	public static void markUserAsCheater(int cheatType, int level, String message)
	{
		// A null or empty message selects the SDK overload without a message.
		if (message==null || message.length()==0)
		{
			Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d)", cheatType, level));
			MRGService.markUserAsCheater(cheatType, level);
		}
		else
		{
			Log.v(LOG_TAG, String.format("markUserAsCheater(%d, %d, '%s')", cheatType, level, message));
			MRGService.markUserAsCheater(cheatType, level, message);
		}
	}

	private static void init(Context context, String appId, String secret)
	{
		// This overload sets the billing delegate unconditionally, with no unpaid-build check.
		MRGService.service(context, mServerDataDelegate, appId, secret);
		MRGSBilling.instance().setDelegate(mBillingDelegate);
	}

	/**
	 * The overload serviceInit uses. Unpaid builds get no billing delegate, so mBillingDelegate is
	 * never called for them.
	 */
	private static void init(Context context, String appId, String secret, Bundle mrgsOptions, Bundle sdkOptions)
	{
		MRGService.service(context, mServerDataDelegate, appId, secret, mrgsOptions, sdkOptions);
		if (!UtilsCpp.isUnpaidBuild())
		{
			MRGSBilling.instance().setDelegate(mBillingDelegate);
		}
	}

	/*
	 * Push messages
	 */
	private static class PushDelegate implements MRGSPushNotificationHandler.MRGSPushNotificationDelegate
	{
		/**
		 * Lazily creates one shared delegate; synchronized so that two first calls cannot build
		 * two instances. initPush and initLocalPush register this same instance, so server and
		 * local pushes share one path to native code.
		 */
		static synchronized PushDelegate instance()
		{
			if (mInstance == null)
			{
				mInstance = new PushDelegate();
			}
			return mInstance;
		}

		@Override
		public void clickOnNotification(final int notificationId, final String title, final String message, final boolean isLocal)
		{
			// isLocal is logged as "local" or "server" and passed unchanged to native code.
			Log.v(LOG_TAG, String.format("PushDelegate.clickOnNotification(%d, '%s', '%s', %s)",
					notificationId, title, message, isLocal ? "local" : "server"));
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onClickOnNotification(notificationId, title, message, isLocal);
				}
			});
		}

		@Override
		public void receivedNotification(final int notificationId, final String title, final String message, final boolean isLocal)
		{
			Log.v(LOG_TAG, String.format("PushDelegate.receivedNotification(%d, '%s', '%s', %s)",
					notificationId, title, message, isLocal ? "local" : "server"));
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onReceivedNotification(notificationId, title, message, isLocal);
				}
			});
		}

		private static PushDelegate mInstance;
	}

	private static void initPush()
	{
		// Registers the shared delegate for server pushes; called once from serviceInit.
		MRGService.instance().initPush(PushDelegate.instance());
	}

	private static void initLocalPush()
	{
		// Registers the same shared delegate for local pushes.
		MRGSLocalPushService.setDelegate(PushDelegate.instance());
	}

	native private static void onReceivedNotification(int pushId, String title, String message, boolean local);
	native private static void onClickOnNotification(int pushId, String title, String message, boolean local);

	public static void addLocalPush(MRGSPushNotification push)
	{
		// Logs the push's JSON form; the push itself is passed to the SDK as is.
		Log.v(LOG_TAG, String.format("addLocalPush(%s)", push.getJson()));
		MRGSLocalPushService.addLocalPush(push);
	}

	public static MRGSPushNotification getLocalPush(int pushId)
	{
		Log.v(LOG_TAG, String.format("getLocalPush(%d)", pushId));
		return MRGSLocalPushService.getLocalPush(pushId);
	}

	public static void removeLocalPush(int pushId)
	{
		Log.v(LOG_TAG, String.format("removeLocalPush(%d)", pushId));
		MRGSLocalPushService.removeLocalPush(pushId);
	}

	public static List<MRGSPushNotification> getAllLocalPushes()
	{
		Log.v(LOG_TAG, "getAllLocalPushes()");
		// Copies the SDK list into a typed list by casting each element. An element of another
		// type would throw ClassCastException.
		MRGSList rawList = MRGSLocalPushService.getAllLocalPushes();
		List<MRGSPushNotification> result = new ArrayList<MRGSPushNotification>(rawList.size());
		for (int i=0; i<rawList.size(); i++)
		{
			MRGSPushNotification item = (MRGSPushNotification) rawList.get(i);
			result.add(item);
		}
		return result;
	}

	/*
	 * Users block
	 */
	public static void registerNewUser(String userId)
	{
		Log.v(LOG_TAG, String.format("registerNewUser('%s')", userId));
		// Registers the user into slot 1, the same slot that removeCurrentUser clears and
		// getLastAuthorizedUserId looks up.
		MRGSUsers.instance().registerNewUser(userId, 1);
	}

	public static void authUser(final String userId)
	{
		Log.v(LOG_TAG, String.format("authUser('%s')", userId));
		// Login is posted to the main thread, while registration and removal run on the caller's
		// thread.
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				MRGSUsers.instance().authorizationUserWithId(userId);
			}
		});
	}

	public static void removeCurrentUser()
	{
		Log.v(LOG_TAG, "removeCurrentUser");
		MRGSUsers.instance().removeUser(1);
	}

	public static boolean isAuthorized()
	{
		Log.v(LOG_TAG, "isAuthorized");

		String userId = MRGSUsers.instance().getCurrentUserId();
		// Any non-empty current user id counts as authorized; null or empty means not.
		return (userId != null) && (userId.length() > 0);
	}

	public static String getLastAuthorizedUserId()
	{
		Log.v(LOG_TAG, "getAuthorizedUserId");
		// Walks all stored users and returns the id of the first map entry whose slot is 1.
		// Entries that are not maps, or that have no slot, are skipped, and null is returned if
		// nothing matches. A slot value that is not an integer string makes parseInt throw.
		for (Object object : MRGSUsers.instance().getAllUsers())
		{
			if (!(object instanceof MRGSMap))
			{
				continue;
			}
			MRGSMap user = (MRGSMap) object;
			if ((user.objectForKey("slot") != null) && (Integer.parseInt(user.objectForKey("slot").toString()) == 1))
			{
				return user.objectForKey("userId").toString();
			}
		}
		return null;
	}

	/*
	 * MyCom support section
	 */
	public static void checkMyComSupportTickets(int interval)
	{
		Log.v(LOG_TAG, String.format("checkMyComSupportTickets(%d)", interval));
		// The interval is in seconds and is turned into milliseconds, so 30 becomes 30000. Values
		// above 2147483 overflow int.
		MRGSMyComSupport.checkTicketsWithDelay(MRGService.getAppContext(), interval * 1000);
	}

	private static class MyComSupportTickerListener implements MRGSMyComSupport.TicketListener
	{
		@Override
		public void onTicketResponse(final boolean hasNotifications)
		{
			// Whether any support tickets have notifications is forwarded as is.
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onMyComSupportTicketResponse(hasNotifications);
				}
			});
		}
	}

	private static class MyComSupportListener implements MRGSMyComSupportDialog.MyComListener
	{
		@Override
		public boolean onMyComSupportError(final Exception exception)
		{
			// exception.getMessage() can be null, and it then reaches native code as null.
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					MRGServiceCpp.onMyComSupportError(exception.getMessage());
				}
			});
			return true;
		}

		@Override
		public void onMyComSupportClose()
		{
			// Closing the dialog is reported with no arguments.
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					MRGServiceCpp.onMyComSupportClose();
				}
			});
		}
	}

	public static void openMyComSupport(final String gameSecret)
	{
		Log.v(LOG_TAG, "openMyComSupport");
		// The dialog needs the current activity and is a UI element, so it is built and shown on
		// the main thread. A new listener is attached for each dialog.
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = MRGService.instance().getCurrentActivity();
				MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, gameSecret, false);
				dialog.setListener(new MyComSupportListener());
				dialog.setFullscreen(true);
				dialog.show();
			}
		});
	}

	public static void openMyComSupport(final String gameSecret, final String category, final String message)
	{
		Log.v(LOG_TAG, "openMyComSupport");
		// The same dialog as the one-argument overload, pre-filled with a category and a message.
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = MRGService.instance().getCurrentActivity();
				MRGSMyComSupportDialog dialog = new MRGSMyComSupportDialog(activity, gameSecret, false);
				dialog.setListener(new MyComSupportListener());
				dialog.setFullscreen(true);
				dialog.setCategory(category);
				dialog.setText(message);
				dialog.show();
			}
		});
	}

	private static void initMyComSupport()
	{
		// Called once from serviceInit, so ticket checks started later report through this
		// listener.
		MRGSMyComSupport.setTicketListener(new MyComSupportTickerListener());
	}

	native private static void onMyComSupportTicketResponse(boolean hasNotifications);
	native private static void onMyComSupportError(String message);
	native private static void onMyComSupportClose();


	/*
	 * Analytics block
	 */
	public static void sendGAEvent(String category, String action, String eventLabel, long value)
	{
		// Like the other analytics calls below, this only logs and forwards, on the caller's
		// thread.
		Log.v(LOG_TAG, String.format("sendGAEvent('%s', '%s', '%s', %d)", category, action, eventLabel, value));
		MRGService.instance().sendGAEvent(category, action, eventLabel, value);
	}

	public static void sendGAScreen(String screenName)
	{
		Log.v(LOG_TAG, String.format("sendGAScreen('%s')", screenName));
		MRGService.instance().sendGAScreen(screenName);
	}

	public static void sendGATimings(String category, long time, String name, String label)
	{
		Log.v(LOG_TAG, String.format("sendGATimings('%s', %d, '%s', '%s'", category, time, name, label));
		MRGService.instance().sendGATimings(category, time, name, label);
	}

	public static void sendGASocEvent(String network, String action, String url)
	{
		Log.v(LOG_TAG, String.format("sendGASocEvent('%s', '%s', '%s')", network, action, url));
		MRGService.instance().sendGASocEvent(network, action, url);
	}

	/*
	 * Flurry block
	 */
	public static void flurryEvent(String event)
	{
		Log.v(LOG_TAG, String.format("flurryEvent('%s')", event));
		// Forwards on the caller's thread; the overloads below add an optional parameter map and
		// mark the start and stop of an event.
		MRGService.instance().flurryEvent(event);
	}

	public static void flurryEvent(String event, Map<String, String> parameters)
	{
		Log.v(LOG_TAG, String.format("flurryEvent('%s', %s)", event, parameters));
		MRGService.instance().flurryEvent(event, parameters);
	}

	public static void flurryEventStart(String event, Map<String, String> parameters)
	{
		Log.v(LOG_TAG, String.format("flurryEventStart('%s', %s)", event, parameters));
		MRGService.instance().flurryEventStart(event, parameters);
	}

	public static void flurryEventStop(String event, Map<String, String> parameters)
	{
		Log.v(LOG_TAG, String.format("flurryEventStop('%s', %s)", event, parameters));
		MRGService.instance().flurryEventStop(event, parameters);
	}

	/*
	 * AppsFlyer block
	 */
	public static void sendAFEvent(String eventName, String eventValue)
	{
		Log.v(LOG_TAG, String.format("sendAFEvent('%s', '%s')", eventName, eventValue));
		// Forwards an event name and value on the caller's thread.
		MRGService.instance().sendAFEvent(eventName, eventValue);
	}

	/*
	 * Samsung block
	 */
	public static void addSamsungProductPrice(String sku, String locale, double price)
	{
		Log.v(LOG_TAG, String.format("addSamsungProductPrice(%s, %s, %f)", sku, locale, price));
		// Records a price for a sku in a given locale; runs on the caller's thread.
		MRGSSamsungPrice.instance().addProductPrice(sku, locale, price);
	}

    // ---------- AdMan api
    private static class AdmanDelegate implements
            MRGSAdvertising.LoadDelegate
    {
        /**
         * Lazy shared instance, passed as the load delegate for showcase loads in admanLoadData.
         */
        static synchronized AdmanDelegate instance()
        {
            if (mInstance == null)
            {
                mInstance = new AdmanDelegate();
            }
            return mInstance;
        }

        @Override
        public void onLoadComplete(MRGSAdvertising.AdvertisingType advertising, boolean isContent, List<NativeAppwallBanner> banners)
        {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onLoadComplete(%s, %s)", advertising, isContent));

			// FULLSCREEN maps to ADMAN_FULLSCREEN_BANNER. Every other advertising type is reported
			// as ADMAN_SHOWCASE, so a new enum value would silently count as showcase.
			final int type;
			switch (advertising)
			{
				case FULLSCREEN:
					type = ADMAN_FULLSCREEN_BANNER;
					break;
				default:
					type = ADMAN_SHOWCASE;
					break;
			}
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					// isContent is passed as the hasAdvert flag; the banner list is not forwarded.
					onAdmanLoadComplete(type, isContent);
				}
			});
        }

		@Override
		public void onVideoComplete(MRGSAdvertising.AdvertisingType advertising)
		{

		}

        @Override
        public void onViewComplete(MRGSAdvertising.AdvertisingType advertising)
        {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onViewComplete(%s)", advertising));

			// Same type mapping as in onLoadComplete.
			final int type;
			switch (advertising)
			{
				case FULLSCREEN:
					type = ADMAN_FULLSCREEN_BANNER;
					break;
				default:
					type = ADMAN_SHOWCASE;
					break;
			}
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onAdmanViewComplete(type);
				}
			});
        }

        @Override
        public void onNoAd(MRGSAdvertising.AdvertisingType advertising)
        {
            Log.v(LOG_TAG, String.format("AdmanDelegate.onNoAd(%s)", advertising));

			// Same type mapping as in onLoadComplete.
			final int type;
			switch (advertising)
			{
				case FULLSCREEN:
					type = ADMAN_FULLSCREEN_BANNER;
					break;
				default:
					type = ADMAN_SHOWCASE;
					break;
			}
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onAdmanNoAd(type);
				}
			});
        }

        private static AdmanDelegate mInstance;
    }

    public static void admanLoadData(final int type)
    {
        Log.v(LOG_TAG, String.format("admanLoadData(%d)", type));

		// The showcase loads through getAdvertising and reports to AdmanDelegate. The fullscreen
		// banner loads through mrgsAdvertising, which serviceInit creates, and its delegates
		// report back. An unknown type loads nothing from the switch, but
		// EvoSupersonicCpp.loadContent still runs after every request.
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				switch(type)
				{
					case ADMAN_SHOWCASE:
						getAdvertising().loadShowcase(AdmanDelegate.instance());
						break;
                    case ADMAN_FULLSCREEN_BANNER:
                        mrgsAdvertising.loadContent();
                        break;
				}
                EvoSupersonicCpp.loadContent();
			}
		});
    }

    public static void admanSetTitle(final String title)
    {
        Log.v(LOG_TAG, "admanSetTitle()");

		// The title is applied to whichever showcase instance getAdvertising returns, creating one
		// if none exists yet.
		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				getAdvertising().setShowcaseTitle(title);
			}
		});
    }

    public static void admanRelease(final int type)
    {
        Log.v(LOG_TAG, String.format("admanRelease(%d)", type));

		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				// Both types release through getAdvertising, unlike load and open, which use
				// mrgsAdvertising for the fullscreen type.
				switch(type)
				{
					case ADMAN_SHOWCASE:
						getAdvertising().releaseShowcase();
						break;
					case ADMAN_FULLSCREEN_BANNER:
						getAdvertising().releaseFullscreen();
				}
			}
		});
    }

    public static void admanOpen(final int type)
    {
        Log.v(LOG_TAG, String.format("admanOpen(%d)", type));

		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				// The fullscreen type opens through mrgsAdvertising.showContent with the argument
				// 1. The showcase opens through getAdvertising.
				switch(type)
				{
					case ADMAN_SHOWCASE:
						getAdvertising().openShowcase();
						break;
					case ADMAN_FULLSCREEN_BANNER:
						mrgsAdvertising.showContent(1);
				}
			}
		});
    }

    public static void admanClose(final int type)
    {
        Log.v(LOG_TAG, String.format("admanClose(%d)", type));

		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				// Unknown types are ignored here, as in the other switches.
				switch(type)
				{
					case ADMAN_SHOWCASE:
						getAdvertising().closeShowcase();
						break;
					case ADMAN_FULLSCREEN_BANNER:
						getAdvertising().closeFullscreen();
						break;
				}
			}
		});
    }

    private static MRGSAdvertising getAdvertising()
    {
        // Reuses the SDK's last instance when there is one. Only when there is none does it create
        // one for the current activity, with the status bar hidden in both modes.
        MRGSAdvertising advertising = MRGSAdvertising.getLastInstance();
        if (advertising == null)
        {
            advertising = MRGSAdvertising.createInstance(MRGService.instance().getCurrentActivity());
            advertising.setShowcaseHideStatusBar(true);
			advertising.setFullscreenHideStatusBar(true);
        }
        return advertising;
    }

    public static void createAdvertising(Activity activity)
    {
        // Creates a new instance on every call; onStart calls this on every start after
        // initialization.
        MRGSAdvertising advertising = MRGSAdvertising.createInstance(activity);
        advertising.setShowcaseHideStatusBar(true);
        advertising.setFullscreenHideStatusBar(true);
    }

    native private static void onAdmanLoadComplete(int type, boolean hasAdvert);
    native private static void onAdmanViewComplete(int type);
    native private static void onAdmanNoAd(int type);

	public static void serviceInit()
	{
		// The flag is read on the calling thread but set only inside the runnable below, which
		// runs on the main thread and reads it again, so a second call posted before the first
		// has run initializes nothing.
		if (mIsInitialized)
		{
			return;
		}

		invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				// The helper is swapped first, even when initialization is then skipped, so every
				// later callback goes through the game's thread helper.
				threadHelper = GameThreadHelper.getInstance().getMRGSHelper();
				// Needs the game activity. If it is null, nothing is set up and mIsInitialized
				// stays false, so a later serviceInit call can try again.
				if (!mIsInitialized && GameThreadHelper.getInstance().gameActivity() != null)
				{
					MRGSDevice.useOldUDIDMethod();
					init(GameThreadHelper.getInstance().gameActivity(), FlavorConfig.MRGS_APP_ID, FlavorConfig.MRGS_SECRET_KEY, FlavorConfig.MRGS_OPTIONS, FlavorConfig.MRGS_SDK_OPTIONS);
					initPush();
					initLocalPush();
					initMyComSupport();

					// This fullscreen advertising object is used by admanLoadData and admanOpen.
					// Its two delegates turn load and finish events into ADMAN_FULLSCREEN_BANNER
					// callbacks.
					mrgsAdvertising = MRGService.instance().createMRGSAdvertising(false);
					mrgsAdvertising.setLoadDelegate(mrgsAdvertisingLoadDelegate);
					mrgsAdvertising.setShowDelegate(mrgsAdvertisingShowDelegate);

					EvoSupersonicCpp.initMRGSAdvertising();

					// Reports any Lua error log found on disk and deletes it.
					sendLuaErrorToMrgs(GameThreadHelper.getInstance().gameActivity());

					// Buffering is switched off and the flag is set before the replay. The onStart
					// and onStop calls in the loop then go to the SDK instead of back into the
					// buffer.
					mLifecycleBuffer.enableBuffer(false);
					mIsInitialized = true;

					// Replay lifecycle events that arrived before initialization
					for (MRGSLifecycleBuffer.Event event : mLifecycleBuffer.getBufferedEvents())
					{
						switch (event.type)
						{
							case ON_START:
								onStart(event.activity);
								break;
							case ON_STOP:
								onStop(event.activity);
								break;
						}
					}

					// Cleared after the replay, so the held activities are not kept once their
					// events have been delivered.
					mLifecycleBuffer.clearBuffer();
				}
			}
		});
	}

	private static void sendLuaErrorToMrgs(Context context)
	{
		// Only a non-empty log is sent, and the file is deleted after sending, so each log is
		// reported once.
		String log = getLogContent(context, LUA_ERROR_LOG_FILENAME);
		if (!TextUtils.isEmpty(log))
		{
			Log.d("EVO", "sendLuaErrorToMrgs");
			MRGService.sendHandleException(log, "LuaException");
			context.getFileStreamPath(LUA_ERROR_LOG_FILENAME).delete();
		}
	}

	private static String getLogContent(Context context, String filename)
	{
		// Returns null when the file is missing or cannot be read.
		if (!context.getFileStreamPath(filename).exists())
		{
			return null;
		}

		// Rebuilds the text one line at a time, each followed by a newline, so a one-line file "x"
		// gives "x\n". try-with-resources closes the reader on both paths.
		try (BufferedReader errorLogReader = new BufferedReader(new InputStreamReader(context.openFileInput(filename))))
		{
			StringBuilder resultSB = new StringBuilder();
			String buf;
			while ((buf = errorLogReader.readLine()) != null)
			{
				resultSB.append(buf).append("\n");
			}

			return resultSB.toString();
		}
		catch (IOException e)
		{
			Log.e("HOU", "Cannot read file '" + filename + "'", e);
		}

		return null;
	}

	public static void sendHandleException(String error, String type)
	{
		// A null or empty type selects the SDK overload without a type.
		if (type == null || type.length() == 0)
		{
			Log.v(LOG_TAG, String.format("sendHandleException('%s')", error));
			MRGService.sendHandleException(error);
		}
		else
		{
			Log.v(LOG_TAG, String.format("sendHandleException('%s', '%s')", error, type));
			MRGService.sendHandleException(error, type);
		}
	}

	private static void invokeUiThreadIfNeeded(Runnable runnable)
	{
		// Runs inline when already on the main thread and otherwise posts to the main looper.
		// Posted work runs later, so callers cannot count on it having finished when the method
		// returns.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			runnable.run();
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * Set in serviceInit; stays null until initialization succeeds.
	 */
	private static MRGSAdvert mrgsAdvertising;
	/**
	 * A successful fullscreen load is reported as ADMAN_FULLSCREEN_BANNER with hasAdvert false.
	 */
	private static final MRGSAdvert.LoadDelegate mrgsAdvertisingLoadDelegate = new MRGSAdvert.LoadDelegate()
	{
		@Override
		public void onAdvertisingLoaded()
		{
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onAdmanLoadComplete(ADMAN_FULLSCREEN_BANNER, false);
				}
			});
		}

		@Override
		public void onAdvertisingLoadingError()
		{

		}
	};

	/**
	 * Every finish, whatever its flag, is reported as a completed fullscreen view.
	 */
	private static final MRGSAdvert.ShowDelegate mrgsAdvertisingShowDelegate = new MRGSAdvert.ShowDelegate()
	{
		@Override
		public void onAdvertisingFinished(boolean b)
		{
			threadHelper.runOnNecessaryThread(new Runnable()
			{
				@Override
				public void run()
				{
					onAdmanViewComplete(ADMAN_FULLSCREEN_BANNER);
				}
			});
		}
	};
}
