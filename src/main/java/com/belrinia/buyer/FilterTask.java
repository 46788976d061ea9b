/*
 * Filters a banner list by the filter's messageType on a background thread. It then reports the
 * matches to the filter's callback on the main thread with status true and code 200, even when
 * nothing matches.
 */
package com.belrinia.buyer;

import android.os.AsyncTask;

import com.belrinia.buyer.model.Banner;

import java.util.ArrayList;
import java.util.List;

class FilterTask extends AsyncTask<Void, Void, Void>{
    final MessageTypeFilter filter;
    final List<Banner> messages;
    List<Banner> results;

    FilterTask(MessageTypeFilter filter, List<Banner> messages) {
        this.results = new ArrayList<>();
        this.filter = filter;
        this.messages = messages;
    }

    @Override
    protected Void doInBackground(Void... voids){
        try {
            // "launchmessage" needs an exact type match, trimmed and case-insensitive, and keeps
            // only the first such banner.
            if(filter.messageType.equalsIgnoreCase("launchmessage")){

                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i) != null && messages.get(i).getType().trim().equalsIgnoreCase(filter.messageType.trim())) {
                        results.add(messages.get(i));
                        return null;
                    }
                }
            }else {
                for (int i = 0; i < messages.size(); i++) {
                    // Other types match by substring, and any banner whose type contains "all" is
                    // kept too; for example, "home" keeps "HomeTop" and "ALL" but not "cart".
                    if (messages.get(i) != null && (messages.get(i).getType().trim().toLowerCase().contains(filter.messageType.trim().toLowerCase()) || messages.get(i).getType().toLowerCase().contains("all")))
                        results.add(messages.get(i));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(filter.callback !=null)
            filter.callback.onResult(true,200,"Success",results);
    }
}
