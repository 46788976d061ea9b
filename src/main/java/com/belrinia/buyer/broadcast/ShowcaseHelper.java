package com.belrinia.buyer.broadcast;

import android.app.Activity;
import android.view.View;

import com.belrinia.buyer.R;

import h.a.a.a.f_2;
import h.a.a.a.g_2;
import h.a.a.a.k;

/**
 * Highlights a view with a hint and a dismiss label, using the app's showcase colour resources.
 */
public class ShowcaseHelper {

    Activity activity;
    k showcaseConfig;
    f_2 showcaseView;

    String dismissLabel = "GOT IT";

    /**
     * The config and view built here serve showHint only. showWithColors builds its own.
     */
    public ShowcaseHelper(Activity activity, String showcaseID){
        this.activity = activity;

        showcaseConfig = new k();
        showcaseConfig.g(100L);
        showcaseConfig.i(activity.getResources().getColor(R.color.showcase_mask_color));
        showcaseConfig.f(activity.getResources().getColor(R.color.showcase_hint_message_color));
        showcaseConfig.h(activity.getResources().getColor(R.color.showcase_action_message_color));

        showcaseView = new f_2(activity, showcaseID);
        showcaseView.c(showcaseConfig);
    }

    /**
     * Always uses the fixed "GOT IT" label.
     */
    public void showHint(View view, String hint){
        showcaseView.b(view, hint, dismissLabel);
    }

    /**
     * Builds a separate one-off showcase. The showcaseID view from the constructor is not used.
     */
    public void showWithColors(View view, int maskColor, String hint, int textColor, String instructions, int instructionsColor, String dismissLabel){
        new g_2.d_2(activity )
                .h( view )
                .g( maskColor )
                .c( textColor)
                .f( instructionsColor )
                .b(hint)
                .e(instructions)
                .d(100 )
                .j( dismissLabel )
                .i();
    }

    /**
     * Uses the same three colour resources as the constructor's config.
     */
    public void showDefault(View view, String hint, String instructions, String dismissLabel){
        showWithColors(view, activity.getResources().getColor(R.color.showcase_mask_color), hint, activity.getResources().getColor(R.color.showcase_hint_message_color), instructions, activity.getResources().getColor(R.color.showcase_action_message_color), dismissLabel);
    }

}
