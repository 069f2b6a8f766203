/*
 * Holds the look of one swipe menu button, which SwipeMenuLayout turns into an ImageView exactly
 * getWidth() pixels wide. The width starts at 0, so an item without setWidth adds nothing to the
 * menu's total width; setIcon looks the drawable resource up through the stored context.
 */
package com.elsavio.Activities.Swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/** One swipe menu button: a width in pixels, an optional icon and an optional background. */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mIcon;
    private Drawable mBackground;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setIcon(int resId) {
        mIcon = ContextCompat.getDrawable(mContext, resId);
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    Drawable getIcon() {
        return mIcon;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }
}
