/*
 * Reads the JSON body of a failed Retrofit call for server "maintenance" and "upgrade" flags and
 * reacts in the UI. Maintenance restarts the app at its launch screen, and upgrade shows a dialog
 * whose buttons both end the process. The handler keeps the context cast to BuyerBaseActivity for
 * these UI calls. skipMaintenanceCheck turns off the maintenance reaction and must be called
 * before handleApiError to take effect.
 */
package com.belrinia.buyer.broadcast;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.utils.AppUtils;
import com.belrinia.buyer.activities.BuyerBaseActivity;
import com.belrinia.buyer.activities.LaunchActivity;

import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

public class MaintenanceUpgradeHandler {
    Context context;
    BuyerBaseActivity activity;

    boolean maintenanceSkipped;
    boolean upgradeSkipped;


    public MaintenanceUpgradeHandler(Context context){
        this.context = context;
        // If the context is not a BuyerBaseActivity, the cast fails silently and activity stays
        // null. Flagged errors then still count as handled, but nothing is shown.
        try { activity = (BuyerBaseActivity) context; }catch (Exception e){}
    }

    /**
     * handleApiError
     *
     * @param error
     * @return true if error is handled internally
     */
    public boolean handleApiError(RetrofitError error) {
        try {
            // Any failure here (no response, a body that is not a TypedByteArray, or text that is
            // not JSON) jumps to the catch, and the method returns false.
            JSONObject jsonObject = new JSONObject(new String(((TypedByteArray)error.getResponse().getBody()).getBytes()));

            boolean isMaintenance = false;
            // A missing or non-boolean flag leaves the value false.
            try { isMaintenance = jsonObject.getBoolean("maintenance"); }catch (Exception e){}
            boolean isUpgradable = false;
            try { isUpgradable = jsonObject.getBoolean("upgrade"); }catch (Exception e){}

            // Maintenance is checked first, so a body with both flags true only triggers the
            // restart, unless the maintenance check was skipped.
            if(!maintenanceSkipped && isMaintenance){
                if(activity !=null) {
                    // makeRestartActivityTask clears the current task and starts LaunchActivity as
                    // its new root.
                    Intent mStartActivity = Intent.makeRestartActivityTask(new Intent(context, LaunchActivity.class).getComponent());
                    activity.startActivity(mStartActivity);
                }
                return true;
            }else if(!upgradeSkipped && isUpgradable){
                if(activity !=null) {
                    activity.showConfirmDialog(false, "Update Available!", Html.fromHtml("This version is no longer compatible.<br>Please update to new version to continue."), "EXIT", "UPDATE", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String label) {
                            // Both buttons end the app. UPDATE opens the store listing first; any
                            // other label just closes all activities and exits the process.
                            if(label.equalsIgnoreCase("UPDATE")) {
                                AppUtils.openPlayStore(context, context.getPackageName());
                                activity.finishAffinity();
                                System.exit(0);
                            }
                            else{
                                activity.finishAffinity();
                                System.exit(0);
                            }
                        }
                    });
                }
                return true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }


    public MaintenanceUpgradeHandler skipMaintenanceCheck(){
        maintenanceSkipped = true;
        return this;
    }
}
