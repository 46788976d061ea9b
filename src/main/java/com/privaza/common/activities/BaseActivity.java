/*
 * Base activity that gives subclasses shared screen helpers: toasts and snackbars, dialogs kept
 * one per kind in fields, a loading/error/content view switcher, network and location-settings
 * checks, device and version lookups, and lazily built REST clients for place and geocode lookups.
 * Most helpers depend on setContentView(int) having run, because that is where context, the input
 * method manager and the toolbar are set. Each show helper closes the earlier dialog of its kind
 * before creating a new one, and onDestroy closes them all. Settings screens and pickers report
 * back through onActivityResult, which matches request codes and calls the callbacks that the
 * starting methods stored in fields.
 */
package com.privaza.common.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privaza.common.AttrIds;
import com.privaza.common.DrawerStrings;
import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.CodeCallback;
import com.privaza.common.callback.CompletionListener;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.LocationSettingsCallback;
import com.privaza.common.callback.Marker;
import com.privaza.common.callback.DateCallback;
import com.privaza.common.callback.ResultCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.dialogs.DatePickerHelper;
import com.privaza.common.dialogs.ListDialog;
import com.privaza.common.dialogs.PlaceholderDialog;
import com.privaza.common.dialogs.TwoButtonDialog;
import com.privaza.common.dialogs.ViewDialog;
import com.privaza.common.places.GooglePlacesApi;
import com.privaza.common.places.GooglePlacesClient;
import com.privaza.common.places.HereAutosuggestApi;
import com.privaza.common.places.HereGeocodeApi;
import com.privaza.common.places.HereGeocoder;
import com.privaza.common.places.HerePlacesClient;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vTextInputLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;
import java.util.UUID;

import retrofit.RestAdapter;

public class BaseActivity extends AppCompatActivity {


    /**
     * Set to this in setContentView(int) and null until then, so every helper that builds a dialog
     * or reads resources through it needs that call to have happened first.
     */
    public Context context;
    /**
     * Both are set by setupToolbar; if a step there throws, the later steps are skipped and the
     * field can stay null.
     */
    public Toolbar toolbar;
    public ActionBar actionBar;
    /**
     * Loaded once in setContentView from the AttrIds animation resources.
     */
    public Animation slideInAnimation, slideOutAnimation;
    public LayoutInflater layoutInflater;
    /**
     * Used by the input dialog's confirm button and by both keyboard-hiding helpers; null before
     * setContentView.
     */
    public InputMethodManager inputMethodManager;
    public String appName;

    //----------------------------------------------------------------------------------------------------
    public void showToast(String message) {
        // Uses this rather than the context field, so it works even before setContentView has run.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    //----------------------------------------------------------------------------------------------------
    public void showSnackbarMessage(String message) {
        // If the layout has no snackbar_anchor view, showSnackbar falls back to a toast.
        showSnackbar(findViewById(ViewIds.snackbar_anchor), message, null, null);
    }
    //----------------------------------------------------------------------------------------------------
    public void showSnackbarAction(String message, String button, ActionCallback callback) {
        showSnackbar(findViewById(ViewIds.snackbar_anchor), message, button, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showSnackbarOn(View anchorView, String message, String button, ActionCallback callback) {
        // A null anchor here is not an error: showSnackbar swaps in the layout's default anchor.
        showSnackbar(anchorView, message, button, callback);
    }
    //----------------------------------------------------------------------------------------------------
    private void showSnackbar(View anchor, String message, String button, ActionCallback callback) {
        // Fallback chain: the caller's view, then the layout's snackbar_anchor, then a toast when
        // neither exists.
        if(anchor == null) {
            anchor = findViewById(ViewIds.snackbar_anchor);
        }
        if(anchor != null) {
            Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_LONG);
            // The action button appears only when a label is given; a label with a null callback
            // still shows the button, but its click triggers nothing else.
            if (button != null) {
                snackbar.setAction(button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.onAction();
                        }
                    }
                });
            }
            snackbar.show();
        }else{
            // This fallback uses the context field, unlike showToast, so it relies on
            // setContentView having set it.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
    //----------------------------------------------------------------------------------------------------
    protected void setupToolbar() {
        // Exceptions are dropped so layouts without a toolbar still load; for example, a null
        // action bar makes the setDisplay calls throw, and that throw is caught here.
        try {
            toolbar = (Toolbar) findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showIndexedList(String title, List<String> list, int selected, CodeCallback callback) {
        // All five list helpers share the single listDialog slot; the newest list replaces the old
        // one, and only that newest one is closed in onDestroy.
        dismissListDialog();
        listDialog = new ListDialog(context);
        listDialog.showList(title, list, selected, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showList(String title, List<String> list, CodeCallback callback) {
        dismissListDialog();
        listDialog = new ListDialog(context);
        listDialog.showSimpleList(title, list, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showStringArrayList(String title, String[] list, CodeCallback callback) {
        dismissListDialog();
        listDialog = new ListDialog(context);
        listDialog.showArrayList(title, list, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showSingleChoice(boolean cancelable, String title, List<String> list, int selected, CodeCallback callback) {
        dismissListDialog();
        listDialog = new ListDialog(context);
        listDialog.showListDialog(cancelable, title, list, selected, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showUntitledList(String[] list, CodeCallback callback) {
        dismissListDialog();
        listDialog = new ListDialog(context);
        listDialog.showArray(list, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showSimpleInput(String title, String hint, CompletionListener completionListener) {
        // -1 keeps the layout's input type and means no length limit. required true requires a
        // non-empty entry.
        showInputWithType(title, hint, "", -1, true, completionListener);
    }
    //----------------------------------------------------------------------------------------------------
    public void showInputWithHint(String title, String hint, String prefill, int inputType, boolean required, int maxLength, CompletionListener completionListener) {
        // The message is null, so showInputDialog hides the message view; the dialog stays
        // cancelable and keeps its cancel button.
        showInputWithOptions(title, null, hint, prefill, inputType, required, maxLength, completionListener);
    }
    //----------------------------------------------------------------------------------------------------
    public void showInputWithType(String title, String hint, String prefill, int inputType, boolean required, CompletionListener completionListener) {
        // maxLength -1 adds no length filter, because showInputDialog installs one only for values
        // above zero.
        showInputWithHint(title, hint, prefill, inputType, required, -1, completionListener);
    }
    //----------------------------------------------------------------------------------------------------
    public void showInputWithOptions(String title, CharSequence message, String hint, String prefill, int inputType, boolean required, int maxLength, CompletionListener completionListener) {
        // Routes every convenience variant to a cancelable dialog with the cancel button visible.
        showInputDialog(true, title, message, hint, prefill, inputType, required, maxLength, false, completionListener);
    }
    //----------------------------------------------------------------------------------------------------
    public void showInputBasic(String title, CharSequence message, String hint, String prefill, CompletionListener completionListener) {
        // -1 input type, required entry and -1 length: the layout's own input type, a non-empty
        // answer and no limit.
        showInputWithOptions(title, message, hint, prefill, -1, true, -1, completionListener);
    }
    //----------------------------------------------------------------------------------------------------
    public void showInputDialog(boolean cancelable, String title, CharSequence message, String hint, String prefill, int inputType, boolean required, int maxLength, boolean hideCancel, CompletionListener completionListener) {
        // Builds the input view, fills title, message, hint and prefill, applies the optional type
        // and length limits, wires the two buttons, and shows the view through the overlay slot.
        // Both buttons call dismissOverlay, which closes whatever overlay is current; that is this
        // dialog as long as no other overlay is shown after it.
        View view = LayoutInflater.from(context).inflate(LayoutIds.input_dialog, null);
        TextView titleText = (TextView) view.findViewById(ViewIds.title);
        TextView messageText = (TextView) view.findViewById(ViewIds.input_message);
        final vTextInputLayout inputLayout = (vTextInputLayout) view.findViewById(ViewIds.input_layout);
        // A null or empty title hides the title view instead of leaving a blank line; the message
        // below follows the same rule.
        if (title != null && title.length() > 0) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        } else {
            titleText.setVisibility(View.GONE);
        }
        if (message != null && message.length() > 0) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        } else {
            messageText.setVisibility(View.GONE);
        }
        inputLayout.setHint(hint);
        inputLayout.setText(prefill);
        // -1 is the sentinel for keeping the layout's input type. Any exception from setInputType,
        // such as a missing inner EditText, is dropped and the layout type stays.
        if (inputType != -1) {
            try {
                inputLayout.getEditText().setInputType(inputType);
            } catch (Exception e) {
            }
        }
        // A positive value replaces all filters on the field with one LengthFilter; maxLength 10
        // stops input at 10 characters. Zero or negative leaves the field unlimited.
        if (maxLength > 0) {
            inputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // Combined with cancelable false, this leaves confirm as the only button.
        if (hideCancel) {
            view.findViewById(ViewIds.cancel_button).setVisibility(View.GONE);
        }
        view.findViewById(ViewIds.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error hint is set on every confirm press. When required is true, an empty
                // entry keeps the dialog open. When it is false, any text, including empty, is
                // accepted.
                inputLayout.showError("* Enter " + hint);
                // Only the length is checked, so a single space counts as a valid entry when
                // required is true.
                if(!required || inputLayout.getText().length() > 0) {
                    dismissOverlay();
                    // The keyboard is hidden before the listener runs, so the listener sees the
                    // dialog already closed.
                    inputMethodManager.hideSoftInputFromWindow(inputLayout.getWindowToken(), 0);
                    if (completionListener != null) {
                        completionListener.onComplete(inputLayout.getText());
                    }
                }
            }
        });
        view.findViewById(ViewIds.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the overlay without calling the completion listener, so callers
                // are not told about a cancel.
                dismissOverlay();
            }
        });
        // Shown as a non-transparent overlay, which replaces any overlay already on screen.
        showCustomView(view, cancelable);
    }
    //----------------------------------------------------------------------------------------------------
    public void showCustomView(View view, boolean cancelable) {
        // Always non-transparent; the cancelable flag decides whether the overlay can be dismissed
        // without a button.
        showOverlay(view, cancelable, false);
    }
    //----------------------------------------------------------------------------------------------------
    public void showCustomDialog(View view) {
        showCustomView(view, true);
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissListDialog() {
        // The null check covers the case where no list was ever shown; the field keeps its
        // reference after dismissal.
        if (listDialog != null) {
            listDialog.dismissDialog();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showDatePicker(String title, String min, String max, String current, boolean showYear, boolean showDay, DateCallback callback) {
        // A previous date picker is closed first, so only one date picker is tracked.
        dismissDatePicker();
        // Each call makes a fresh helper, so min, max and current from an earlier picker do not
        // carry over.
        datePicker = new DatePickerHelper(context);
        datePicker.showDatePicker(title, min, max, current, showYear, showDay, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissDatePicker() {
        if (datePicker != null) {
            datePicker.dismissDialog();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showInfo(String title, CharSequence message) {
        showInfoDialog(true, title, message, null);
    }
    //----------------------------------------------------------------------------------------------------
    public void showInfo(String title, CharSequence message, ActionCallback callback) {
        // The callback runs only from the close button; closing a cancelable dialog any other way
        // does not call it.
        showInfoDialog(true, title, message, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showErrorMessage(CharSequence message) {
        // Child 0 of the switcher holds the status views and child 1 holds the content. These
        // fields come from initViews; if it was not called they are null, and the resulting
        // exception is printed and nothing changes.
        try {
            viewSwitcher.setDisplayedChild(0);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showProgressMessage(CharSequence message) {
        // Shows the spinner with a message. Unlike showErrorMessage, failures here are dropped
        // without printing.
        try {
            viewSwitcher.setDisplayedChild(0);
            // A visible spinner on child 0 is what isLoadingShown reports as loading, which blocks
            // the content swipe-refresh from reloading.
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showInfoDialog(boolean cancelable, String title, CharSequence message, final ActionCallback callback) {
        // An earlier info dialog is closed first, so only one is tracked.
        dismissInfoDialog();
        // Built from the context field, so setContentView must have run.
        infoDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(LayoutIds.info_dialog, null);
        infoDialog.setView(view);
        // The cancelable flag controls only whether the back key or an outside tap can close the
        // dialog; the close button always works.
        infoDialog.setCancelable(cancelable);
        TextView titleText = (TextView) view.findViewById(ViewIds.title);
        TextView messageText = (TextView) view.findViewById(ViewIds.info_message);
        titleText.setText(title);
        messageText.setText(message);
        view.findViewById(ViewIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then runs the callback, so a callback that opens another info
                // dialog is not closed by this one.
                if (infoDialog != null) {
                    infoDialog.dismiss();
                    if(callback != null){
                        callback.onAction();
                    }
                }
            }
        });
        // A failure to show, such as when the activity window is already gone, is dropped and no
        // dialog appears.
        try {
            infoDialog.show();
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissInfoDialog() {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showConfirm(CharSequence title, CharSequence message, String firstLabel, String secondLabel, ButtonCallback callback) {
        // Always cancelable; use showConfirmDialog to block dismissal.
        showConfirmDialog(true, title, message, firstLabel, secondLabel, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void showConfirmDialog(boolean cancelable, CharSequence title, CharSequence message, String firstLabel, String secondLabel, ButtonCallback callback) {
        // checkNetwork and enableLocationSettings share this one slot, so they replace any confirm
        // dialog already shown.
        dismissConfirmDialog();
        confirmDialog = new TwoButtonDialog(context);
        // The callers in this class treat the callback's message argument as the pressed button's
        // label and branch on its text.
        confirmDialog.showDialog(cancelable, title, message, firstLabel, secondLabel, callback);
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismissDialog();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void initViews(){
        // -1 keeps the text colors from the layout.
        initViewsWithColor(-1);
    }
    //----------------------------------------------------------------------------------------------------
    public void initViewsWithColor(int color){
        // Must run after setContentView so the lookups find the status views. The refresh listener
        // is attached before the colors are set, so a layout missing loading_message still gets
        // refresh handling even though the color step then throws and is swallowed.
        try {
            viewSwitcher = (ViewSwitcher) findViewById(ViewIds.view_switcher);
            progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
            emptyView = findViewById(ViewIds.reload_view);
            messageView = (TextView) findViewById(ViewIds.loading_message);
            errorView = (TextView) findViewById(ViewIds.error_message);
            contentRefresh = (SwipeRefreshLayout) findViewById(ViewIds.content_refresh);
            // content_refresh is optional; without it only showErrorWithRetry's tap can trigger a
            // reload.
            if(contentRefresh != null){
                contentRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is cleared at once; the reload is skipped while the status
                        // spinner shows, so one load is not started on top of another.
                        contentRefresh.setRefreshing(false);
                        if (!isLoadingShown()) {
                            reloadData();
                        }
                    }
                });
            }
            // color is a color resource id, not a color value; -1 is the sentinel for none.
            if(color != -1){
                messageView.setTextColor(context.getResources().getColor(color));
                errorView.setTextColor(context.getResources().getColor(color));
            }
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void initRefresh() {
        // Unlike content_refresh, this pull-to-refresh reloads even while a load is showing.
        pullRefresh = (SwipeRefreshLayout) findViewById(ViewIds.pull_refresh);
        if (pullRefresh != null) {
            pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pullRefresh.setRefreshing(false);
                    reloadData();
                }
            });
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void reloadData() {
    }
    //----------------------------------------------------------------------------------------------------
    public void showLoading(CharSequence message) {
        // Non-cancelable, so only dismissLoadingDialog or onDestroy closes it.
        showCancelableLoading(false, message);
    }
    //----------------------------------------------------------------------------------------------------
    public void showCancelableLoading(boolean cancelable, CharSequence message) {
        // Closing the earlier dialog keeps a single loading dialog on screen and in the field.
        dismissLoadingDialog();
        loadingDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(LayoutIds.loading_dialog, null);
        loadingDialog.setView(view);
        loadingDialog.setCancelable(cancelable);
        // The dialog's title view carries the loading message.
        TextView loadingText = (TextView) view.findViewById(ViewIds.title);
        loadingText.setText(message);
        // A failure to show, for example after the window is gone, is dropped silently.
        try {
            loadingDialog.show();
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissPlaceholderDialog() {
        if (placeholderDialog != null) {
            placeholderDialog.fail();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissPendingDialog() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showOverlay(View view, boolean cancelable, boolean transparent) {
        // One overlay is tracked; a new one closes the previous, which also closes any pending
        // input dialog shown through this slot.
        dismissOverlay();
        overlayDialog = new ViewDialog(context);
        overlayDialog.showViewTransparent(cancelable, view, transparent);
    }
    //----------------------------------------------------------------------------------------------------
    public void dismissOverlay() {
        if (overlayDialog != null) {
            overlayDialog.dismissDialog();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void stopAutoRefresh() {
        // removeCallbacksAndMessages(null) clears every pending runnable and message on the
        // handler. The log line reads context, so it relies on setContentView having run.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
            Log.d("vCommonLogs", "Auto Refresh Timer Stopped @ " + System.currentTimeMillis() + " in " + context.getClass().getSimpleName());
        }
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // Every helper dialog, the receiver, the refresh handler and the location client are
        // released here so none outlives the activity window. Each dismiss method checks for
        // null, so dialogs never shown are skipped.
        super.onDestroy();
        unregisterStatusReceiver();
        stopAutoRefresh();
        dismissLoadingDialog();
        dismissInfoDialog();
        dismissConfirmDialog();
        dismissPlaceholderDialog();
        dismissDatePicker();
        dismissPendingDialog();
        dismissOverlay();
        dismissListDialog();
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showContent() {
        try {
            // Child 1 is the content; exceptions from a missing switcher are dropped.
            viewSwitcher.setDisplayedChild(1);
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public boolean isLoadingShown() {
        try {
            // Both conditions are needed: the error and retry screens also show child 0, but with
            // the spinner gone, so they count as not loading. Null views before initViews throw
            // and report false.
            if (viewSwitcher.getDisplayedChild() == 0 && progressBar.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showErrorWithRetry(String message) {
        // The error text view is hidden and the message goes in messageView beside the tappable
        // retry view. The click listener is replaced on each call, and the switcher flips only
        // after all the views are set.
        try {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reloadData();
                }
            });
            viewSwitcher.setDisplayedChild(0);
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void showNetworkError(int code,String message) {
        // Code -1 swaps in a connectivity-based message: with an active network it reports that
        // the server is unreachable, otherwise no internet. Any other code shows the caller's
        // message unchanged.
        if (code == -1) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which is what
            // selects the no-internet text.
            NetworkInfo info = connManager.getActiveNetworkInfo();
            if (info != null) {
                message = "Not able to connect to Server. \nPlease try again after a while";
            } else {
                message = "No Internet connection!";
            }
        }
        showErrorWithRetry(message);
    }

    /**
     * Kept so that RETRY and the return from the settings screen (request 910) can run the check
     * again with the same callback.
     */
    StatusCallback networkCallback;
    /**
     * Reports at once, true with 200 when a network is active, or false with 500 when there is
     * none. Each RETRY reports again, so an offline user who retries twice and then connects
     * produces false, false, false, true.
     */
    public void checkNetwork(StatusCallback callback){
        networkCallback = callback;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        if (info != null) {
            if(networkCallback != null) {
                networkCallback.onStatus(true, 200, "");
            }
        }else{
            if(networkCallback != null) {
                networkCallback.onStatus(false, 500, "");
            }
            // Non-cancelable, so the user must pick a button; the dialog takes the shared confirm
            // slot.
            showConfirmDialog(false, "No Internet Connection", "Application needs internet to proceed.", "SETTINGS", "RETRY", new ButtonCallback() {
                @Override
                public void onButtonClick(int code, String message) {
                    if(message.equalsIgnoreCase("RETRY")){
                        checkNetwork(networkCallback);
                    }else if(message.equalsIgnoreCase("SETTINGS")){
                        Intent i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        // Request code 910 sends the return from the settings screen to
                        // checkNetwork in onActivityResult, whatever the result code.
                        startActivityForResult(i, 910);
                    }
                }
            });
        }
    }
    //----------------------------------------------------------------------------------------------------
    BroadcastReceiver statusReceiver;
    /**
     * One receiver at a time: the previous one is unregistered and replaced. The action string is
     * captured and passed to onBroadcastReceived for each broadcast.
     */
    public void registerStatusReceiver(final String action) {
        try {
            unregisterStatusReceiver();
            IntentFilter filter = new IntentFilter(action);
            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Exceptions from the subclass hook are printed rather than thrown out of
                        // onReceive.
                        onBroadcastReceived(action, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            registerReceiver(statusReceiver, filter);
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void unregisterStatusReceiver() {
        // statusReceiver is not cleared after unregistering, so a second call, such as onDestroy
        // after a manual one, hits an already-unregistered receiver; the resulting
        // IllegalArgumentException is absorbed here.
        try {
            if(statusReceiver != null) {
                unregisterReceiver(statusReceiver);
            }
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void onBroadcastReceived(String action, Intent intent) {
    }
    //----------------------------------------------------------------------------------------------------
    public void onDataLoaded() {
    }
    //----------------------------------------------------------------------------------------------------
    public boolean isLocationEnabled() {
        // Reports true when either the GPS or the network provider is on; GPS off with network on
        // gives true. An exception leaves whatever value was reached, false if the first check
        // threw.
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean GPSEnabled = false;
        try {
            GPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!GPSEnabled) {
                GPSEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return GPSEnabled;
    }
    //----------------------------------------------------------------------------------------------------
    LocationSettingsCallback locationCallback;
    /**
     * Stores the callback for request 911 in onActivityResult. The already-enabled path calls it
     * without a null check, so callback must not be null.
     */
    public void enableLocationSettings(LocationSettingsCallback callback) {
        locationCallback = callback;
        if(isLocationEnabled()){
            locationCallback.onResult(true, 200, "Location settings already enabled");
        }else{
            // "CANCEL" is the first label and "SETTINGS" the second one. The handler branches
            // only on the label text it receives, not on which side was pressed.
            showConfirmDialog(true, "Use Location?", "This app wants to change your device settings.\n\nUse GPS, Wi-Fi, and cell networks for location", "CANCEL", "SETTINGS", new ButtonCallback() {
                @Override
                public void onButtonClick(int code, String message) {
                    // The dialog is closed before branching, so opening settings or reporting a
                    // cancel always starts from a dismissed dialog.
                    dismissConfirmDialog();
                    if(message.equalsIgnoreCase("SETTINGS")) {
                        Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 911 makes onActivityResult map the return to enabled on
                        // RESULT_OK and to cancelled otherwise.
                        startActivityForResult(i, 911);
                    }else{
                        Log.d("vCommonLogs", "LOCATION_SETTINGS : CANCELLED BY USER");
                        locationCallback.onResult(false, 500, "Location settings cancelled by user");
                    }
                }
            });
        }
    }
    //----------------------------------------------------------------------------------------------------
    GoogleApiClient locationClient;
    /**
     * Asks Play services whether high-accuracy and balanced-power location settings are met.
     * SUCCESS reports true; RESOLUTION_REQUIRED opens the system dialog under request 911;
     * SETTINGS_CHANGE_UNAVAILABLE or a failed resolution falls back to the manual confirm flow.
     * Other status codes match no branch and the callback is not called.
     */
    public void requestLocation(final LocationSettingsCallback callback) {
        locationCallback = callback;
        // The client is built once and reused. Its failure listener reads the locationCallback
        // field, so it reports to the most recent caller.
        if (locationClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addApi(LocationServices.API);
            builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {
                }
                @Override
                public void onConnectionSuspended(int cause) {
                }
            });
            builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    // Without Google Play services the settings check below never answers, so the
                    // platform's GPS and network providers answer it instead.
                    enableLocationSettings(locationCallback);
                }
            });
            locationClient = builder.build();
        }
        if (locationClient != null) {
            locationClient.connect();
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationRequest balancedPowerRequest = new LocationRequest();
            balancedPowerRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            builder.addLocationRequest(balancedPowerRequest);
            builder.setAlwaysShow(true);
            LocationServices.SettingsApi.checkLocationSettings(locationClient, builder.build()).setResultCallback(new com.google.android.gms.common.api.ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationResult) {
                    final Status status = locationResult.getStatus();
                    if (status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                        Log.d("vCommonLogs", "LOCATION_SETTINGS : ENALED : All location settings are satisfied. The client can initialize location requests here");
                        locationCallback.onResult(true, 200, "Location settings already enabled");
                    } else if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            Log.d("vCommonLogs", "LOCATION_SETTINGS : NOT ENABLED : Showing dialog to enable settings directly.");
                            // The user's answer comes back through onActivityResult with request
                            // code 911.
                            status.startResolutionForResult(BaseActivity.this, 911);
                        } catch (Exception e) {
                            Log.d("vCommonLogs", "LOCATION_SETTINGS : NOT ENABLED : Not possible to show dialog, User has to enable manually.");
                            enableLocationSettings(callback);
                        }
                    } else if (status.getStatusCode() == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                        Log.d("vCommonLogs", "LOCATION_SETTINGS : NOT ENABLED : No way to fix the settings so we won't show the dialog.");
                        enableLocationSettings(callback);
                    }
                }
            });
        }else {
            enableLocationSettings(callback);
        }
    }
    //----------------------------------------------------------------------------------------------------
    public String getUniqueDeviceId() {
        String deviceId = "";
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }else{
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (manager.getDeviceId() != null) {
                    deviceId = manager.getDeviceId();
                } else {
                    // Here getDeviceId was null, so string concatenation turns it into the literal
                    // text null, and the hash below is still defined.
                    final String tmDevice = "" + ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    final String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The high half is androidId's hash widened with its sign; the low half puts
                    // tmDevice's hash in the upper 32 bits with zeros below, so the same inputs
                    // always give the same UUID.
                    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode()) << 32);
                    deviceId = deviceUuid.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }
    //----------------------------------------------------------------------------------------------------
    public int getVersionCode() {
        // Returns 0 when the package lookup fails.
        int version = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (Exception e) {
        }
        return version;
    }
    //----------------------------------------------------------------------------------------------------
    public String getVersionName() {
        // Returns an empty string when the package lookup fails.
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }
    //----------------------------------------------------------------------------------------------------
    public void hideSoftKeyBoard(View view) {
        // The null check skips a missing view, but a null inputMethodManager before setContentView
        // still throws; the variant below swallows both cases.
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    //----------------------------------------------------------------------------------------------------
    public void hideSoftKeyboard(View view) {
        try {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // This two-argument form runs only for activities declared to persist across reboots, so
        // shared setup lives in setContentView instead.
        super.onCreate(savedInstanceState, persistentState);
    }
    //----------------------------------------------------------------------------------------------------
    @Override
    public void setContentView(int layout) {
        // super runs first so setupToolbar can find the toolbar. Only this int overload is
        // overridden, so setContentView(View) skips this setup.
        super.setContentView(layout);
        context = this;
        setupToolbar();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        slideInAnimation = AnimationUtils.loadAnimation(this, AttrIds.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, AttrIds.slide_out);
        appName = getString(DrawerStrings.app_name);
    }
    //----------------------------------------------------------------------------------------------------
    ViewDialog overlayDialog;
    /**
     * One slot per dialog kind: the show helpers replace the slot's dialog and onDestroy dismisses
     * each slot.
     */
    TwoButtonDialog confirmDialog;
    DatePickerHelper datePicker;
    ListDialog listDialog;
    SwipeRefreshLayout pullRefresh, contentRefresh;
    /**
     * Child 0 holds the progress, retry, message and error views; child 1 holds the content.
     */
    ViewSwitcher viewSwitcher;
    ProgressBar progressBar;
    View emptyView;
    TextView messageView, errorView;
    AlertDialog pendingDialog, infoDialog, loadingDialog;
    PlaceholderDialog placeholderDialog;
    Handler refreshHandler;
    //----------------------------------------------------------------------------------------------------
    public void handlePendingRequest(Marker marker) {
    }
    //----------------------------------------------------------------------------------------------------
    Marker pendingRequest;
    /**
     * Receives the phone number read from the contact-pick result (code 914).
     */
    ResultCallback contactCallback;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(requestCode == 908) {
                // Runs for any result code, including a cancel.
                handlePendingRequest(pendingRequest);
            }else if(requestCode == 911){
                // Any result other than RESULT_OK, including the user backing out, is reported as
                // cancelled.
                if(resultCode == RESULT_OK){
                    Log.d("vCommonLogs", "LOCATION_SETTINGS : ENALED BY USER");
                    if(locationCallback != null) {
                        locationCallback.onResult(true, 200, "Location settings enabled by user");
                    }
                } else{
                    Log.d("vCommonLogs", "LOCATION_SETTINGS : CANCELLED BY USER");
                    if(locationCallback != null) {
                        locationCallback.onResult(false, 500, "Location settings cancelled by user");
                    }
                }
            }else if(requestCode == 910 || resultCode == 910) {
                checkNetwork(networkCallback);
            }else if(requestCode == 914 || resultCode == 914){
                // If data is null, this throws. The exception is caught below, and the callback is
                // not called. Only a non-empty phone number reaches contactCallback.
                String phone =  AppUtils.getContactPhone(context, data.getData());
                // A null or empty number is dropped without calling the callback.
                if(phone != null && phone.length() > 0){
                    if(contactCallback != null) {
                        contactCallback.onResult(true, "", phone);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------------
    GooglePlacesClient mapsRepository;
    public GooglePlacesClient getMapsRepository() {
        // Each client is built on first use and kept for the life of this activity. Its base URL
        // and API key come from string resources. Only a debuggable build logs the calls, which
        // carry the key and the buyer's location.
        if (mapsRepository == null) {
            // The FLAG_DEBUGGABLE bit selects FULL logging; a release build with the bit clear
            // logs nothing.
            RestAdapter rAdapter = new RestAdapter.Builder()
                    .setEndpoint(context.getResources().getString(DrawerStrings.google_maps_base_url))
                    .setLogLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                    .build();
            // Retrofit creates the GooglePlacesApi implementation from the interface; the client
            // wraps it together with the key.
            GooglePlacesApi restInterface = rAdapter.create(GooglePlacesApi.class);
            mapsRepository = new GooglePlacesClient(context.getResources().getString(DrawerStrings.google_api_key), restInterface);
        }
        return mapsRepository;
    }
    //----------------------------------------------------------------------------------------------------
    HereGeocoder geocoderRepository;
    public HereGeocoder getGeocoderRepository() {
        // Same lazy pattern as the maps client; this client and the places client share the
        // here_api_key string but use different base URLs.
        if (geocoderRepository == null) {
            RestAdapter rAdapter = new RestAdapter.Builder()
                    .setEndpoint(context.getResources().getString(DrawerStrings.here_geocoder_base_url))
                    .setLogLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                    .build();
            HereGeocodeApi restInterface = rAdapter.create(HereGeocodeApi.class);
            geocoderRepository = new HereGeocoder(context.getResources().getString(DrawerStrings.here_api_key), restInterface);
        }
        return geocoderRepository;
    }
    //----------------------------------------------------------------------------------------------------
    HerePlacesClient placesRepository;
    public HerePlacesClient getPlacesRepository() {
        // Built on first use and reused, pairing the autosuggest interface with the shared
        // here_api_key.
        if (placesRepository == null) {
            RestAdapter rAdapter = new RestAdapter.Builder()
                    .setEndpoint(context.getResources().getString(DrawerStrings.here_places_base_url))
                    .setLogLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                    .build();
            HereAutosuggestApi restInterface = rAdapter.create(HereAutosuggestApi.class);
            placesRepository = new HerePlacesClient(context.getResources().getString(DrawerStrings.here_api_key), restInterface);
        }
        return placesRepository;
    }
}
