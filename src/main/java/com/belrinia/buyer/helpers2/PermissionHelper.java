/*
 * Requests runtime permissions through Dexter for a BuyerBaseActivity and reports the result to a
 * StatusCallback as (true, 200, "Success") or (false, 500, "Failure"). When alerts are allowed and
 * a permission is permanently denied, a confirm dialog lists readable descriptions built by
 * describePermissions. Choosing YES there opens the app settings page with request code 5. The
 * host activity must pass its onActivityResult to this class so that the stored permissions and
 * listener are checked again; until then the listener gets no answer.
 */
package com.belrinia.buyer.helpers2;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.belrinia.buyer.activities.BuyerBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * The permissions and listener fields keep the most recent request so onActivityResult can
     * repeat it; each call to checkPermissions overwrites them.
     */
    BuyerBaseActivity activity;
    String[] permissions;
    StatusCallback listener;
    public PermissionHelper(BuyerBaseActivity activity){
        this.activity = activity;
    }



    /**
     * Success requires both coarse and fine location to be granted.
     */
    public void requestLocationPermissions(StatusCallback listener){
        requestPermissions(new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, listener);
    }

    /**
     * This always allows the settings alert; checkPermissions with false gives a check without the
     * alert.
     */
    public void requestPermissions(String[] permissions, StatusCallback listener){
        checkPermissions(permissions, true, listener);
    }

    public void checkPermissions(String[] permissions, final boolean showAlert, final StatusCallback listener){

        this.permissions = permissions;
        this.listener = listener;

        Dexter.withActivity(activity).withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request continues straight to the system prompt without showing a
                        // rationale first.
                        token.continuePermissionRequest();
                    }
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // Success is reported only when every requested permission is granted.
                        if(report.areAllPermissionsGranted()){

                            if(listener!=null){
                                listener.onStatus(true, 200, "Success");
                            }
                        }
                        else if(showAlert && report.isAnyPermissionPermanentlyDenied()){
                            // The dialog lists every denied permission, including ones that are
                            // not permanently denied.
                            List<String> permissionNames = new ArrayList();
                            for(int i=0;i<report.getDeniedPermissionResponses().size();i++){
                                permissionNames.add(report.getDeniedPermissionResponses().get(i).getPermissionName());
                            }

                            String messageText = "Following permission(s) are required<br><br>" + describePermissions(permissionNames) + "<br><br>Do you want to enable?";
                            activity.showConfirmDialog(false, "Alert", AppUtils.htmlToText(messageText), "NO", "YES", new ButtonCallback() {
                                @Override
                                public void onButtonClick(int button, String message) {
                                    // The dialog reports the tapped button's label through
                                    // onButtonClick: "YES" opens settings, and any other answer counts
                                    // as failure.
                                    if (message.equalsIgnoreCase("YES")) {
                                        //Open app details page
                                        try {
                                            // The settings page opened is the one for the
                                            // hard-coded package name, not one taken from the
                                            // activity.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.belrinia.buyer"));
                                            // Request code 5 is the value onActivityResult
                                            // matches. No success is reported here; the outcome
                                            // comes from the re-check.
                                            activity.startActivityForResult(intent, 5);
                                            activity.showToast("Click on Permissions in App Settings page");

                                        } catch (Exception e) {
                                            activity.showToast("Something went wrong");
                                            if(listener!=null){
                                                listener.onStatus(false, 500, "Failure");
                                            }
                                        }
                                    } else {
                                        if(listener!=null){
                                            listener.onStatus(false, 500, "Failure");
                                        }
                                    }
                                }
                            });

                        }
                        else {

                            // Reached when showAlert is false or nothing was permanently denied.
                            // Failure is reported at once without a dialog.
                            if(listener!=null){
                                listener.onStatus(false, 500, "Failure");
                            }
                        }
                    }
                }).check();

    }


    /**
     * Maps a full permission string, such as Manifest.permission.CAMERA, to an HTML label.
     * Unmatched permissions get "", and a null argument does too because the exception is caught.
     */
    public final String getPermissionDescription(String permission){
        try{
            if(permission.equalsIgnoreCase(Manifest.permission.INTERNET) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_NETWORK_STATE)){
                return "<b>Internet:</b> For login, order placing etc.";
            }
            else if(permission.equalsIgnoreCase(Manifest.permission.VIBRATE)){
                return "<b>Vibration:</b> For notifications";
            }
            else if(permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                return "<b>Storage:</b> For adding attachments from storage in customer support";
            }
            else if(permission.equalsIgnoreCase(Manifest.permission.CAMERA)){
                return "<b>Camera:</b> For adding attachments using camera in customer support";
            }
            else if(permission.equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)){
                return "<b>Location:</b> To get current location";
            }
            else if(permission.equalsIgnoreCase(Manifest.permission.READ_SMS) || permission.equalsIgnoreCase(Manifest.permission.RECEIVE_SMS)){
                return "<b>SMS:</b> To read login OTP";
            }
        }
        catch (Exception e){}

        return "";
    }

    /**
     * Joins the descriptions with "<br>" and skips any description already contained in the
     * message, ignoring case. Fine and coarse location therefore give a single "Location" line. An
     * unknown permission gives "", which every message contains, so it adds nothing.
     */
    public String describePermissions(List<String> permissions){
        String message = "";
        try {
            if(permissions!=null && permissions.size()>0){
                for(int s=0;s<permissions.size();s++){
                    if(permissions.get(s)!=null){
                        String desc = getPermissionDescription(permissions.get(s));

                        if(message.toLowerCase().contains(desc.toLowerCase())==false) {
                            if (message.length() > 0) {
                                message += "<br>";
                            }

                            message += desc;
                        }
                    }
                }
            }
        }
        catch (Exception e){}
        return message;
    }


    // Re-checks after returning from the app settings page, without showing the alert again
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs only for the code used when opening settings. The check repeats with showAlert
        // false, so a permission that is still denied reports failure instead of raising the
        // dialog again.
        if(requestCode == 5){
            try {
                checkPermissions(permissions, false, listener);
            } catch (Exception e) {
            }
        }
    }
}
