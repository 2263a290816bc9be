// Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, jfeinstein10), not the real library:
// a plain FrameLayout that puts the activity's content under a menu panel which toggle() shows and
// hides at once, without sliding or swiping.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu panel opens from the right edge. */
    public static final int RIGHT = 1;

    /** Swiping over the content never opens the menu. */
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity takes the children of the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout content;
    private final LinearLayout panel;
    private final View shadow;
    private final FrameLayout menuFrame;

    public SlidingMenu(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The panel stays in the hierarchy while hidden, so the menu layout's views can be found
        // (and a fragment put in them) before the first toggle.
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        shadow = new View(context);
        panel.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        menuFrame = new FrameLayout(context);
        panel.addView(menuFrame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    /**
     * The panel is always on the right edge (RIGHT), its shadow on the edge next to the content.
     */
    public void setMode(int mode) {
    }

    /**
     * The stand-in has no swipe gestures, so it always behaves as TOUCHMODE_NONE: only toggle()
     * opens the menu.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    /**
     * The shadow is drawn along the panel's inner edge, as wide as the drawable's intrinsic width
     * (none when the drawable has no size).
     */
    public void setShadowDrawable(Drawable drawable) {
        shadow.setBackground(drawable);
        shadow.getLayoutParams().width = drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0;
        shadow.requestLayout();
    }

    public void setShadowDrawable(int resId) {
        setShadowDrawable(getContext().getDrawable(resId));
    }

    /**
     * The width of content left visible beside the open menu.
     */
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) panel.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(resId);
        panel.requestLayout();
    }

    /**
     * The fade darkens the menu only part-way through a slide; toggle() shows the menu at once,
     * so there is nothing to fade.
     */
    public void setFadeDegree(float fadeDegree) {
    }

    /**
     * Moves the children of the activity's content view into this layout, under the menu panel,
     * and puts this layout in their place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            content.addView(child);
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the menu layout into the panel, replacing any earlier one.
     */
    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, true);
    }

    /**
     * Shows the menu when hidden, hides it when shown.
     */
    public void toggle() {
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
