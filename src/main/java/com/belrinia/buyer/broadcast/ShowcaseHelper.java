/*
 * Shows onboarding highlights over views using the MaterialShowcaseView library. A highlight is
 * either a step of a sequence keyed by an ID or a one-off view with custom colours. The
 * constructor builds the shared config and sequence that showHint appends to. showDefault fills in
 * the app's colour resources and delegates to showWithColors.
 */
package com.belrinia.buyer.broadcast;

import android.app.Activity;
import android.view.View;

import com.belrinia.buyer.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class ShowcaseHelper {

    Activity activity;
    ShowcaseConfig showcaseConfig;
    MaterialShowcaseSequence showcaseSequence;

    /**
     * Dismiss text for showHint steps only; showWithColors and showDefault take their own label.
     */
    String dismissLabel = "GOT IT";

    /**
     * The config and sequence built here serve showHint only. showWithColors builds its own.
     */
    public ShowcaseHelper(Activity activity, String showcaseID){
        this.activity = activity;

        showcaseConfig = new ShowcaseConfig();
        // Each sequence step waits 100 ms before showing, the same delay showWithColors uses.
        showcaseConfig.setDelay(100L);
        showcaseConfig.setMaskColor(activity.getResources().getColor(R.color.showcase_mask_color));
        showcaseConfig.setContentTextColor(activity.getResources().getColor(R.color.showcase_hint_message_color));
        showcaseConfig.setDismissTextColor(activity.getResources().getColor(R.color.showcase_action_message_color));

        showcaseSequence = new MaterialShowcaseSequence(activity, showcaseID);
        showcaseSequence.setConfig(showcaseConfig);
    }

    public void showHint(View view, String hint){
        // Each call adds one step to the same sequence, in the order of the calls, all with the
        // "GOT IT" label.
        showcaseSequence.addSequenceItem(view, hint, dismissLabel);
    }

    /**
     * Builds a separate one-off showcase. The showcaseID sequence from the constructor is not used.
     */
    public void showWithColors(View view, int maskColor, String hint, int textColor, String instructions, int instructionsColor, String dismissLabel){
        new MaterialShowcaseView.Builder(activity )
                .setTarget( view )
                .setMaskColour( maskColor )
                .setContentTextColor( textColor)
                .setDismissTextColor( instructionsColor )
                .setTitleText(hint)
                .setContentText(instructions)
                .setDelay(100 )
                .setDismissText( dismissLabel )
                .show();
    }

    /**
     * Uses the same three colour resources as the constructor's config, so one-off showcases look
     * like sequence steps.
     */
    public void showDefault(View view, String hint, String instructions, String dismissLabel){
        showWithColors(view, activity.getResources().getColor(R.color.showcase_mask_color), hint, activity.getResources().getColor(R.color.showcase_hint_message_color), instructions, activity.getResources().getColor(R.color.showcase_action_message_color), dismissLabel);
    }

}
