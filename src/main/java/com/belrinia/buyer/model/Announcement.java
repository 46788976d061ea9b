/*
 * Holds one announcement's text, media and link fields, filled either by the full constructor or
 * by chained setters that each return this. Getters return fields as stored except two: getID
 * turns a null id into an empty string, and getFormattedURL derives a usable link from url without
 * changing the field.
 */
package com.belrinia.buyer.model;

public class Announcement {

    // Constructors
    public Announcement() {}
    public Announcement(String id, String type, String title, String details, String image, String icon, String action, String url) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.details = details;
        this.image = image;
        this.icon = icon;
        this.action = action;
        this.url = url;
    }

    // Variables
    String id;
    String type;
    String title;
    String details;
    String image;
    String icon;
    String action;
    String url;

    // Getters
    public String getAction() {
        return action;
    }
    public String getDetails() {
        return details;
    }
    public String getFormattedURL(){
        if(url != null && url.length() > 0) {
            String formattedURL = url.trim();
            if(!formattedURL.toLowerCase().contains("http://") && !formattedURL.toLowerCase().contains("https://"))
                formattedURL = "http://"+formattedURL;
            return formattedURL;
        }
        return null;
    }
    /**
     * A null id comes back as "" so callers can compare or concatenate it without a null check;
     * the field itself stays null.
     */
    public String getID() {
        if(id == null)
            return "";
        return id;
    }
    public String getIcon() {
        return icon;
    }
    public String getImage() {
        return image;
    }
    public String getTitle() {
        return title;
    }
    public String getType() {
        return type;
    }
    public String getURL() {
        return url;
    }

    // Setters
    public Announcement setAction(String action) {
        this.action = action;
        return this;
    }

    public Announcement setDetails(String details) {
        this.details = details;
        return this;
    }

    public Announcement setID(String id) {
        this.id = id;
        return this;
    }

    public Announcement setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public Announcement setImage(String image) {
        this.image = image;
        return this;
    }

    public Announcement setTitle(String title) {
        this.title = title;
        return this;
    }

    public Announcement setType(String type) {
        this.type = type;
        return this;
    }

    public Announcement setURL(String url) {
        this.url = url;
        return this;
    }
}
