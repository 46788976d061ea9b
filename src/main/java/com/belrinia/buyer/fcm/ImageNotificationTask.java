package com.belrinia.buyer.fcm;

import android.content.Intent;

import com.belrinia.buyer.model.Announcement;
import com.squareup.picasso.Picasso;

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
    @Override
    public void run() {
        Picasso.get()
            .load( notification.getImage() )
            .into( new ImageLoadCallback(this) );
    }
}
