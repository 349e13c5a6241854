/*
 * Hosts two pages in a locked HackyViewPager: a BasicInfoFragment at index 0 and an
 * EditProfileFragment at index 1. Each page is given this fragment so it can call togglePage to
 * switch between them. The pages array feeds the adapter and also the avatar, logo and refresh
 * methods that forward to the pages. onResume registers the current page with HomeActivity as a
 * DataListener and onPause unregisters it, so this path keeps at most one page registered.
 */
package com.mivara.homemerchant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.activity.HomeActivity.DataListener;
import com.mivara.homemerchant.base.BaseFragment;
import com.mivara.homemerchant.widget.HackyViewPager;

import java.io.Serializable;

public class ProfileTabsFragment extends BaseFragment
		implements OnPageChangeListener, Serializable {
	// create pager
	private ProfilePagerAdapter pagerAdapter;
	// create view
	private View rootView;
	// view pager
	private HackyViewPager pager;
	// tag
	public String tag = this.getClass().getSimpleName();
	/**
	 * Built once in setupViewPager and null until onCreateView has run, so the forwarding methods
	 * need the view to exist first.
	 */
	private BaseFragment[] pages;
	// page registered with the activity in onResume
	private DataListener registeredListener;

	private void setupViewPager() {
		pages = new BaseFragment[] {
				BasicInfoFragment.newInstance(this), EditProfileFragment
						.newInstance(this) };

		pager = (HackyViewPager) rootView.findViewById(R.id.viewpager);
		pagerAdapter = new ProfilePagerAdapter(
				 getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setLocked(true);
	}

	/**
	 * set avatar
	 * 
	 * @param binary
	 */
	public void setAvatar(byte[] binary) {
		// Only index 0 is checked because both pages are created together; the bytes are forwarded
		// to both.
		if (pages[0] != null){
			((BasicInfoFragment) pages[0]).setAvatarImage(binary);
			((EditProfileFragment) pages[1]).setLogoBitmap(binary);
		}
	}

	public void selectFirstPage() {
		pager.setCurrentItem(0);
	}

	public void togglePage() {
		// With two pages this switches between them: 0 goes to 1 and any other index goes to 0,
		// with a smooth scroll.
		if (pager.getCurrentItem() == 0) {
			pager.setCurrentItem(1, true);
		} else {
			pager.setCurrentItem(0, true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			// inflate view group
			rootView = inflater.inflate(R.layout.main_fragment, null);
			setupViewPager();
		} else {
			// remove from parent
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		// The page registered in onResume is unregistered.
		super.onPause();
		// stop listening on other fragment state changed
		if (registeredListener != null) {
			((HomeActivity) getActivity()).removeListener(registeredListener);
			registeredListener = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run before onCreateView has built the pager; without the view there are no pages to
		// register.
		if (rootView == null)
			return;
		// Registers whichever page is showing; for example, with the edit page current,
		// EditProfileFragment receives the activity's data events. The cast requires every page to
		// implement DataListener.
		registeredListener = (DataListener) pages[currentPage()];
		((HomeActivity) getActivity()).addListener(
				registeredListener);
		((BasicInfoFragment) pages[0]).refreshNotifyState();

	}


	/**
	 * create the pager adapter object
	 */
	class ProfilePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		public ProfilePagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public BaseFragment getItem(int pos) {
			return pages[pos];
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	public int currentPage() {
		return pager.getCurrentItem();
	}

	public void refreshFirstPage() {
		if (pages[0] != null) {
			((BasicInfoFragment) pages[0]).refreshNotifyState();
		}

	}

	public void setLogoUrl(String fullUrl) {
		// The URL goes only to the page that is currently shown; with neither index current,
		// nothing happens.
		if (pages[0] != null && pager.getCurrentItem() == 0) {
			((BasicInfoFragment) pages[0]).setLogo(fullUrl);
		} else if (pages[1] != null && pager.getCurrentItem() == 1) {
			((EditProfileFragment) pages[1]).setLogo(fullUrl);
		}
	}

}
