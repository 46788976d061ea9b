/*
 * STAND-IN for MaterialShowcaseView's MaterialShowcaseSequence
 * (uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence), which no registry here serves.
 * Not the vendor's code. Items are shown one after another as they are added, each with the
 * config's delay and colours. How many items of a sequence id were dismissed is kept in
 * SharedPreferences, so each item of an id is shown only once, also across launches.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    static final String PREFS_NAME = "material_showcaseview_prefs";

    final Activity activity;
    final String sequenceID;
    ShowcaseConfig config = new ShowcaseConfig();

    final List<MaterialShowcaseView> pending = new ArrayList<>();
    int itemsAdded = 0;
    boolean showing = false;

    public MaterialShowcaseSequence(Activity activity, String sequenceID) {
        this.activity = activity;
        this.sequenceID = sequenceID;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        final int position = itemsAdded++;
        if (position < getDismissedCount()) {
            return this;    // already shown under this id
        }

        MaterialShowcaseView showcaseView = new MaterialShowcaseView(activity);
        showcaseView.setTarget(targetView);
        showcaseView.setMaskColour(config.maskColor);
        showcaseView.setTextColours(config.contentTextColor, config.dismissTextColor);
        showcaseView.setTexts(null, content, dismissText);
        showcaseView.delay = config.delay;
        showcaseView.onDismissed = new Runnable() {
            @Override
            public void run() {
                setDismissedCount(position + 1);
                showNext();
            }
        };
        pending.add(showcaseView);

        // Showing starts as soon as the first item is added; the library waits for start(), which
        // this stub lacks.
        if (!showing) {
            showNext();
        }
        return this;
    }

    void showNext() {
        if (pending.isEmpty() || activity.isFinishing()) {
            showing = false;
            return;
        }
        showing = true;
        pending.remove(0).show(activity);
    }

    int getDismissedCount() {
        if (sequenceID == null) {
            return 0;
        }
        return prefs().getInt("status_" + sequenceID, 0);
    }

    void setDismissedCount(int count) {
        if (sequenceID != null && count > getDismissedCount()) {
            prefs().edit().putInt("status_" + sequenceID, count).apply();
        }
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
