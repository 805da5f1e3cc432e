/*
 * Feeds a ViewPager from an ArrayList of fragments, one page per element in list order.
 * setFragmentItem and addItem change that list and then call notifyDataSetChanged so the pager
 * rereads getCount and getItem.
 */
package com.talvano.hcm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class HBFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	/**
	 * Leaves the list unset, so setFragmentItem must supply one before the pager asks for getCount
	 * or getItem.
	 */
	public HBFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public HBFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		// Keeps the caller's own list object, so the caller's later edits to it show up here after
		// notifyDataSetChanged.
		this.fragmentsList = fragmentsList;
	}

	public void setFragmentItem(ArrayList<Fragment> fragmentsList) {
		this.fragmentsList = fragmentsList;
		notifyDataSetChanged();
	}
	
	public void addItem(int pos, Fragment fragment) {
		// Inserts before the element now at pos and shifts the later pages up by one;
		// ArrayList.add throws when pos is outside 0..size.
		this.fragmentsList.add(pos, fragment);
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		
		if (position > fragmentsList.size()) {
			return null;
		}
		
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

}
