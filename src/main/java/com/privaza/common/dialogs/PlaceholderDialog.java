package com.privaza.common.dialogs;

public class PlaceholderDialog {

    public void fail() {
        // throw null raises a NullPointerException, so every call to fail ends in that exception.
        throw null;
    }

}
