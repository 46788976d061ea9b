/*
 * Gives subclass fragments a status screen and several helpers: a ViewSwitcher whose child 0 shows
 * loading, error or secondary text and whose child 1 shows the content, dialogs tracked one per
 * kind, a single broadcast receiver, and a location-settings result hook. onViewCreated stores the
 * root view and context that every later method reads. setupViews or initViews must then run
 * before any show* state method has an effect. Pull-to-refresh and a tap on the error view both
 * route to the overridable onRetry. Broadcasts reach onBroadcastReceived.
 */
package com.privaza.common.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privaza.common.AttrIds;
import com.privaza.common.DrawableIds;
import com.privaza.common.LayoutIds;
import com.privaza.common.ViewIds;
import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.LocationSettingsCallback;
import com.privaza.common.dialogs.DatePickerHelper;
import com.privaza.common.dialogs.ListDialog;
import com.privaza.common.dialogs.PlaceholderDialog;
import com.privaza.common.dialogs.TwoButtonDialog;
import com.privaza.common.dialogs.ViewDialog;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shared fragment base that holds the state views, dialogs, receiver and refresh handler, and
 * releases them all in onDestroy.
 */
public class BaseFragment extends Fragment {
    private View rootView;
    public LayoutInflater layoutInflater;
    public InputMethodManager inputMethodManager;
    /**
     * Holds the one two-button dialog currently shown, so a new show or onDestroy can close it.
     */
    TwoButtonDialog twoButtonDialog;
    /**
     * Holds the dialog that wraps the custom view from showPopupView; each call replaces it.
     */
    ViewDialog popupHelper;
    /**
     * Set from getActivity() in onViewCreated; methods that use it before then would hit a null
     * reference.
     */
    protected Context context;

    /**
     * Child 0 is the status panel (progress bar, empty view, two texts) and child 1 is the
     * content; isLoading and every show* state method depend on this order.
     */
    private ViewSwitcher viewSwitcher;
    ProgressBar progressBar;
    View emptyView;
    TextView primaryText, secondaryText;
    /**
     * swipeRefreshLayout is wired by setupViews and refreshLayout by setupRefreshLayout; each
     * stops its own spinner at once and then may call onRetry.
     */
    SwipeRefreshLayout swipeRefreshLayout, refreshLayout;
    AlertDialog messageDialog, confirmDialog;
    DatePickerHelper datePicker;
    AlertDialog alertDialog;
    PlaceholderDialog placeholderDialog;
    ListDialog listDialog;
    /**
     * At most one receiver is kept, because registerReceiver unregisters the previous one before
     * creating a new one.
     */
    BroadcastReceiver receiver;

    /**
     * stopAutoRefresh, which also runs in onDestroy, clears every pending post on this handler.
     */
    Handler refreshHandler;
    /**
     * Receives the outcome of request code 911 in onActivityResult, when set.
     */
    LocationSettingsCallback locationListener;

    public void onRefresh() {
    }

    /**
     * Empty hook for subclasses, called by both swipe layouts and by a tap on the empty view in
     * the error state.
     */
    public void onRetry() {
    }

    /**
     * Called by the receiver from registerReceiver with the action given there; anything it throws
     * is caught and printed inside onReceive.
     */
    public void onBroadcastReceived(String action, Intent intent) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        context = getActivity();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        AnimationUtils.loadAnimation(context, AttrIds.slide_in);
        AnimationUtils.loadAnimation(context, AttrIds.slide_out);
        getResources().getInteger(DrawableIds.animation_duration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        stopAutoRefresh();
        dismissMessageDialog();
        dismissConfirmDialog();
        dismissTwoButtonDialog();
        dismissPlaceholderDialog();
        dismissDatePicker();
        dismissAlertDialog();
        cancelPopup();
        dismissListDialog();
    }

    public void stopAutoRefresh() {
        if (refreshHandler != null) {
            // Passing null removes all pending callbacks and messages. The log line reads context,
            // so this needs onViewCreated to have run.
            refreshHandler.removeCallbacksAndMessages(null);
            Log.d("vCommonLogs", "Auto Refresh Timer Stopped @ " + System.currentTimeMillis()
                    + " in " + context.getClass().getSimpleName());
        }
    }

    public void cancelPopup() {
        if (popupHelper != null) {
            popupHelper.dismissDialog();
        }
    }

    public void dismissDatePicker() {
        if (datePicker != null) {
            datePicker.dismissDialog();
        }
    }

    public void dismissPlaceholderDialog() {
        if (placeholderDialog != null) {
            // Unlike the other helpers, this one ends the placeholder dialog through its fail
            // method.
            placeholderDialog.fail();
        }
    }

    public void dismissListDialog() {
        if (listDialog != null) {
            listDialog.dismissDialog();
        }
    }

    public void dismissTwoButtonDialog() {
        if (twoButtonDialog != null) {
            twoButtonDialog.dismissDialog();
        }
    }

    public void dismissMessageDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    public void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Fields are not cleared after dismissal or unregistering. A second call here makes Context
     * throw for an unregistered receiver, and the catch swallows that.
     */
    public void unregisterReceiver() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void initViews() {
        // -1 is the sentinel setupViews reads as "leave text colors unchanged".
        setupViews(-1);
    }

    /**
     * Looks up the status views by fixed ids in rootView. The whole body shares one try, so an
     * exception, such as a missing text view when a color is given, is swallowed and ends setup at
     * that point.
     */
    public void setupViews(int colorId) {
        try {
            viewSwitcher = (ViewSwitcher) rootView.findViewById(ViewIds.viewSwitcher);
            progressBar = (ProgressBar) rootView.findViewById(ViewIds.progressBar);
            emptyView = rootView.findViewById(ViewIds.emptyView);
            primaryText = (TextView) rootView.findViewById(ViewIds.primaryText);
            secondaryText = (TextView) rootView.findViewById(ViewIds.secondaryText);

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.swipeRefreshLayout);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is stopped right away. onRetry runs only when the loading
                        // state is not showing, so a swipe during a load does not start a second
                        // retry.
                        swipeRefreshLayout.setRefreshing(false);
                        if (!isLoading()) {
                            onRetry();
                        }
                    }
                });
            }
            if (colorId != -1) {
                // colorId is a color resource applied to both texts; with -1 both keep their
                // layout colors.
                primaryText.setTextColor(context.getResources().getColor(colorId));
                secondaryText.setTextColor(context.getResources().getColor(colorId));
            }
        } catch (Exception ignored) {
        }
    }

    public void setupRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Unlike the swipe layout in setupViews, this one calls onRetry without
                    // checking isLoading.
                    refreshLayout.setRefreshing(false);
                    onRetry();
                }
            });
        }
    }

    public boolean isLoading() {
        try {
            // True only in the state showLoading sets: child 0 shown and the progress bar visible.
            // showErrorState and showSecondaryText hide the bar, so they give false. Views not yet
            // set up throw, and that also gives false.
            return (viewSwitcher.getDisplayedChild() == 0 && progressBar.getVisibility() == View.VISIBLE);
        } catch (Exception ignored) {
        }
        return false;
    }

    public void registerReceiver(final String action) {
        try {
            // Unregistering first keeps the receiver field pointing at the only live registration.
            unregisterReceiver();
            IntentFilter filter = new IntentFilter(action);
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The captured action string, not intent.getAction(), is what subclasses
                        // receive.
                        onBroadcastReceived(action, intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

            };
            context.registerReceiver(receiver, filter);
        } catch (Exception ignored) {
        }
    }

    public void showTwoButtonDialog(boolean cancellable, CharSequence title, CharSequence message, String cancelText, String okText, ButtonCallback callback) {
        // Any earlier two-button dialog is closed first, so only one is ever shown.
        dismissTwoButtonDialog();
        twoButtonDialog = new TwoButtonDialog(context);
        twoButtonDialog.showDialog(cancellable, title, message, cancelText, okText, callback);
    }

    public void showPopup(View popupView) {
        // Popups shown this way can be cancelled by the user.
        showPopupView(popupView, true);
    }

    public void showPopupView(View popupView, boolean cancellable) {
        // Any earlier popup is closed so only one view dialog is tracked.
        cancelPopup();
        popupHelper = new ViewDialog(context);
        popupHelper.showView(cancellable, popupView);
    }

    public void showMessage(CharSequence message) {
        // Message dialogs shown this way cannot be cancelled by the user.
        showMessageDialog(false, message);
    }

    public void showMessageDialog(boolean cancellable, CharSequence message) {
        dismissMessageDialog();
        messageDialog = new AlertDialog.Builder(context).create();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout must contain a TextView with id messageText, or setText below throws.
        final View viewAlert = layoutInflater.inflate(LayoutIds.messageDialogLayout, null);
        messageDialog.setView(viewAlert);
        messageDialog.setCancelable(cancellable);
        TextView textView = (TextView) viewAlert.findViewById(ViewIds.messageText);
        textView.setText(message);
        try {
            // An exception from show is swallowed, leaving the dialog created but not shown.
            messageDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loading state: progress bar and primaryText with the message are shown, and the empty view
     * and secondaryText are hidden.
     */
    public void showLoading(String message) {
        try {
            viewSwitcher.setDisplayedChild(0);
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            primaryText.setText(message);
            primaryText.setVisibility(View.VISIBLE);
            secondaryText.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void showContent() {
        try {
            // Only the switcher moves; the status panel keeps its visibilities for the next switch
            // back to child 0.
            viewSwitcher.setDisplayedChild(1);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows only secondaryText with the message, with no progress bar and no tappable empty view,
     * so a tap does not retry.
     */
    public void showSecondaryText(String message) {
        try {
            viewSwitcher.setDisplayedChild(0);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            primaryText.setVisibility(View.GONE);
            secondaryText.setVisibility(View.VISIBLE);
            secondaryText.setText(message);
        } catch (Exception ignored) {
        }
    }

    public void showConfirmDialog(boolean cancellable, CharSequence dialogTitle, CharSequence dialogMessage, final ActionCallback callback) {
        // An earlier confirm dialog is closed first, so only one is tracked.
        dismissConfirmDialog();
        confirmDialog = new AlertDialog.Builder(context).create();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View viewAlert = layoutInflater.inflate(LayoutIds.confirmDialogLayout, null);
        confirmDialog.setView(viewAlert);
        confirmDialog.setCancelable(cancellable);
        // The title goes into the messageText view and the message into confirmSecondaryText.
        TextView titleText = (TextView) viewAlert.findViewById(ViewIds.messageText);
        TextView messageText = (TextView) viewAlert.findViewById(ViewIds.confirmSecondaryText);
        titleText.setText(dialogTitle);
        messageText.setText(dialogMessage);
        View confirm = viewAlert.findViewById(ViewIds.confirmButton);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the optional callback runs, so the callback may
                // open a new confirm dialog without it being closed at once.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                    if (callback != null) {
                        callback.onAction();
                    }
                }
            }
        });
        try {
            confirmDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only code -1 replaces the message. With no active network it becomes the no-Internet text,
     * otherwise the server text; for example, code -1 while Wi-Fi is up gives the server text. Any
     * other code shows the caller's message unchanged.
     */
    public void showNetworkError(int code, String message) {
        boolean connected = true;
        if (code == -1) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            connected = activeNetworkInfo != null;
            message = (connected ? "Not able to connect to Server. \nPlease try again after a while"
                    : "No Internet connection!");
        }
        showErrorState(message);
    }

    /**
     * Error state: the empty view is shown with primaryText, and a tap on the empty view calls
     * onRetry. The listener is reset on each call.
     */
    public void showErrorState(String message) {
        try {
            viewSwitcher.setDisplayedChild(0);
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            primaryText.setText(message);
            primaryText.setVisibility(View.VISIBLE);
            secondaryText.setVisibility(View.GONE);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void showSnackbar(View containerView, String message, String actionText, final ActionCallback callback) {
        // A null container falls back to rootView. If that is also null, a long Toast is shown
        // instead.
        if (containerView == null) {
            containerView = rootView;
        }
        if (containerView != null) {
            Snackbar snackbar = Snackbar.make(containerView, message, Snackbar.LENGTH_LONG);
            // The action button is added only when both a callback and action text are given.
            if (callback != null && actionText != null) {
                snackbar.setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onAction();
                    }
                });
            }
            snackbar.show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public void showSnackbarFrom(View containerView, String message, String actionText, final ActionCallback callback) {
        showSnackbar(containerView, message, actionText, callback);
    }

    public void showSnackbarInContainer(String message) {
        // If the layout has no snackbarContainer, findViewById yields null and the snackbar
        // attaches to rootView.
        showSnackbar(rootView.findViewById(ViewIds.snackbarContainer), message, null, null);
    }

    public void showSnackbarWithAction(String message, String actionText, final ActionCallback callback) {
        showSnackbar(rootView, message, actionText, callback);
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 911 is the request code handled here. RESULT_OK reports (true, 200, ...) and any other
        // result code reports (false, 500, ...). Other request codes only reach super.
        if (requestCode == 911) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("vCommonLogs", "LOCATION_SETTINGS : ENALED BY USER");
                    if (locationListener != null) {
                        locationListener.onResult(true, 200, "Location settings enabled by user");
                    }
                } else {
                    Log.d("vCommonLogs", "LOCATION_SETTINGS : CANCELLED BY USER");
                    if (locationListener != null) {
                        locationListener.onResult(false, 500, "Location settings cancelled by user");
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
