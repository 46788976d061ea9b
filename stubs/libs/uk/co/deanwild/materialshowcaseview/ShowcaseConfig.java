/*
 * STAND-IN for MaterialShowcaseView's ShowcaseConfig
 * (uk.co.deanwild.materialshowcaseview.ShowcaseConfig), which no registry here serves. Not the
 * vendor's code: the delay and colours a MaterialShowcaseSequence gives each of its showcases.
 */
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

public class ShowcaseConfig {

    long delay = 0;
    int maskColor = Color.parseColor("#DD000000");
    int contentTextColor = Color.WHITE;
    int dismissTextColor = Color.WHITE;

    /**
     * Unlike the library, which offers getters such as getDelay, this stub has only setters.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
    }

    public void setDismissTextColor(int dismissTextColor) {
        this.dismissTextColor = dismissTextColor;
    }
}
