/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page is added to the container when
 * the pager creates it and removed when the pager destroys it, and the view itself serves as the
 * page's key.
 */
package com.alroria.facedemo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** ViewPager 的适配器: 每页是列表中的一个 View */
public class FacePagerAdapter extends PagerAdapter {
	private final List<View> views;

	public FacePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check holds because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before it can be added
		// again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
