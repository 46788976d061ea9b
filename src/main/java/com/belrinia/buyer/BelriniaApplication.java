/*
 * Holds app-wide state for the buyer app: lazily created helpers (API factory, stored session,
 * analytics tracker) and in-memory caches of server data (banners, membership tiers, referral
 * offer). Each load method answers from its cache with status true, code 200 and "Success" when
 * the cache is filled. Otherwise it fetches through GeneralApi, stores the result only on success
 * and then forwards the server's answer to the caller. The clear methods null a cache so the next
 * load refetches. onCreate registers the notification channels on a background thread.
 */
package com.belrinia.buyer;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.AsyncTask;
import android.os.Build;

import com.privaza.common.utils.ClientIdHelper;
import com.privaza.common.utils.DeviceUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.api.ApiFactory;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.callbacks.MembershipListCallback;
import com.belrinia.buyer.callbacks.BannerListCallback;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.MembershipTier;
import com.belrinia.buyer.model.ReferralOffer;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

/**
 * Main Application
 */

public class BelriniaApplication extends Application {
	/**
	 * Holds whichever activity last called setCurrentActivity; this class only stores and returns
	 * it.
	 */
	BuyerBaseActivity currentActivity;          // Current Activity
	/**
	 * Created on first use in initTracker and reused after that.
	 */
	private Tracker _tracker;
	ApiFactory apiFactory;
    BuyerPrefs session;

    /**
     * A null cache means "not fetched yet"; an empty list from the server still counts as cached
     * and is served without refetching.
     */
    List<Banner> messages;
    List<MembershipTier> memberships;
    ReferralOffer referralOffer;
    /**
     * Set by LaunchActivity once the launch data is stored; until then isInitialized returns false.
     */
    boolean initialized;     // is App Initialized Or Not

    /**
     * On a cache hit the callback runs at once on the calling thread; on a miss it runs whenever
     * GeneralApi delivers the result. A null callback is allowed and still fills the cache.
     */
    private void loadMessages(BannerListCallback callback){
        if(messages!=null){
            if(callback!=null)
                callback.onResult(true,200,"Success",messages);
        }else{
            getApiFactory().getGeneralApi().getAlertMessages(new BannerListCallback() {
                @Override
                public void onResult(boolean status, int statusCode, String message, List<Banner> requiredMessages) {

                    // Only successful results are cached, so after a failed fetch the next call
                    // tries the server again.
                    if(status)
                        messages = requiredMessages;

                    if(callback!=null)
                        callback.onResult(status,statusCode,message,requiredMessages);
                }
            });
        }
    }
    /**
     * Wraps the caller's callback in a MessageTypeFilter, so the full list is loaded or taken from
     * the cache first, and only the subset matching messageType reaches the caller afterwards.
     */
    public void loadMessagesOfType(String messageType, BannerListCallback callback){
        loadMessages(new MessageTypeFilter(this, messageType, callback));
    }

	/**
	 * Synchronized so that threads calling this together see a single tracker created.
	 */
	public synchronized Tracker getTracker() {
		if (_tracker == null) {
			initTracker();
		}
		return _tracker;
	}
	
	/**
	 * Built on the first call from the device UUID and the client id, then reused for every later
	 * call.
	 */
	public ApiFactory getApiFactory() {
		if(apiFactory==null)
			apiFactory = new ApiFactory(this, DeviceUtils.getDeviceUuid(getBaseContext()), ClientIdHelper.getClientId(getBaseContext()));
		return apiFactory;
	}
	public BuyerBaseActivity getCurrentActivity() {
		return currentActivity;
	}
    /**
     * Created on first use with the application context and reused after that.
     */
    public BuyerPrefs getSession() {
        if(session==null)
            session = new BuyerPrefs(getApplicationContext());
        return session;
    }
    /**
     * Same cache-then-fetch pattern as loadMessages: a hit answers with 200 "Success" immediately,
     * and a miss fetches the tiers and caches them only when status is true.
     */
    public void loadMemberships(MembershipListCallback callback){
        if(memberships!=null){
            if(callback!=null)
                callback.onResult(true,200,"Success",memberships);
        }else{
            getApiFactory().getGeneralApi().getMemberships(new MembershipListCallback() {
                @Override
                public void onResult(boolean status, int statusCode, String message, List<MembershipTier> tiers) {

                    if(status)
                        memberships = tiers;

                    if(callback!=null)
                        callback.onResult(status,statusCode,message,tiers);
                }
            });
        }
    }
    /**
     * Caches the referral offer only on success, so a failed fetch is retried on the next call.
     */
    public void loadReferralOffer(GeneralApi.ReferralOfferCallback callback){
        if(referralOffer!=null){
            if(callback!=null)
                callback.onResult(true,200,"Success",referralOffer);
        }else{
            getApiFactory().getGeneralApi().getReferralOffer(new GeneralApi.ReferralOfferCallback() {
                @Override
                public void onResult(boolean status, int statusCode, String message, ReferralOffer offer) {

                    if(status)
                        referralOffer = offer;

                    if(callback!=null)
                        callback.onResult(status,statusCode,message,offer);
                }
            });
        }
    }

    /**
     * Replaces any existing tracker. The "&uid" user id is set from the stored buyer id only when
     * that id is non-empty, so a tracker created before a buyer id is stored carries no user id
     * until initTracker runs again.
     */
    public void initTracker() {
        _tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        String buyerId = getSession().getBuyerId();
        if(buyerId!=null && buyerId.length()>0){
            _tracker.set("&uid", buyerId);
        }
    }
	
	/**
	 * Stays false until setInitialized(true) is called.
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

    /**
     * The next loadMessages or loadMessagesOfType call fetches from the server again.
     */
    public void clearMessages(){
        messages = null;
    }

    /**
     * The next loadMemberships call refetches from the server.
     */
    public void clearMemberships(){
        memberships = null;
    }

    public void setCurrentActivity(BuyerBaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

        // create notification channels
        try{
            // Channel creation runs on the shared thread pool so it does not delay app start;
            // onCreate returns before the channels exist.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids){
                    // create notification channels
                    try{
                        // Notification channels only exist from API 26 (Android 8.0); on older
                        // versions nothing is created.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Get the Notification Manager, which should be created to display a Notification
                            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);

                            // create channel
                            String channelId = "general";
                            CharSequence channelName = "General Notifications";
                            String channelDescription = "General Notifications";
                            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

                            NotificationChannel generalNotificationChannel = new NotificationChannel(channelId, channelName, channelImportance );
                            generalNotificationChannel.setDescription(channelDescription);

                            // Channels are keyed by id, and registering an existing id again does
                            // not reset an importance the user changed, so this can run on every
                            // launch.
                            mNotificationManager.createNotificationChannel(generalNotificationChannel);


                            // create promo channel
                            channelId = "promotion";
                            channelName = "Promotional Notifications";
                            channelDescription = "Promotional Notifications";
                            channelImportance = NotificationManager.IMPORTANCE_DEFAULT;

                            NotificationChannel promoNotificationChannel = new NotificationChannel(channelId, channelName, channelImportance );
                            promoNotificationChannel.setDescription(channelDescription);

                            mNotificationManager.createNotificationChannel(promoNotificationChannel);


                            // create order channel
                            channelId = "order";
                            channelName = "Order Notifications";
                            channelDescription = "Order Notifications";
                            // Order and transaction channels use high importance, while general
                            // and promotion use the default level.
                            channelImportance = NotificationManager.IMPORTANCE_HIGH;

                            NotificationChannel orderNotificationChannel = new NotificationChannel(channelId, channelName, channelImportance );
                            orderNotificationChannel.setDescription(channelDescription);

                            mNotificationManager.createNotificationChannel(orderNotificationChannel);


                            // create transaction channel
                            channelId = "transaction";
                            channelName = "Transaction Notifications";
                            channelDescription = "Transaction Notifications";
                            channelImportance = NotificationManager.IMPORTANCE_HIGH;

                            NotificationChannel transactionNotificationChannel = new NotificationChannel(channelId, channelName, channelImportance );
                            transactionNotificationChannel.setDescription(channelDescription);

                            mNotificationManager.createNotificationChannel(transactionNotificationChannel);

                        }
                    }catch (Exception e){
                        // A failure is printed and reported to Crashlytics, and the app keeps
                        // running without the channels.
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception | Error e){}

	}
}
