/*
 * Pager adapter with one page per entry of the given JSON array. Each ResultPagerFragment receives
 * the whole array plus its own index.
 */
package com.dorbeDor.farmer_ctrl;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

import org.json.JSONArray;

public class ResultPagerAdapter extends FragmentStatePagerAdapter {

	JSONArray allja;
	
	public ResultPagerAdapter(FragmentManager fm,JSONArray allja) {
		super(fm);
		this.allja = allja;
	}

	@Override
	public Fragment getItem(int position) {
		// A constructed fragment carries the array, and newInstance returns the fragment actually
		// shown.
		return new ResultPagerFragment(allja).newInstance(position);
	}

	@Override
	public int getCount() {
		return allja.length();
	}

}
