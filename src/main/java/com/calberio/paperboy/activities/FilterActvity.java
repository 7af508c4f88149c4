/*
 * Manages filters on two tabbed pages. setupPager builds one FilterListFragment with FILTER_TYPE 0
 * and one with FILTER_TYPE 1, and a page listener records the visible page in currentPage. The
 * add-filter menu item opens a dialog whose radio group is preselected from currentPage. On OK,
 * non-empty text is stored through realm.addFilter with type 0 for radioF or 1 for radioQ.
 */
package com.calberio.paperboy.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.adapter.FilterPageAdapter;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.fragments.FilterListFragment;

import java.util.List;
import java.util.Vector;

public class FilterActvity extends ActionBarNoNavDrawerActivity {

	/**
	 * Page index 0 or 1; it doubles as the index of the radio child checked by default in the
	 * add-filter dialog.
	 */
	private int currentPage;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		this.currentPage = 0;
		initToolbar(getString(R.string.paperboy));
		setupPager();
		initToolbar(getString(R.string.manage_filters));

	}


	private void setupPager() {
		// setup the pager
		List<Fragment> pageFragments = new Vector<Fragment>();

		Bundle arguments = new Bundle();
		// The page index, the FILTER_TYPE argument and the addFilter type line up: 0 is the group
		// page and radioF, and 1 is the hide page and radioQ.
		arguments.putSerializable("FILTER_TYPE", 0);
		arguments.putString("article_title", getString(R.string.group));
		Fragment groupFilterFragment = new FilterListFragment();
		groupFilterFragment.setArguments(arguments);
		pageFragments.add(groupFilterFragment);

		arguments = new Bundle();
		arguments.putSerializable("FILTER_TYPE", 1);
		arguments.putSerializable("article_title", getString(R.string.hide));
		Fragment hideFilterFragment = new FilterListFragment();
		hideFilterFragment.setArguments(arguments);
		pageFragments.add(hideFilterFragment);

		FilterPageAdapter articlePagerAdapter = new FilterPageAdapter(getSupportFragmentManager(), pageFragments);

		ViewPager pager = super.findViewById(R.id.filterPager);
		pager.setAdapter(articlePagerAdapter);
		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);
		// Registered after setupWithViewPager; it keeps currentPage in step with tab taps and
		// swipes.
		pager.addOnPageChangeListener(createPageChangeListener());
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filter_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case R.id.add_filter:
				LayoutInflater adbInflater = LayoutInflater.from(this);
				View dialogView = adbInflater.inflate(R.layout.dialog_add_filter, null);

				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setView(dialogView);

				final TextView input = dialogView.findViewById(R.id.input);
				final RadioGroup filterType = dialogView.findViewById(R.id.radioGroup);

				// set the default
				RadioButton defaultButton = (RadioButton) filterType.getChildAt(this.currentPage);
				defaultButton.setChecked(true);

				adb.setPositiveButton(android.R.string.ok, (dialog, which) -> applyFilter(input, filterType, dialog, which));
				adb.setNegativeButton(getString(android.R.string.cancel), null);
				adb.show();
				final TextView filterHint = dialogView.findViewById(R.id.filterTypeHint);
				// Attached only after the default button is checked, so the hint text changes only
				// when the user picks the other option.
				filterType.setOnCheckedChangeListener((group, checkedId) -> updateFilterHint(filterHint, group, checkedId));
				break;
		}
		return false;
	}

	/**
	 * Empty input saves nothing, and so does a checked id other than radioF or radioQ; the dialog
	 * and which arguments are not read.
	 */
	private void applyFilter(final TextView input, final RadioGroup filterType, final DialogInterface dialog, final int which) {
		String filterText = input.getText().toString();

		if (!TextUtils.isEmpty(filterText)) {
			switch (filterType.getCheckedRadioButtonId()) {
				case R.id.radioF:
					realm.addFilter(filterText, 0);
					break;

				case R.id.radioQ:
					realm.addFilter(filterText, 1);
					break;
			}
		}
	}

	private static void updateFilterHint(final TextView hint, final RadioGroup group, final
	int checkedId) {

		switch (checkedId) {
			case R.id.radioF:
				hint.setText(R.string.filter_hint);
				break;

			case R.id.radioQ:
				hint.setText(R.string.quarantine_hint);
				break;
		}
	}

	private ViewPager.OnPageChangeListener createPageChangeListener() {

		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {

				// Only two pages exist, so any other position leaves currentPage unchanged.
				switch (position) {

					case 0:
						currentPage = 0;
						break;

					case 1:
						currentPage = 1;
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(final int state) {

			}
		};
	}
}
