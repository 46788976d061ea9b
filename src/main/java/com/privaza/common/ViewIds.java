/*
 * Re-exports the app's view id resources as constants so the common package's lookups go through
 * one class. Several names come in both camel-case and underscore forms, such as progressBar and
 * progress_bar, or viewSwitcher and view_switcher. These are separate resource ids, not aliases of
 * one another. A lookup finds a view only under the exact id that its layout declares, so each
 * base class must use the form its layouts were written with.
 */
package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * View ids the common module looks up, in its own layouts and in the layouts of the activities and
 * fragments that extend its base classes.
 */
public class ViewIds {
    public static final int action_button = R.id.action_button;
    public static final int appBarLayout = R.id.appBarLayout;
    public static final int app_container = R.id.app_container;
    public static final int app_icon = R.id.app_icon;
    public static final int app_label = R.id.app_label;
    public static final int cancel_button = R.id.cancel_button;
    public static final int close_button = R.id.close_button;
    public static final int collageImage = R.id.collageImage;
    public static final int confirmButton = R.id.confirmButton;
    public static final int confirmSecondaryText = R.id.confirmSecondaryText;
    /**
     * Not the same id as confirmButton above; a layout using one is not found through the other.
     */
    public static final int confirm_button = R.id.confirm_button;
    public static final int content_refresh = R.id.content_refresh;
    public static final int date_picker = R.id.date_picker;
    public static final int divider = R.id.divider;
    public static final int emptyView = R.id.emptyView;
    public static final int error_message = R.id.error_message;
    public static final int first_button = R.id.first_button;
    public static final int first_text = R.id.first_text;
    public static final int hint = R.id.hint;
    public static final int info_message = R.id.info_message;
    public static final int input_layout = R.id.input_layout;
    public static final int input_message = R.id.input_message;
    public static final int loading_message = R.id.loading_message;
    public static final int messageText = R.id.messageText;
    public static final int ok_button = R.id.ok_button;
    public static final int primaryText = R.id.primaryText;
    public static final int progressBar = R.id.progressBar;
    /**
     * Separate from progressBar; a view declared with one id is not found by a lookup using the
     * other.
     */
    public static final int progress_bar = R.id.progress_bar;
    public static final int pull_refresh = R.id.pull_refresh;
    public static final int recycler_view = R.id.recycler_view;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int reload_view = R.id.reload_view;
    public static final int second_button = R.id.second_button;
    public static final int second_text = R.id.second_text;
    public static final int secondaryText = R.id.secondaryText;
    public static final int snackbarContainer = R.id.snackbarContainer;
    public static final int snackbar_anchor = R.id.snackbar_anchor;
    /**
     * refreshLayout, swipeRefreshLayout, pull_refresh and content_refresh are four distinct ids,
     * so each layout must use the one its owner searches for.
     */
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    /**
     * text and title are generic ids that several layouts may share; findViewById returns the
     * first match in the tree it searches.
     */
    public static final int text = R.id.text;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int vicinity = R.id.vicinity;
    public static final int viewSwitcher = R.id.viewSwitcher;
    public static final int view_switcher = R.id.view_switcher;
}
