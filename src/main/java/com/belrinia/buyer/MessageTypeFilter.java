/*
 * Turns a banner-list callback into a filtering step: a successful list is handed to a FilterTask,
 * and a failure is forwarded at once with a null list.
 */
package com.belrinia.buyer;

import android.os.AsyncTask;

import com.belrinia.buyer.callbacks.BannerListCallback;
import com.belrinia.buyer.model.Banner;

import java.util.List;

class MessageTypeFilter implements BannerListCallback {

    final String messageType;
    final BannerListCallback callback;

    MessageTypeFilter(BelriniaApplication application, String messageType, BannerListCallback callback) {
        this.messageType = messageType;
        this.callback = callback;
    }

    @Override
    public void onResult(boolean status, int statusCode, String message, List<Banner> messages) {

        // Filtering runs asynchronously, so the wrapped callback fires later, from
        // FilterTask.onPostExecute.
        if(status){
            new FilterTask(this, messages).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            if(callback!=null)
                callback.onResult(status,statusCode,message, null);
        }
    }
}
