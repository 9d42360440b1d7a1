/*
 * Declares an indicator that is bound to a ViewPager, optionally at a starting page, and that
 * receives the pager's page-change events itself.
 */
package com.quavora.android.teacher.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	void setViewPager(ViewPager view);
	
	void setViewPager(ViewPager view, int initialPosition);
	
	void notifyDataSetChanged();
	
	void setCurrentItem(int item);
	
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	
}
