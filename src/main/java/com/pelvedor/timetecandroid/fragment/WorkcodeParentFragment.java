/*
 * Runs a step-by-step drill-down of work codes as pages in a ViewPager, one
 * WorkcodeChildrenFragment per step. showStep drops every page after the current one, appends a
 * new step carrying its id and moves forward one page. goBack moves one page back and hides the
 * activity's back button on reaching the first page. initViews must run before showStep or goBack,
 * since both use the pager and adapter it creates.
 */
package com.pelvedor.timetecandroid.fragment;

import androidx.fragment.app.FragmentStatePagerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelvedor.timetecandroid.R;
import com.pelvedor.timetecandroid.WorkcodeActivity;
import com.pelvedor.timetecandroid.object.FixedDurationScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class WorkcodeParentFragment extends Fragment {
	private WorkcodeActivity activity;
	private ViewPager pager;
	private WorkcodeAdapter adapter;
	private Context context;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_workcode_parent, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		context = this.getActivity().getApplicationContext();
		context.getSharedPreferences("MobileTimeTec", Context.MODE_PRIVATE);
		context.getSharedPreferences("MobileTimetec_Language", Context.MODE_PRIVATE);
		this.activity = (WorkcodeActivity) this.getActivity();

		pager = (ViewPager) view.findViewById(R.id.workcode_pager);
		// Through reflection, the ViewPager field named "j" is replaced with a
		// FixedDurationScroller using an accelerating interpolator. If the field is missing or
		// cannot be set, the exception is swallowed and the pager is left unchanged.
		try {
			Field mScroller;
			Interpolator sInterpolator = new AccelerateInterpolator();
			mScroller = ViewPager.class.getDeclaredField("j");
			mScroller.setAccessible(true);
			FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext(), sInterpolator);
			mScroller.set(pager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {}

		adapter = new WorkcodeAdapter(getFragmentManager(), context, pager);
		pager.setAdapter(adapter);
	}

	public void showStep(String step) {
		// With four pages and page 1 current, pages 3 and 2 are removed, leaving [0, 1]. The new
		// step then becomes page 2.
		adapter.removeFragmentsAfter(pager.getCurrentItem());
		adapter.notifyDataSetChanged();
		// Step "0" does not show the back button.
		if(!step.equalsIgnoreCase("0"))
			activity.backButton.setVisibility(View.VISIBLE);
		
		Bundle args = new Bundle();
		args.putString("id", step);
		Fragment childFragment = new WorkcodeChildrenFragment();
		childFragment.setArguments(args);
		adapter.addFragment(childFragment);
		adapter.notifyDataSetChanged();
		// Moves to the page just appended, which sits right after the current one once the later
		// pages are removed.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}

	public void goBack() {
		// Stepping from page 1 to page 0 hides the back button as well.
		if (pager.getCurrentItem() - 1 == 0) {
			activity.backButton.setVisibility(View.GONE);
			pager.setCurrentItem(0);
		} else {
			pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	}

	public static class WorkcodeAdapter extends FragmentStatePagerAdapter {
		private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public WorkcodeAdapter(FragmentManager fm, Context context, ViewPager pager) {
			super(fm);
		}

		public void removeFragmentsAfter(int position) {
			// Counts down from the size to position + 1 and removes index i - 1. The check skips
			// the page at position itself, so every page after it is removed.
			for (int i = this.fragments.size(); i > position; i--) {
				if (i - 1 != position) {
					this.fragments.remove(i - 1);
				}
			}
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so removed
			// fragments do not stay in the pager.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		public void addFragment(Fragment fragment) {
			this.fragments.add(fragment);
		}
	}
}
