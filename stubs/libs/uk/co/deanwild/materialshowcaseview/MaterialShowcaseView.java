/*
 * STAND-IN for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview.MaterialShowcaseView and
 * its Builder), which no registry here serves. Not the vendor's code: a small overlay added over
 * the activity's window after the delay. It darkens the screen in the mask colour except for a
 * circle around the target view, and shows the title, the content text and the dismiss label
 * beside the target (below it when the target is in the upper half, else above). Tapping the
 * dismiss label removes the overlay.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    View target;
    long delay = 0;
    Runnable onDismissed;

    final Rect targetRect = new Rect();
    final Path maskPath = new Path();
    final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final int gap;

    final LinearLayout textHolder;
    final TextView titleView;
    final TextView contentView;
    final TextView dismissView;

    MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);     // the mask takes the touches meant for the screen below
        gap = dp(16);

        // This black default mask differs from the library's own default mask colour.
        maskPaint.setColor(Color.parseColor("#DD000000"));
        maskPaint.setStyle(Paint.Style.FILL);

        textHolder = new LinearLayout(context);
        textHolder.setOrientation(LinearLayout.VERTICAL);
        textHolder.setPadding(gap * 2, 0, gap * 2, 0);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissView = new TextView(context);
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, gap, 0, gap);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        setTextColours(Color.WHITE, Color.WHITE);

        textHolder.addView(titleView);
        textHolder.addView(contentView);
        textHolder.addView(dismissView);
        addView(textHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void setTarget(View target) {
        this.target = target;
    }

    void setMaskColour(int maskColour) {
        maskPaint.setColor(maskColour);
    }

    void setTextColours(int contentTextColor, int dismissTextColor) {
        titleView.setTextColor(contentTextColor);
        contentView.setTextColor(contentTextColor);
        dismissView.setTextColor(dismissTextColor);
    }

    void setTexts(CharSequence title, CharSequence content, CharSequence dismissText) {
        setText(titleView, title);
        setText(contentView, content);
        setText(dismissView, dismissText);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    void show(final Activity activity) {
        // The overlay appears without the fade-in animation the library plays by default.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || getParent() != null) {
                    return;
                }
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.addView(MaterialShowcaseView.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    /**
     * The overlay is removed at once, with no fade-out as in the library, and onDismissed runs
     * right after.
     */
    void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onDismissed != null) {
            onDismissed.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        targetRect.setEmpty();
        if (target != null && target.isShown()) {
            int[] ownPosition = new int[2];
            int[] targetPosition = new int[2];
            getLocationInWindow(ownPosition);
            target.getLocationInWindow(targetPosition);
            int x = targetPosition[0] - ownPosition[0];
            int y = targetPosition[1] - ownPosition[1];
            targetRect.set(x, y, x + target.getWidth(), y + target.getHeight());
        }

        float textTop;
        if (targetRect.isEmpty()) {
            textTop = (getHeight() - textHolder.getHeight()) / 2f;
        } else if (targetRect.centerY() < getHeight() / 2) {
            textTop = targetRect.centerY() + radius() + gap;
        } else {
            textTop = targetRect.centerY() - radius() - gap - textHolder.getHeight();
        }
        textHolder.setTranslationY(Math.max(0, textTop));
        invalidate();
    }

    private float radius() {
        return Math.max(targetRect.width(), targetRect.height()) / 2f + gap / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!targetRect.isEmpty()) {
            maskPath.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), radius(), Path.Direction.CW);
        }
        canvas.drawPath(maskPath, maskPaint);
        super.onDraw(canvas);
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }


    public static class Builder {

        final Activity activity;
        final MaterialShowcaseView showcaseView;
        CharSequence title, content, dismissText;
        int contentTextColor = Color.WHITE;
        int dismissTextColor = Color.WHITE;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.setTarget(target);
            return this;
        }

        public Builder setMaskColour(int maskColour) {
            showcaseView.setMaskColour(maskColour);
            return this;
        }

        /**
         * The colour of the title and the content text.
         */
        public Builder setContentTextColor(int textColour) {
            this.contentTextColor = textColour;
            return this;
        }

        public Builder setDismissTextColor(int textColour) {
            this.dismissTextColor = textColour;
            return this;
        }

        public Builder setTitleText(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder setDelay(int delayMillis) {
            showcaseView.delay = delayMillis;
            return this;
        }

        public Builder setDismissText(CharSequence dismissText) {
            this.dismissText = dismissText;
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.setTextColours(contentTextColor, dismissTextColor);
            showcaseView.setTexts(title, content, dismissText);
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
