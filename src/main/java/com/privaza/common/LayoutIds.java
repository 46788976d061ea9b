/*
 * Re-exports the app's layout resource ids as constants, so the common package reaches its layouts
 * through one class. Some constants keep the resource name and others use a camel-case form of it,
 * for example collageImageItem for collage_image_item.
 */
package com.privaza.common;

import com.belrinia.buyer.R;

/**
 * Layouts of the common module's dialogs, list items and fragment.
 */
public class LayoutIds {
    /**
     * Renaming a layout file changes its R name, and the matching line here must change with it or
     * this class stops compiling.
     */
    public static final int app_list_item = R.layout.app_list_item;
    public static final int collageImageItem = R.layout.collage_image_item;
    public static final int confirmDialogLayout = R.layout.confirm_dialog_layout;
    public static final int date_picker_dialog = R.layout.date_picker_dialog;
    public static final int fragmentLayout = R.layout.fragment_layout;
    public static final int info_dialog = R.layout.info_dialog;
    public static final int input_dialog = R.layout.input_dialog;
    public static final int list_dialog = R.layout.list_dialog;
    public static final int loading_dialog = R.layout.loading_dialog;
    public static final int messageDialogLayout = R.layout.message_dialog_layout;
    public static final int place_list_item = R.layout.place_list_item;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int text_list_item = R.layout.text_list_item;
    public static final int two_button_dialog = R.layout.two_button_dialog;
}
