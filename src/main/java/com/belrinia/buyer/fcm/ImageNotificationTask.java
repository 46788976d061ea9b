package com.belrinia.buyer.fcm;

import android.content.Intent;

import com.belrinia.buyer.model.Announcement;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * Carries what the image callback needs to post the notification later; it is run on the main
 * looper to start the image load.
 */
class ImageNotificationTask implements Runnable {

    final FirebaseMessageService service;
    final Announcement notification;
    final String type;
    final Intent intent;

    ImageNotificationTask(FirebaseMessageService service, Announcement notification, String type, Intent intent){
        this.service = service;
        this.notification = notification;
        this.type = type;
        this.intent = intent;
    }
    /**
     * Picasso holds a Target only weakly, so each callback is kept here until its image has loaded
     * or failed; otherwise it may be collected first and no notification is posted.
     */
    static final Set<Target> pendingCallbacks = new HashSet<>();

    @Override
    public void run() {
        ImageLoadCallback callback = new ImageLoadCallback(this);
        pendingCallbacks.add(callback);
        Picasso.get()
            .load( notification.getImage() )
            .into( callback );
    }
}
