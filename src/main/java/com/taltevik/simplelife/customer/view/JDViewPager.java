/*
 * A ViewPager whose swiping can be switched off. While isScrollable is false, as it is after
 * construction, both touch handlers return false. The pager then neither intercepts nor consumes
 * touches, so its children and parents receive them.
 */
package com.taltevik.simplelife.customer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JDViewPager extends ViewPager {
	private boolean isScrollable;

	public JDViewPager(Context context) {
		super(context);
	}

	public JDViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (isScrollable) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (isScrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}
}
