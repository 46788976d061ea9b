/*
 * Read-only view of a banner message: there is no constructor or setter, so its fields are filled
 * from outside the shown code and read through getters. The type and URL getters normalise their
 * value and store the result back into the field.
 */
package com.belrinia.buyer.model;

public class Banner {
    // Variables
    String type;
    String action;
    String title;
    String details;
    String image;
    String url;
    String app_url;    // url to open in app
    String start_date;
    String end_date;
    boolean show_once;
    boolean status;

    // Getters
    public String getAction() {
        return action;
    }
    public String getAppURL() {
        return app_url;
    }
    public String getDetails() {
        return details;
    }
    public String getEndDate() {
        return end_date;
    }
    public String getFormattedURL(){
        if(url != null && url.trim().length() > 0) {
            if(!url.contains("http://") && !url.contains("https://"))
                url = "https://"+url.trim();
        }
        return url;
    }
    public String getImage() {
        return image;
    }
    public String getStartDate() {
        return start_date;
    }
    public boolean getStatus() {
        return status;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        if(type == null)
            type = "";
        return type;
    }
    public String getURL() {
        return url;
    }
    /**
     * True when at least one of title, details or image has non-whitespace text; action, url and
     * dates play no part.
     */
    public boolean isValidMessage(){
        return (title != null && title.trim().length() > 0) || (details != null && details.trim().length() > 0) || (image != null && image.trim().length() > 0);
    }
    public boolean showOnce() {
        return show_once;
    }
}
