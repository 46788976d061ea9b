/*
 * Stores the buyer's session, profile, cart, delivery and app settings in the default
 * SharedPreferences, one key per value. Simple values are written and read directly. Lists and
 * model objects are turned into JSON with Gson, and lists are read back by walking a JSONArray and
 * parsing each element. Each setter goes through one shared Editor and commits at once, so a
 * commit also writes any puts still pending from another method. saveLogin and saveBuyerDetails
 * open a session, while logout and clearSession reset the session keys to empty or default values.
 * Readers fall back to defaults, and list readers return an empty or partial list when the stored
 * text does not parse.
 */
package com.belrinia.buyer.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.p.AddressRecord;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.Category;
import com.belrinia.buyer.model.DaySummary;
import com.belrinia.buyer.model.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BuyerPrefs {

    Context context;
    /**
     * The app's default preferences file, shared with any other code that reads the default file,
     * so key names here must not clash with theirs.
     */
    SharedPreferences prefs;
    /**
     * One Editor reused by every method. Puts pile up in it until the next commit, which writes
     * all of them, whichever method made them.
     */
    SharedPreferences.Editor editor;
    AppUtils jsonUtils;


    /**
     * Needs a Context for the default preferences and, in saveAppVersion, for the package manager.
     */
    public BuyerPrefs(Context context){
        this.context = context;
        jsonUtils = new AppUtils();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }


    /**
     * Kept in step with the stored list by setPendingOrders and reset to 0 by clearSession. It
     * reads 0 when never set.
     */
    public int getPendingOrdersCount(){
        return prefs.getInt("buyer_pending_orders_count", 0);
    }
    /**
     * Defaults to true, and clearSession also writes true, so notifications read as on unless
     * setNotificationsEnabled(false) ran after the last session reset.
     */
    public boolean isNotificationsEnabled(){
        return prefs.getBoolean("notificationsFlag", true);
    }
    public String getServerTime(){
        return prefs.getString("server_time", "");
    }
    public String getServingAt(){
        return prefs.getString("serving_at", "");
    }
    public boolean isSessionActive() {
        return prefs.getBoolean("sessionFlag", false);
    }
    /**
     * Reads -1 when nothing was skipped.
     */
    public int getSkipAppUpdateVersion(){
        return prefs.getInt("skip_app_update_version", -1);
    }
    public String getSupportContactNumber(){
        return prefs.getString("support_contact_number", "");
    }
    public boolean isRatedOnPlaystore(){
        return prefs.getBoolean("buyer_rated_on_playstore", false);
    }
    public boolean isLocationFetchSkipped(){
        // Never set true in this app; LocationPreferences.reset() clears it.
        return prefs.getBoolean("location_fetch_skipped", false);
    }
    /**
     * The loyalty program is offered to a buyer who holds a membership type.
     */
    public boolean isLoyaltyProgramEnabled(){
        String membershipType = getMembershipType();
        // getMembershipType falls back to an empty string, and a null membership written by
        // saveBuyerDetails removes the key, so a buyer without a type reads as not enrolled. A
        // whitespace-only type such as "  " also counts as none.
        return membershipType != null && membershipType.trim().length() > 0;
    }






    public boolean hasDeliverLocation(){
        // Whitespace-only text counts as no location, the same as the empty string that
        // setDeliverLocation(null) and clearSession write.
        String deliveryLocation = prefs.getString("deliver_location","");
        if(deliveryLocation!=null && deliveryLocation.trim().length()>0)
            return true;
        return false;
    }
    public boolean hasLocationHistory() {
        return prefs.getBoolean("has_location_history", false);
    }

    public void setAccessToken(String access_token){
        editor.putString("access_token", access_token);
        // commit writes to disk before returning, so each setter blocks its calling thread until
        // the write ends.
        editor.commit();
    }
    public void saveAppVersion() {
        int appVersion = 0;
        // If the package info cannot be read, 0 is stored as the version.
        try { appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;   }catch (Exception e){}
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }
    public void setAlternateMobile(String value) {
        editor.putString("buyer_alternate_mobile", value);
        editor.commit();
    }
    public void saveBuyerDetails(BuyerDetails buyerDetails) {
        // A null details object ends the session through logout, which also clears the access
        // token.
        if (buyerDetails != null) {
            // Marks the session active and stores the whole object as JSON, which getBuyerDetails
            // later rebuilds.
            editor.putBoolean("sessionFlag", true);
            editor.putString("buyer_details", new Gson().toJson(buyerDetails));
            editor.putString("buyer_id", buyerDetails.getID());
            // Mobile, email and name are written only when non-empty, so an empty field keeps the
            // earlier value. For example, details with an empty email leave buyer_email as it was.
            if (buyerDetails.getMobile() != null && buyerDetails.getMobile().length() > 0)
                editor.putString("buyer_mobile", buyerDetails.getMobile());
            if (buyerDetails.getEmail() != null && buyerDetails.getEmail().length() > 0)
                editor.putString("buyer_email", buyerDetails.getEmail());
            if (buyerDetails.getName() != null && buyerDetails.getName().length() > 0)
                editor.putString("buyer_name", buyerDetails.getName());
            // Written even when null. A null value removes the key, so getMembershipType then
            // returns an empty string.
            editor.putString("buyer_membership", buyerDetails.getMembershipType());

            editor.commit();
        } else {
            logout();
        }
    }

    public void saveBuyerDetailsAsync(final BuyerDetails buyerDetails, final StatusCallback callback){
        // Runs saveBuyerDetails on the AsyncTask thread pool, and onPostExecute then runs on the
        // main thread.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                saveBuyerDetails(buyerDetails);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The callback always gets true with code 200, since saveBuyerDetails reports no
                // outcome.
                if(callback!=null)
                    callback.onStatus(true,200, "Success");
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setEmail(String email) {
        editor.putString("buyer_email", email);
        editor.commit();
    }
    public void setMobile(String value) {
        editor.putString("buyer_mobile", value);
        editor.commit();
    }
    public void setName(String name) {
        editor.putString("buyer_name", name);
        editor.commit();
    }
    public void setPendingOrders(List<Order> pendingOrders){
        // Each order becomes a Gson JSON string, and the strings go to AppUtils.toJsonArray. The
        // count is stored beside the list, so getPendingOrdersCount needs no parsing. Null or
        // empty input stores 0 and "[]".
        if(pendingOrders!=null && pendingOrders.size()>0) {
            List<String> pendingOrdersInString = new ArrayList<>();
            for (int i = 0; i < pendingOrders.size(); i++)
                pendingOrdersInString.add(new Gson().toJson(pendingOrders.get(i)));
            editor.putInt("buyer_pending_orders_count", pendingOrders.size());
            editor.putString("buyer_pending_orders", AppUtils.toJsonArray(pendingOrdersInString));
        }else {
            editor.putInt("buyer_pending_orders_count", 0);
            editor.putString("buyer_pending_orders", "[]");
        }
        editor.commit();
    }
    public void setRatedOnPlaystore(boolean value){
        editor.putBoolean("buyer_rated_on_playstore", value);
        editor.commit();
    }


    public void setCartCount(int value) {
        editor.putInt("cart_count", value);
        editor.commit();

        // An empty cart also clears the meat item prefill date; any other count leaves it
        // unchanged.
        if(value==0)
            setMeatItemPrefillDate("");
    }
    public void setDaysToEnableSlots(int daysToEnableSlots){
        editor.putInt("daysToEnableSlots", daysToEnableSlots);
        editor.commit();
    }
    public void setDeliveringHoursEndTime(String endTime){
        editor.putString("delivering_hours_end_time", endTime);
        editor.commit();
    }
    public void setDeliveringHoursStartTime(String time){
        editor.putString("delivering_hours_start_time", time);
        editor.commit();
    }




    public void logout(){
        // Passes true, so the access token is erased along with the other session keys.
        clearSession(true);
    }
    public void setDeliverLocation(AddressRecord location){
        // A null location is stored as an empty string. hasDeliverLocation treats that as none,
        // and getDeliverLocation turns it back into null.
        if(location!=null)
            editor.putString("deliver_location", new Gson().toJson(location));
        else
            editor.putString("deliver_location", "");
        editor.commit();
    }

    /**
     * Resets the session keys in one commit. Only access_token depends on fullClear: passing false
     * keeps the stored token while every other key listed here is reset.
     */
    public void clearSession(boolean fullClear) {
        editor.putBoolean("sessionFlag", false);
        // Notifications go back to their enabled default rather than off.
        editor.putBoolean("notificationsFlag", true);
        if(fullClear)
            editor.putString("access_token", "");
        editor.putString("buyer_mobile", "");
        editor.putString("buyer_email", "");
        editor.putString("buyer_name", "");
        editor.putString("buyer_membership", "");
        editor.putString("buyer_id", "");
        editor.putString("buyer_details", "");
        editor.putString("buyer_referral_id", "");
        editor.putInt("buyer_pending_orders_count", 0);
        // Stored as an empty string rather than "[]". getPendingOrders then fails to parse it and
        // returns an empty list.
        editor.putString("buyer_pending_orders", "");
        editor.putBoolean("is_buyer_has_favourites", false);
        editor.putString("buyer_favourites_list", "[]");
        // Written directly rather than through setCartCount, so meat_item_prefill_date keeps its
        // value.
        editor.putInt("cart_count", 0);
        editor.putString("deliver_location", "");
        editor.putString("firebase_token", "");
        editor.putString("firebase_token_generated_time", "");
        editor.putBoolean("gcm_registration_id_sent_to_server_status", false);
        editor.commit();
    }
    public void setDeviceId(String value) {
        editor.putString("device_id", value);
        editor.commit();
    }
    /**
     * Writes the same flag that isSessionActive reads; nothing else is cleared.
     */
    public void setLoggedIn(boolean value) {
        editor.putBoolean("sessionFlag", value);
        editor.commit();
    }
    public void setSessionMessage(String message) {
        editor.putString("session_message", message);
        editor.commit();
    }
    public void setCouponCode(String couponCode) {
        editor.putString("coupon_code", couponCode);
        editor.commit();
    }
    public String getAccessToken() {
        return prefs.getString("access_token", "");
    }
    public void setHasLocationHistory(boolean hasLocationHistory) {
        editor.putBoolean("has_location_history", hasLocationHistory);
        editor.commit();
    }
    public String getAlternateMobile(){
        return prefs.getString("buyer_alternate_mobile", "");
    }
    public void setHomePageLastLoadedTime(String time) {
        editor.putString("home_page_last_loaded_time", time);
        editor.commit();
    }
    public BuyerDetails getBuyerDetails(){
        Gson jsonConverter = new Gson();
        try {
            // Gson gives null for an empty stored value, and any parse failure is caught, so
            // callers get null when no buyer is stored.
            return jsonConverter.fromJson(prefs.getString("buyer_details", ""), BuyerDetails.class);
        } catch (Exception e){}
        return null;
    }
    public void setInternalEmployeeId(String employeeId){
        editor.putString("internal_app_initiated_employee_id", employeeId);
        editor.commit();
    }

    public String getEmail(){
        return prefs.getString("buyer_email", "");
    }
    public void saveLastLaunchMessage(Banner launchMessage){
        editor.putString("last_launch_message", new Gson().toJson(launchMessage));
        // The shown time comes from DateUtils.currentDateTime at save time, not from the banner.
        editor.putString("last_launch_message_shown_time", DateUtils.currentDateTime());
        editor.commit();
    }
    public String getBuyerId(){
        return prefs.getString("buyer_id", "");
    }
    public void saveLastShownBootstrapAlertMessage(String message) {
        // The time is saved with the message so that getLastShownBootstrapAlertMessage can expire
        // it.
        editor.putString("last_shown_bootstrap_alert_message_time", DateUtils.currentDateTime());
        editor.putString("last_shown_bootstrap_alert_message", message);
        editor.commit();
    }











    public String getMembershipType() {
        return prefs.getString("buyer_membership", "");
    }
    public void saveLastShownDeliveriesAlertMessage(String message) {
        editor.putString("last_shown_deliveries_alert_message_time", DateUtils.currentDateTime());
        editor.putString("last_shown_deliveries_alert_message", message);
        editor.commit();
    }



    public String getMobile(){
        return prefs.getString("buyer_mobile", "");
    }
    /**
     * setCartCount(0) calls this with an empty string.
     */
    public void setMeatItemPrefillDate(String value){
        editor.putString("meat_item_prefill_date", value);
        editor.commit();
    }

    public String getContactDetail() {
        // A blank mobile falls back to the email, which may itself be empty.
        String mobile = getMobile();
        if (mobile!=null && mobile.trim().length()>0)
            return mobile;
        else
            return getEmail();
    }
    public void setNotificationsEnabled(boolean status){
        editor.putBoolean("notificationsFlag", status);
        editor.commit();
    }
    public String getName(){
        return prefs.getString("buyer_name", "");
    }
    public void setGcmRegistrationSent(boolean status) {
        editor.putBoolean("gcm_registration_id_sent_to_server_status", status);
        editor.commit();
    }
    public List<Order> getPendingOrders() {
        List<Order> pendingOrders = new ArrayList<>();
        try {
            // The default "[]" gives an empty list when nothing is stored. Elements are parsed one
            // by one, and the catch keeps the orders already added. With three stored orders and a
            // bad second one, the list holds only the first.
            JSONArray pendingOrdersArray = new JSONArray(prefs.getString("buyer_pending_orders", "[]"));
            for(int i=0; i<pendingOrdersArray.length(); i++)
                pendingOrders.add(new Gson().fromJson(pendingOrdersArray.get(i).toString(), Order.class));
        }catch (Exception e){}
        return pendingOrders;
    }
    public void setServerTime(String value){
        editor.putString("server_time", value);
        editor.commit();
    }



    public int getCartCount() {
        return prefs.getInt("cart_count", 0);
    }
    public void setServingAt(String value) {
        editor.putString("serving_at", value);
        editor.commit();
    }

















    public List<Category> getCategories() {
        List<Category> categoriesList = new ArrayList<>();
        try {
            // Same pattern as getPendingOrders: an empty list by default, and a bad element ends
            // the loop with the earlier categories kept.
            JSONArray categoriesArray = new JSONArray(prefs.getString("categories_list", "[]"));
            for (int i = 0; i < categoriesArray.length(); i++) {
                Category category = new Gson().fromJson(categoriesArray.get(i).toString(), Category.class);
                categoriesList.add(category);
            }
        } catch (Exception e) {
        }
        return categoriesList;
    }
    public void setSkipAppUpdateVersion(int appVersionCode){
        editor.putInt("skip_app_update_version", appVersionCode);
        editor.commit();
    }
    public int getDaysToEnableSlots(){
        return prefs.getInt("daysToEnableSlots", 0);
    }
    public void setSupportContactNumber(String value){
        editor.putString("support_contact_number", value);
        editor.commit();
    }
    public String getDeliveringHoursEndTime(){
        return  prefs.getString("delivering_hours_end_time","");
    }

    /**
     * buyerDetails must be non-null, because its getters run before saveBuyerDetails could check
     * it. saveBuyerDetails then rewrites buyer_id and, where non-empty, mobile, email and name,
     * and commits everything pending. The final commit writes whatever is still left.
     */
    public void saveLogin(String access_token, BuyerDetails buyerDetails){
        editor.putBoolean("sessionFlag", true);
        editor.putString("access_token", access_token);
        editor.putString("buyer_id", buyerDetails.getID());
        editor.putString("buyer_mobile", buyerDetails.getMobile());
        editor.putString("buyer_email", buyerDetails.getEmail());
        editor.putString("buyer_name", buyerDetails.getName());
        // The referral id is written only here and cleared by clearSession; saveBuyerDetails does
        // not touch it.
        editor.putString("buyer_referral_id", buyerDetails.getReferralID());
        saveBuyerDetails(buyerDetails);
        editor.commit();
    }

    public AddressRecord getDeliverLocation() {
        String deliverLocaltion = prefs.getString("deliver_location", "");
        // Gson returns null for the empty string, so no stored location gives null rather than an
        // empty record.
        return new Gson().fromJson(deliverLocaltion, AddressRecord.class);
    }
    /**
     * sources must be non-null. Each element goes through Gson before being joined into a JSON
     * array.
     */
    public void setInstallSources(List<String> sources) {
        List<String> sourcesInString = new ArrayList<>();
        for (int i=0;i<sources.size();i++)
            sourcesInString.add(new Gson().toJson(sources.get(i)));
        // getInstallSources reverses this by parsing each array element back with Gson as a
        // String.
        editor.putString("install_sources", AppUtils.toJsonArray(sourcesInString));
        editor.commit();
    }
    public List<DaySummary> getNoDeliveryDates() {
        List<DaySummary> noDeliveryDatesList = new ArrayList<>();
        try {
            // Returns the days in stored order. A bad element ends parsing with the earlier days
            // kept.
            JSONArray noDeliveryDatesArray = new JSONArray(prefs.getString("no_delivery_dates", "[]"));
            for (int i = 0; i < noDeliveryDatesArray.length(); i++) {
                noDeliveryDatesList.add(new Gson().fromJson(noDeliveryDatesArray.get(i).toString(), DaySummary.class));
            }
        } catch (Exception e) {
        }
        return noDeliveryDatesList;
    }

    public void setMeatItemPieces(List<Double> meatItemPieces){
        // Each number is Gson-encoded (2.5 becomes "2.5") before joining, and getMeatItemPieces
        // parses the numbers back as Double. Null or empty input stores "[]".
        if(meatItemPieces!=null && meatItemPieces.size()>0){
            List<String> piecesInString = new ArrayList<>();
            for(int i=0; i<meatItemPieces.size();i++)
                piecesInString.add(new Gson().toJson(meatItemPieces.get(i)));
            editor.putString("meat_item_pieces", AppUtils.toJsonArray(piecesInString));
        }else {
            editor.putString("meat_item_pieces", "[]");
        }
        editor.commit();
    }

    public String getHomePageLastLoadedTime() {
        // Defaults to "NA" instead of an empty string when never set.
        return prefs.getString("home_page_last_loaded_time", "NA");
    }

    public void setMeatItemSets(List<Double> meatItemSets){
        // Same encoding as setMeatItemPieces, under meat_item_sets.
        if(meatItemSets!=null && meatItemSets.size()>0){
            List<String> setsInString = new ArrayList<>();
            for(int i=0; i<meatItemSets.size();i++)
                setsInString.add(new Gson().toJson(meatItemSets.get(i)));
            editor.putString("meat_item_sets", AppUtils.toJsonArray(setsInString));
        }else {
            editor.putString("meat_item_sets", "[]");
        }
        editor.commit();
    }
    public List<String> getInstallSources() {
        List<String> installSources = new ArrayList<>();
        try {
            JSONArray installSourcesArray = new JSONArray(prefs.getString("install_sources", "[]"));
            for (int i = 0; i < installSourcesArray.length(); i++) {
                installSources.add(new Gson().fromJson(installSourcesArray.get(i).toString(), String.class));
            }
        } catch (Exception e) {
        }
        return installSources;
    }
    public void setMeatItemWeights(List<Double> meatItemWeights){
        // Same encoding as setMeatItemPieces, under meat_item_weights.
        if(meatItemWeights!=null && meatItemWeights.size()>0){
            List<String> weightsInString = new ArrayList<>();
            for(int i=0; i<meatItemWeights.size();i++)
                weightsInString.add(new Gson().toJson(meatItemWeights.get(i)));
            editor.putString("meat_item_weights", AppUtils.toJsonArray(weightsInString));
        }else {
            editor.putString("meat_item_weights", "[]");
        }
        editor.commit();
    }
    public String getInternalEmployeeId() {
        // Defaults to null, unlike the other string getters here, which default to an empty
        // string.
        return prefs.getString("internal_app_initiated_employee_id", null);
    }

    public void setNoDeliveryDates(List<DaySummary> noDeliveryDates){
        // Stores each day as Gson JSON. Null or empty input stores "[]", which getNoDeliveryDates
        // reads back as an empty list.
        if(noDeliveryDates!=null && noDeliveryDates.size()>0){
            List<String> noDeliveryDatesInString = new ArrayList<>();
            for(int i=0; i<noDeliveryDates.size();i++)
                noDeliveryDatesInString.add(new Gson().toJson(noDeliveryDates.get(i)));
            editor.putString("no_delivery_dates", AppUtils.toJsonArray(noDeliveryDatesInString));
        }else {
            editor.putString("no_delivery_dates", "[]");
        }
        editor.commit();
    }

    public Banner getLastLaunchMessage(){
        // No stored message gives null, since Gson returns null for an empty string.
        return new Gson().fromJson(prefs.getString("last_launch_message", ""), Banner.class);
    }

    public String getLastLaunchMessageShownTime(){
        return prefs.getString("last_launch_message_shown_time", "");
    }

    public String getLastShownBootstrapAlertMessage() {
        String lastShownTime = prefs.getString("last_shown_bootstrap_alert_message_time", "");
        String lastShownMessage = prefs.getString("last_shown_bootstrap_alert_message", "");

        // Expiry is checked only when both the message and its time are stored. Otherwise the
        // stored message, possibly empty, is returned as is.
        if(lastShownMessage.length()>0 && lastShownTime.length()>0) {
            // An exception while measuring the time since showing is swallowed, and the message is
            // returned unchanged.
            try {
                // A message shown more than 48 hours ago is discarded
                long millisSinceLastShown = DateUtils.millisSince(lastShownTime);
                // 48 * 60 * 60 * 1000 is 172,800,000 ms. It fits in an int before being compared
                // with the long.
                if (millisSinceLastShown > 48 * 60 * 60 * 1000) {
                    // Clearing goes through the saver, so the time key is set to now while the
                    // message becomes empty. Later calls then skip the check because the message
                    // is empty.
                    saveLastShownBootstrapAlertMessage("");
                    lastShownMessage = "";
                }
            } catch (Exception e) {}
        }

        return lastShownMessage;
    }

    public List<Double> getMeatItemPieces() {
        List<Double> listOfPieces = new ArrayList<>();
        try {
            // Default "[]"; each element is parsed to Double, and a bad element stops the loop
            // with the earlier values kept.
            JSONArray piecesArray = new JSONArray(prefs.getString("meat_item_pieces", "[]"));
            for(int i=0; i<piecesArray.length(); i++)
                listOfPieces.add(new Gson().fromJson(piecesArray.get(i).toString(), Double.class));
        }catch (Exception e){}
        return listOfPieces;
    }

    public List<Double> getMeatItemSets() {
        List<Double> listOfSets = new ArrayList<>();
        try {
            // Same reading as getMeatItemPieces, over meat_item_sets.
            JSONArray setsArray = new JSONArray(prefs.getString("meat_item_sets", "[]"));
            for(int i=0; i<setsArray.length(); i++)
                listOfSets.add(new Gson().fromJson(setsArray.get(i).toString(), Double.class));
        }catch (Exception e){}
        return listOfSets;
    }

    public List<Double> getMeatItemWeights() {
        List<Double> listOfWeights = new ArrayList<>();
        try {
            // Same reading as getMeatItemPieces, over meat_item_weights.
            JSONArray weightsArray = new JSONArray(prefs.getString("meat_item_weights", "[]"));
            for(int i=0; i<weightsArray.length(); i++)
                listOfWeights.add(new Gson().fromJson(weightsArray.get(i).toString(), Double.class));
        }catch (Exception e){}
        return listOfWeights;
    }

    public String getMeatItemPrefillDate(){
        return prefs.getString("meat_item_prefill_date", "");
    }
}
