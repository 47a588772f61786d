/*
 * Pager adapter that shows the given fragments as pages by adding and removing them in one
 * FragmentTransaction. instantiateItem and destroyItem start the transaction on first need and
 * queue their changes. finishUpdate then commits the transaction and runs it at once.
 * setPrimaryItem tracks the current page, turning on its menu and user-visible hint and turning
 * off those of the previous page.
 */
package com.talrotia.library.android.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPageAdapter extends PagerAdapter {
		/**
		 * The constructor replaces this with the caller's list, so the adapter and its caller
		 * share one list.
		 */
		private List<Fragment> fragments = new ArrayList();
		private FragmentTransaction transaction = null;
		private Fragment primaryFragment = null;
		private final FragmentManager fragmentManager;
		private Fragment parentFragment;

	@Keep
	public MyFragmentPageAdapter(Fragment parentFragment,FragmentManager fm,
				List<Fragment> fragments) {
			this.fragmentManager = fm;
			this.fragments = fragments;
			this.parentFragment=parentFragment;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment)object;
			// The transaction is shared with instantiateItem and cleared in finishUpdate, so the
			// adds and removals from one pager update are committed together.
			if(transaction == null) {
				transaction = this.fragmentManager.beginTransaction();
			}
			this.transaction.remove(fragment);
		}

		public void finishUpdate(ViewGroup container) {
			if(transaction != null) {
				// If the parent fragment has no activity, it is given the current one before the
				// commit runs.
				if(parentFragment.getActivity()==null) {
					AppHelper.setFragmentActivity(parentFragment, AppHelper.currentActivity);
				}
				try {
					// commitAllowingStateLoss avoids the exception a plain commit throws after
					// state is saved. Running pending transactions at once gives the added
					// fragments views before isViewFromObject compares them.
					transaction.commitAllowingStateLoss();
					transaction = null;
					fragmentManager.executePendingTransactions();
				} catch (Exception e) {
					e.printStackTrace();
					ModuleManager.changeMainMenu(40);
				}
			}
		}

		public int getCount() {
			return this.fragments.size();
		}

		public Fragment getItem(int position) {
			return (Fragment)this.fragments.get(position);
		}

		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged destroys and re-adds
			// all pages.
			return -2;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			if(this.transaction == null) {
				this.transaction = this.fragmentManager.beginTransaction();
			}

			Fragment fragment = this.getItem(position);
			while(this.fragments.size() <= position) {
				this.fragments.add(null);
			}

			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
			this.fragments.set(position, fragment);
			this.transaction.add(container.getId(), fragment);
			return fragment;
		}

		public boolean isViewFromObject(View view, Object object) {
			return ((Fragment)object).getView() == view;
		}

		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment)object;
			if(fragment != this.primaryFragment) {
				if(this.primaryFragment != null) {
					this.primaryFragment.setMenuVisibility(false);
					this.primaryFragment.setUserVisibleHint(false);
				}

				if(fragment != null) {
					fragment.setMenuVisibility(true);
					fragment.setUserVisibleHint(true);
				}

				this.primaryFragment = fragment;
			}

		}
	}
