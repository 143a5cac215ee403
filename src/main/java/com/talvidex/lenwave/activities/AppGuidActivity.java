/*
 * Shows three guide fragments in a ViewPager, which are swiped through in the order they are
 * added. ViewPagerAdapter serves pages straight from the list it is given, so both page count and
 * order follow that list.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.fragments.GuidFragment1;
import com.talvidex.lenwave.fragments.GuidFragment2;
import com.talvidex.lenwave.fragments.GuidFragment3;

import java.util.ArrayList;
import java.util.List;

public class AppGuidActivity extends BaseActivity {

	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);
		setupGuidePages();
	}

	private void setupGuidePages() {

		viewPager = (ViewPager) findView(R.id.viewPager);
		fragments.add(new GuidFragment1());
		fragments.add(new GuidFragment2());
		fragments.add(new GuidFragment3());
		// The support fragment manager matches the support Fragment type that the pages use.
		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	public class ViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The constructor replaces this empty list with the activity's own list, so both refer to
		 * the same object.
		 */
		private List<Fragment> fragments = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a position only when the manager does not already hold
			// that page's fragment.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}
}
