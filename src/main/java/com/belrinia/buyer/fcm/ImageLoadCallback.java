/*
 * A Picasso target that turns a finished image load into a posted notification: on success the
 * bitmap is shown as a big picture, and on failure the same text is posted without one. Each
 * outcome first removes this callback from ImageNotificationTask's pending set, which holds it
 * strongly until then.
 */
package com.belrinia.buyer.fcm;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Random;

class ImageLoadCallback implements Target {


    final ImageNotificationTask task;

    ImageLoadCallback(ImageNotificationTask imageNotificationTask){
        this.task = imageNotificationTask;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        ImageNotificationTask.pendingCallbacks.remove(this);
        // A failed image still yields a text-only notification, so the message is not lost.
        task.service.showNotification(task.type, new Random().nextInt(), task.notification.getTitle(), task.notification.getDetails(), null, task.intent);
    }
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        ImageNotificationTask.pendingCallbacks.remove(this);
        task.service.showNotification(task.type, new Random().nextInt(), task.notification.getTitle(), task.notification.getDetails(), bitmap, task.intent);
    }
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
