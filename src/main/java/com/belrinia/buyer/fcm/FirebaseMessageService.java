/*
 * Turns incoming push messages into system notifications. Each message takes its title and body
 * from the data map, or from its notification block when the data lacks them, and is then routed
 * by its "type" value. Order and transaction messages open their details screen when an ID is
 * present, and order messages also send a reload broadcast. General and promotion messages show
 * only when the buyer's setting allows: they carry the announcement as JSON and go through
 * ImageNotificationTask when an image is given. Any other type gets a plain notification. context
 * is set in onCreate and read by both message handling and showNotification.
 */
package com.belrinia.buyer.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import com.privaza.common.utils.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrinia.buyer.BelriniaApplication;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.NotificationDetailsActivity;
import com.belrinia.buyer.activities.OrderDetailsActivity;
import com.belrinia.buyer.activities.TransactionDetailsActivity;
import com.belrinia.buyer.analytics.AnalyticsTracker;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.buyer.model.Announcement;

import java.util.Random;

public class FirebaseMessageService extends FirebaseMessagingService {

    /**
     * Put in front of every log line written under the "BelriniaLogs" tag.
     */
    String logPrefix = "FIREBASE_MESSAGING_SERVICE : ";

    /**
     * The application context, assigned in onCreate; onMessageReceived and showNotification both
     * read it.
     */
    Context context;

    String analyticsCategory = "Firebase Messaging";

    /**
     * Builds a new tracker from the application's tracker on each call. Any failure, including a
     * failed cast of getApplication(), is swallowed so analytics never stops a notification.
     */
    private void logAnalytics(String action, String label){
        try {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker(((BelriniaApplication) getApplication()).getTracker());
            analyticsTracker.sendInteractiveEvent(analyticsCategory, action, label);
        }
        catch (Exception e){    }
    }



    public FirebaseMessageService() {
    }

    /**
     * Adds only a log of the intent extras after the superclass has handled the intent.
     */
    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Log.d("BelriniaLogs", logPrefix + "Message Received with handleIntent, D: " + intent.getExtras());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("BelriniaLogs", logPrefix+"Created");

        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("BelriniaLogs", logPrefix+"Destroyed");
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            Log.d("BelriniaLogs", logPrefix+"Message Received, Msg: " + remoteMessage.getData());
            ContextCompat.getColor(context, R.color.app_icon_color);


            // A message without a "type" key reaches none of the branches and is dropped without a
            // notification.
            String type = remoteMessage.getData().get("type");
            String title = (remoteMessage.getNotification()!=null)?remoteMessage.getNotification().getTitle():"";
            String details = (remoteMessage.getNotification()!=null)?remoteMessage.getNotification().getBody():"";
            // Values under the "title" and "details" keys take priority over those read from getNotification().
            if(remoteMessage.getData().get("title")!=null){   title = remoteMessage.getData().get("title");    }
            if(remoteMessage.getData().get("details")!=null){   details = remoteMessage.getData().get("details");    }

            // A missing notification block yields empty strings, so title and details are both
            // null only when the block has neither and the data has no overrides.
            if(type!=null && (title!=null||details!=null)){

                // Order and transaction types are trimmed before matching, so " Order " still
                // counts; general and promotion are compared untrimmed.
                if(type.trim().equalsIgnoreCase("order")){

                    Log.d("BelriniaLogs", logPrefix+"Order message");


                    // When the order ID is null or blank, the notification has no tap action.
                    String orderID = remoteMessage.getData().get("order");

                    Intent intent = null;
                    if(orderID!=null && orderID.trim().length()>0){
                        intent = new Intent(context, OrderDetailsActivity.class);
                        intent.putExtra("ID", orderID);
                    }
                    // A random ID per post keeps a new notification from normally replacing an
                    // earlier one; the same number also becomes the PendingIntent request code.
                    showNotification(type, new Random().nextInt(), title, details, null, intent);

                    // The broadcast is sent even when orderID is null or blank.
                    new BroadcastSender(context).reloadOrderDetails(orderID);


                    logAnalytics("Order", "Success");
                }
                else if(type.trim().equalsIgnoreCase("transaction")){

                    Log.d("BelriniaLogs", logPrefix+"Transaction message");

                    String transactionID = remoteMessage.getData().get("transaction");

                    Intent intent = null;
                    if (transactionID != null && transactionID.trim().length() > 0) {
                        intent = new Intent(context, TransactionDetailsActivity.class);
                        intent.putExtra("ID", transactionID);
                    }
                    showNotification(type, new Random().nextInt(), title, details, null, intent);



                    logAnalytics("Transaction", "Success");

                }
                else if(type.equalsIgnoreCase("general") || type.equalsIgnoreCase("promotion")){

                    // Only general and promotion messages check the stored notification setting;
                    // order, transaction and other types are always shown.
                    if(new BuyerPrefs(getApplicationContext()).isNotificationsEnabled()){

                        Announcement notification = new Announcement(remoteMessage.getData().get("id"), type, title, details, remoteMessage.getData().get("image"), remoteMessage.getData().get("icon"), remoteMessage.getData().get("action"), remoteMessage.getData().get("url") );
                        // The trimmed ID is appended after " - " only when it is non-blank. For
                        // example, an ID of " 42 " adds " - 42" to the title-cased type.
                        String analyticsAction = AppUtils.toTitleCase(notification.getType())+((notification.getID()!=null&&notification.getID().trim().length()>0)?" - "+notification.getID().trim():"");

                        // The details screen receives the announcement as JSON, together with the
                        // analytics category and action it can report under.
                        Intent intent = new Intent(context, NotificationDetailsActivity.class)
                                .putExtra("NOTIFICATION_DETAILS", new Gson().toJson(notification))
                                .putExtra("ANALYTICS_EVENT_CATEGORY", analyticsCategory)
                                .putExtra("ANALYTICS_EVENT_ACTION", analyticsAction);


                        // With an image URL, posting is deferred to the main looper, where
                        // ImageNotificationTask loads the picture through Picasso and posts from
                        // its callback.
                        if(notification.getImage()!=null && notification.getImage().trim().length()>0) {
                            new Handler( Looper.getMainLooper() )
                                .post( new ImageNotificationTask( this, notification, type, intent ) );
                        }
                        else{
                            showNotification(type, new Random().nextInt(), title, details, null, intent);
                        }


                        // This is logged when the message is handled, before a deferred image
                        // notification has actually been posted.
                        logAnalytics(analyticsAction, "Success");
                    }
                }
                else{

                    Log.d("BelriniaLogs", logPrefix+"Other message");
                    // Unknown types get no content intent, so tapping only dismisses the
                    // notification.
                    showNotification(type, new Random().nextInt(), title, details, null, null);
                    logAnalytics("Other", "Success");
                }
            }
        }
        catch (Exception e){
            // The exception is logged and recorded in Crashlytics, and the message produces no
            // notification.
            Log.d("BelriniaLogs", logPrefix+"Message Received, Msg: "+e.getMessage());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    /**
     * type is used as the notification channel ID, so on Android 8 and later a channel with that
     * ID must exist or the notification is not shown.
     */
    public void showNotification(String type, int notificationID, String title, String body, Bitmap picture, Intent contentIntent){
        try {

            // Null title or body becomes "" for the collapsed view; the expanded styles below take
            // the raw values.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), type)
                    .setContentTitle(title != null ? title : "")
                    .setContentText(body != null ? body : "")
                    .setSmallIcon(R.drawable.ic_app_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setColor(Color.WHITE)
                    .setPriority(Notification.PRIORITY_MAX);


            // A bitmap selects the big-picture style with the body as summary text; otherwise the
            // body is shown as expandable big text.
            if(picture!=null){

                NotificationCompat.BigPictureStyle notificationStyle = new NotificationCompat.BigPictureStyle();
                notificationStyle.bigPicture( picture );
                notificationStyle.setBigContentTitle( title );
                notificationStyle.setSummaryText( body );
                notificationBuilder.setStyle( notificationStyle );
            }
            else{

                NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                notificationStyle.setBigContentTitle( title );
                notificationStyle.bigText( body );
                notificationBuilder.setStyle( notificationStyle );
            }


            // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code take this
            // intent's extras.
            if(contentIntent!=null){
                // A request code per notification keeps each notification's extras apart
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationID, contentIntent , PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);
            }


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under an ID that is already showing replaces that notification.
            notificationManager.notify( notificationID /* ID of notification */, notificationBuilder.build() );
        }
        catch (Exception e){
            // Failures are only printed, so a bad channel or resource loses this notification
            // silently.
            e.printStackTrace();
        }
    }
}
