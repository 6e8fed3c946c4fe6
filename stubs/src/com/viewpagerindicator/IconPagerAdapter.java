/*
 * Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator), in the modified form
 * the app implements: besides the icon resource it can give a ready Drawable (with its bounds set)
 * for a tab.
 */
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {

    int getIconResId(int index);

    Drawable getIconDrawable(int index);
}
