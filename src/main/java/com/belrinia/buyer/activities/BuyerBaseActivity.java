/*
 * Shared base for buyer screens. It lazily builds and caches per-activity helpers (API factory,
 * analytics tracker, preferences, permission and payment helpers), and it routes banner links to
 * screens or external URLs. In the delivery flow, loadDataAsync saves address and availability
 * data to preferences on a background thread. checkDeliveryAvailability then compares server time
 * with the no-delivery dates and either opens HomeActivity or shows a closure alert. Registration
 * for availability updates runs from showNoServiceDialog to showRegisterDialog to registerUser,
 * and its failure dialog can call registerUser again. onActivityResult completes the mobile login
 * started by startRegisterWithMobile, while onPause and onResume record and check inactivity time.
 */
package com.belrinia.buyer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privaza.common.activities.BaseActivity;
import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.widgets.BaseEditText;
import com.belrinia.buyer.BelriniaApplication;
import com.belrinia.buyer.R;
import com.belrinia.buyer.analytics.AnalyticsTracker;
import com.belrinia.buyer.api.ApiFactory;
import com.belrinia.buyer.api.model.AddressDetails;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.callbacks.BuyerCallback;
import com.belrinia.buyer.crisp.CrispSetup;
import com.belrinia.buyer.helpers2.PermissionHelper;
import com.belrinia.buyer.model.Banner;
import com.belrinia.buyer.model.DaySummary;
import com.belrinia.buyer.payment.razorpay.RazorpayPayment;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.buyer.storage.FeedbackDatabase;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;

import java.util.List;

/**
 * Base activity for buyer screens. Most helpers read context, activity and preferences, which are
 * only set in setContentView, so subclasses must call setContentView before using them.
 */
public class BuyerBaseActivity extends BaseActivity implements ExternalWalletListener {


    /**
     * Set to this in setContentView and null before that, so getPermissionHelper,
     * getRazorpayPayment and openUrl rely on setContentView having run.
     */
    BuyerBaseActivity activity;
    /**
     * Filled in setContentView from the custom action bar layout and left null if that inflation
     * throws; setTitleText uses it without a check.
     */
    TextView titleView;

    /**
     * Helper caches below are built on the first getter call and then reused for the life of this
     * activity.
     */
    private BelriniaApplication belriniaApp;
    private ApiFactory apiService;

    private AnalyticsTracker analyticsTracker;
    /**
     * Public and assigned both in setContentView and in getPreferences; many methods here read
     * this field directly instead of calling the getter.
     */
    public BuyerPrefs preferences;
    private PermissionHelper permissionHelper;
    private RazorpayPayment razorpayPayment;

    /**
     * Stored by startRegisterWithMobile and invoked from onActivityResult for request code 190; a
     * second start overwrites the earlier callback.
     */
    BuyerCallback pendingCallback;


    /**
     * One of mobile or email is an empty string (showRegisterDialog passes "" for the one not
     * entered); the loading dialog shown here is dismissed by RegisterCallback when the status
     * arrives.
     */
    final void registerUser(String mobile, String email, AddressRecord addressRecord, final ActionCallback callback) {
        AddressDetails requestersDetails = new AddressDetails(mobile, email, addressRecord);

        showLoading("Registering...");
        getApiService().getGeneralApi().registerForAvailabilityUpdates(requestersDetails, new RegisterCallback(callback, mobile, email, addressRecord));
    }
    /**
     * Keeps the original arguments so that a retry can resend the identical request.
     */
    class RegisterCallback implements StatusCallback {

        final ActionCallback callback;
        final String mobile;
        final String email;
        final AddressRecord addressRecord;
        RegisterCallback(ActionCallback callback, String mobile, String email, AddressRecord addressRecord) {
            this.callback = callback;
            this.mobile = mobile;
            this.email = email;
            this.addressRecord = addressRecord;
        }

        @Override
        public void onStatus(boolean status, int code, String message) {
            // Dismissed first so that the loader does not remain behind the result dialog.
            dismissLoadingDialog();
            if(status) {

                // On success the caller's callback runs only after the user dismisses this info
                // dialog.
                showInfoDialog(false, "Success!", "Thanks for your interest. We'll get in touch when we launch in your area.", new DismissCallback());
            }
            else
                showConfirmDialog(false, "Failure!", "Something went wrong. Please try again!", "CANCEL", "RETRY", new RetryCallback());
        }

        /**
         * Forwards dismissal to the caller's callback and tolerates a null one.
         */
        class DismissCallback implements ActionCallback{
            @Override
            public void onAction() {
                if(callback != null)
                    callback.onAction();
            }
        }
        /**
         * Each retry creates a fresh RegisterCallback, so the user can loop failure and retry any
         * number of times.
         */
        class RetryCallback implements ButtonCallback {
            @Override
            public void onButtonClick(int code, String message) {
                registerUser(mobile, email, addressRecord, callback);
            }
        }
    }


    /**
     * Only a 403 while a session is active triggers logout; other codes, and a 403 without a
     * session, are ignored. It reads the preferences field, so setContentView must have run.
     */
    public void handleHttpError(int code) {
        if (preferences.isSessionActive() && code == 403) { // if session expired
            logout("Your session has expired, please login to continue.");
        }
    }
    /**
     * Order matters: stored login data is cleared, the tracker is rebuilt so later analytics start
     * from the reset state, stored feedback is wiped, and the app then restarts at LaunchActivity.
     */
    public void logout(String message) {

        preferences.logout();
        getBelriniaApp().initTracker();
        // The cached tracker is replaced here because getAnalyticsTracker would otherwise keep
        // returning the instance built before logout.
        analyticsTracker = new AnalyticsTracker(getBelriniaApp().getTracker());

        FeedbackDatabase feedbacks = new FeedbackDatabase(context);
        feedbacks.openWritableDatabase();
        feedbacks.deleteAllFeedback();

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        // makeRestartActivityTask adds new-task and clear-task flags, so every activity in the
        // current task is removed before LaunchActivity starts.
        startActivity(Intent.makeRestartActivityTask(new Intent(context, LaunchActivity.class).getComponent()));
    }


    /**
     * Device id and version code are captured once, when the factory is first built for this
     * activity.
     */
    public ApiFactory getApiService() {
        if (apiService == null) {
            apiService = new ApiFactory(this, getUniqueDeviceId(), getVersionCode());
        }
        return apiService;
    }
    /**
     * Created on demand; logout and a successful login result replace it after re-initialising the
     * application tracker.
     */
    public AnalyticsTracker getAnalyticsTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = new AnalyticsTracker(getBelriniaApp().getTracker());
        }
        return analyticsTracker;
    }
    /**
     * Lazy init depends on context; called before setContentView it builds BuyerPrefs with a null
     * context.
     */
    public BuyerPrefs getPreferences() {
        if (preferences == null) {
            preferences = new BuyerPrefs(context);
        }
        return preferences;
    }
    public BelriniaApplication getBelriniaApp() {

        if (belriniaApp == null) {
            // The cast requires the application class to be BelriniaApplication; any other class
            // throws ClassCastException here.
            belriniaApp = (BelriniaApplication) getApplication();
        }
        return belriniaApp;
    }
    public PermissionHelper getPermissionHelper() {
        // Passes the activity field, which is still null before setContentView.
        if(permissionHelper == null)
            permissionHelper = new PermissionHelper(activity);
        return permissionHelper;
    }
    public RazorpayPayment getRazorpayPayment() {
        if (razorpayPayment == null) {
            razorpayPayment = new RazorpayPayment(activity);
        }
        return razorpayPayment;
    }


    /**
     * Request code 190 links this launch to the matching branch in onActivityResult, which reports
     * the outcome to the stored callback.
     */
    public void startRegisterWithMobile(BuyerCallback pendingCallback) {
        this.pendingCallback = pendingCallback;

        startActivityForResult(new Intent(context, RegisterWithMobileActivity.class), 190);
    }
    /**
     * A non-blank app URL takes priority over the web URL. Keywords are matched
     * case-insensitively, an unknown keyword does nothing, and any exception is printed and
     * swallowed.
     */
    public void handleAppUrl(Banner bannerDetails) {

        try {

            if (bannerDetails != null) {

                if (bannerDetails.getAppURL() != null && bannerDetails.getAppURL().trim().length() > 0) {

                    if (bannerDetails.getAppURL().equalsIgnoreCase("profile"))
                    {
                        // The profile screen opens only with an active session; otherwise the
                        // banner tap does nothing.
                        if(getPreferences().isSessionActive())
                            startActivity(new Intent(context, ProfileActivity.class));
                    }
                    else if (bannerDetails.getAppURL().equalsIgnoreCase("referral"))
                        startActivity(new Intent(context, ReferFriendActivity.class));

                    else if (bannerDetails.getAppURL().equalsIgnoreCase("loyalty"))
                        startActivity(new Intent(context, LoyaltyProgramActivity.class));

                    else if (bannerDetails.getAppURL().equalsIgnoreCase("playstore"))
                        openPlayStore();
                    else if (bannerDetails.getAppURL().toLowerCase().contains("meatitems".toLowerCase())) {
                        // Example: "meatitems,12,chicken,Chicken Cuts" loses its "meatitems,"
                        // prefix and splits into 12, chicken and Chicken Cuts. The contains check
                        // ignores case but replaceAll does not, so "MeatItems,..." keeps its
                        // prefix and yields four parts.
                        String[] categoryDetails = bannerDetails.getAppURL().replaceAll("meatitems,", "").trim().split(",");

                        // Any part count other than three opens nothing, and that includes a
                        // category name that itself contains a comma.
                        if (categoryDetails.length == 3) {
                            Intent intent = new Intent(context, MeatItemsActivity.class);
                            intent.putExtra("categoryID", categoryDetails[0]);
                            intent.putExtra("categoryValue", categoryDetails[1]);
                            intent.putExtra("categoryName", categoryDetails[2]);

                            // Request code 107 has no branch in this class's onActivityResult.
                            startActivityForResult(intent, 107);
                        }
                    } else if (bannerDetails.getAppURL().equalsIgnoreCase("settings"))
                        startActivity(new Intent(context, SettingsActivity.class));

                    else if (bannerDetails.getAppURL().equalsIgnoreCase("legal"))
                        startActivity(new Intent(context, LegalActivity.class));
                } else if (bannerDetails.getURL() != null && bannerDetails.getURL().trim().length() > 0) {

                    if (bannerDetails.getURL() != null && bannerDetails.getURL().trim().length() > 0) {
                        // The check uses getURL, but the URL that is opened comes from
                        // getFormattedURL.
                        openUrl(bannerDetails.getFormattedURL());
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Results are computed off the main thread and delivered in onPostExecute on the main thread.
     * The defaults mean that an empty list or a thrown exception reports delivery as available
     * with an empty message.
     */
    public void checkDeliveryAvailability(final StatusCallback callback) {
        new AsyncTask<Void, Void, Void>() {

            boolean deliveryAvailable = true;
            String unAvailabilityMessage = "";

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The server time is read through the preferences field, so this must run
                    // after setContentView.
                    String currentDateTime = DateUtils.toTime24h(preferences.getServerTime());

                    List<DaySummary> noDeliveryDates = preferences.getNoDeliveryDates();
                    // The loop keeps scanning after a match; a compareDateStrings result of 0
                    // counts as today.
                    for (int i = 0; i < noDeliveryDates.size(); i++) {
                        if (DateUtils.compareDateStrings(currentDateTime, noDeliveryDates.get(i).getDate()) == 0)
                            deliveryAvailable = false;
                    }

                    if (!deliveryAvailable) {

                        String message = "";
                        // A second pass builds the message, and because message is reassigned,
                        // only the last matching entry is kept when several match.
                        for (int i = 0; i < noDeliveryDates.size(); i++) {
                            DaySummary day = noDeliveryDates.get(i);
                            if (DateUtils.compareDateStrings(currentDateTime, day.getDate()) == 0) {
                                // An entry with no categories means a full-day closure; otherwise
                                // each category becomes a bullet line, for example "<br>   •
                                // Chicken<br>   • Fish", followed by the reason.
                                if (day.getCategories().size() == 0)
                                    message = "<b>today.</b> Reason - " + day.getMessage();
                                else {
                                    message = "<b>today</b> for the following categories <b>";

                                    for (int index = 0; index < day.getCategories().size(); index++)
                                        message += "<br>   • " + AppUtils.capitalize(day.getCategories().get(index).getName());
                                    message += "</b><br> Reason - " + day.getMessage();
                                }
                            }
                        }
                        unAvailabilityMessage = "We are closed for deliveries " + message + "<br>Apologies for the inconvenience caused.";
                    }

                } catch (Exception e) {
                }

                // Any exception, including a null preferences field, is dropped, and the default
                // values are reported.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The code passed on is always 200, whatever the outcome.
                if (callback != null)
                    callback.onStatus(deliveryAvailable, 200, unAvailabilityMessage);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void loadDataAsync(){
        loadDataAsync(false, null, null);
    }
    public void loadDataWithCallback(AddressRecord addressRecord, AvailabilityResponse availabilityResponse) {
        loadDataAsync(false, addressRecord, availabilityResponse);
    }
    public void loadDataAsync(boolean showLoader, AddressRecord addressRecord, AvailabilityResponse availabilityResponse) {

        // The availability check starts in onPostExecute, so it always reads the values written by
        // doInBackground.
        new DeliveryDataLoadTask(addressRecord, availabilityResponse, showLoader).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * The third argument is the showLoader flag, so loadDataAsync() and loadDataWithCallback never
     * show the loader.
     */
    class DeliveryDataLoadTask extends AsyncTask<Void, Void, Void> {

        final AddressRecord addressRecord;
        final AvailabilityResponse availability;
        final boolean showLoader;

        DeliveryDataLoadTask(AddressRecord addressRecord, AvailabilityResponse availability, boolean showLoader) {
            this.addressRecord = addressRecord;
            this.availability = availability;
            this.showLoader = showLoader;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // updating app delivery data
            if (addressRecord != null)
                preferences.setDeliverLocation(addressRecord);
            // Without an availability response the previously stored dates remain, and the check
            // reads those.
            if (availability != null) {
                preferences.setNoDeliveryDates(availability.getNoDeliveryDates());
                preferences.setDaysToEnableSlots(availability.getDaysToEnableSlots());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            checkDeliveryAvailability(new ClosedCheckCallback());
        }
        class ClosedCheckCallback implements StatusCallback {

            @Override
            public void onStatus(boolean status, int code, String message) {
                // Home opens when delivery is available, or when compareDateStrings of the server
                // time against the delivering-hours end time is positive, in which case the
                // closure alert is skipped.
                if (status || DateUtils.compareDateStrings(DateUtils.toTime24h(preferences.getServerTime()), preferences.getDeliveringHoursEndTime()) > 0) {

                    if (showLoader)
                        showLoading("Launching Home...");

                    // finish removes this screen, so Back from Home does not return here.
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                    finish();

                } else {

                    // The message is HTML from checkDeliveryAvailability. Dismissing the alert
                    // also leads to Home, so the alert only informs and never blocks.
                    showInfoDialog(false, "Alert!", android.text.Html.fromHtml(message), new HomeNavigationCallback());
                }
            }

            class HomeNavigationCallback implements ActionCallback {

                @Override
                public void onAction() {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * The market scheme is tried first. If no app handles it, the web store page opens instead,
     * and that second start is not wrapped in a try.
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
    /**
     * Any failure, such as a malformed URL or no handler, becomes a toast rather than a crash; it
     * starts through the activity field.
     */
    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            showToast("Something went wrong, try again!");
        }
    }


    /**
     * Uses inputMethodManager, showCustomView and dismissOverlay from BaseActivity. Register
     * validates the input, and both buttons hide the keyboard first.
     */
    public void showRegisterDialog(final AddressRecord addressRecord, final ActionCallback callback) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_register_for_availability_at_location_updates, null);

        TextView messageView = (TextView) view.findViewById(R.id.message);
        final BaseEditText input = view.findViewById(R.id.mobile_or_email);
        view.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);

                String value = input.getText().toString();
                // The hint is reset on every click; with empty input nothing further happens and
                // the dialog stays open.
                input.showHint("* Enter mobile or email");
                if (value.length() > 0) {
                    // Phone format is tested first, so a value that matches both tests is sent as
                    // a mobile number.
                    if (AppUtils.isPhoneNumber(value)) {
                        dismissOverlay();
                        registerUser(value, "", addressRecord, callback);
                    } else if (AppUtils.isEmail(value)) {
                        dismissOverlay();

                        registerUser("", value, addressRecord, callback);
                    } else
                        input.showError("* Enter valid mobile or email");
                }
            }
        });
        // Cancel runs the callback immediately, the same end result as dismissing a successful
        // registration.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dismissOverlay();
                if (callback != null)
                    callback.onAction();
            }
        });

        showCustomView(view, false);
    }

    /**
     * The status bar colour needs API 21 or later; any exception, for example a missing action
     * bar, is swallowed.
     */
    public void applyThemeColors(int statusBarColorInt, int actionBarColorInt) {
        try {
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColorInt));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(statusBarColorInt);
            }
        } catch (Exception e) {
        }

    }

    public void setTitleText(String title) {
        // The trailing space matches the title text set in setContentView.
        titleView.setText(title + " ");
    }

    public void showNoServiceDialog(final AddressRecord addressRecord, final ActionCallback callback) {
        // The serving-at text comes from preferences and is shown as HTML; confirming the dialog
        // moves on to the register dialog.
        showInfo("No Service!", Html.fromHtml("We are currently serving at <b>" + preferences.getServingAt() + "</b>" + "<br>more locations to come..."), new ActionCallback() {
            @Override
            public void onAction() {
                showRegisterDialog(addressRecord, callback);
            }
        });
    }

    @Override
    protected void onActivityResult(int activityRequestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(activityRequestCode, resultCode, returnedIntent);
        try {

            // Forwarded only when a PermissionHelper has already been created. It receives every result
            // before the code checks below.
            if(permissionHelper != null)
                permissionHelper.onActivityResult(activityRequestCode, resultCode, returnedIntent);


                // After login succeeds, the tracker and user info are refreshed before the
                // callback runs, and the callback receives the token and buyer details from
                // preferences. pendingCallback is not cleared afterwards.
                if (activityRequestCode == 190) {
                    if (resultCode == RESULT_OK) {
                        getBelriniaApp().initTracker();
                        analyticsTracker = new AnalyticsTracker(getBelriniaApp().getTracker());

                        new CrispSetup(context).updateUserInfo();

                        if(pendingCallback != null) {
                            pendingCallback.onResult(true, preferences.getAccessToken(), preferences.getBuyerDetails());
                        }
                    } else {
                        if(pendingCallback != null)
                            pendingCallback.onResult(false, null, null);
                    }
                }
        } catch (Exception e) {e.printStackTrace();}

    }

    /**
     * This overload runs only for persistable activities. Elsewhere getBelriniaApp fills belriniaApp
     * lazily.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Caches the application object directly so that getBelriniaApp does not need to cast it
        // later.
        belriniaApp = (BelriniaApplication) getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onExternalWalletSelected(String walletName, PaymentData paymentData) {
        // Payment wallet events are forwarded only if getRazorpayPayment has already created the
        // helper; otherwise they are dropped.
        if (razorpayPayment != null)
            razorpayPayment.onExternalWalletSelected(walletName, paymentData);
    }

    @Override
    protected void onPause() {
        try {
            // The timestamp taken on every pause feeds the inactivity check in onResume; a failure
            // here, such as a null preferences field, is ignored.
            preferences.setHomePageLastLoadedTime(DateUtils.currentDateTime());
        }catch (Exception e){}
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check builds its own BuyerPrefs from this, so it does not depend on setContentView.
        // Example: after an 11-minute pause, 660000 exceeds 600000 and the app restarts, while
        // exactly 10 minutes does not.
        getBelriniaApp().setCurrentActivity(this);

        // restart the app when it was inactive for more than 10 minutes
        if(DateUtils.millisSince(new BuyerPrefs(this).getHomePageLastLoadedTime()) > 600000L){
            Log.d("BelriniaLogs", "Reloading App as InActive time > 10min");
            startActivity(Intent.makeRestartActivityTask(new Intent(this, LaunchActivity.class).getComponent()));
        }

    }

    /**
     * Assigns activity and preferences. super.setContentView sets context before BuyerPrefs is built
     * below, because that constructor receives it.
     */
    @Override
    public void setContentView(int layoutResID) {
        // The superclass call comes first because it sets context, layoutInflater, actionBar and
        // toolbar, which the lines below use.
        super.setContentView(layoutResID);
        this.activity = this;

        try {
            // The original action bar title moves into the custom title view and is then blanked,
            // so only one title shows. If this throws, titleView stays null.
            View actionBarView = layoutInflater.inflate(R.layout.custom_actionbar_layout, null);
            titleView = (TextView) actionBarView.findViewById(R.id.toolbar_title);
            titleView.setText(actionBar.getTitle() + " ");
            actionBar.setTitle("");
            toolbar.addView(actionBarView);
        } catch (Exception e) {
        }

        // A fresh instance is created on every setContentView call, replacing any instance that
        // getPreferences made earlier.
        preferences = new BuyerPrefs(context);


    }
}
