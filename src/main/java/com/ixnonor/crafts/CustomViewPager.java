/*
 * A ViewPager subclass that adds no behaviour; its two-argument constructor is the one layout
 * inflation calls when building it from XML.
 */
package com.ixnonor.crafts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The article reader's pager (onboarding_viewpager's "viewpager"). */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
