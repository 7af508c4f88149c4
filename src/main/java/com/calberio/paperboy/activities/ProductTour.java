/*
 * Shows the strings of the tour_pages array one per page in a ViewPager. A page-change listener
 * switches the button label to the done text on the last page. The button's click handler moves
 * forward one page, or finishes the activity when the last page is showing.
 */
package com.calberio.paperboy.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.CustomAppCompatActivity;

/**
 * A few pages of what the app does. The last page's button closes the tour, back to Home.
 */
public class ProductTour extends CustomAppCompatActivity {

    private ViewPager pager;
    private Button next;
    private String[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_tour);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pages = getResources().getStringArray(R.array.tour_pages);
        pager = findViewById(R.id.tour_pager);
        next = findViewById(R.id.next);
        // Each page is a single inflated TextView that also serves as the key object, which is why
        // isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // attachToRoot is false because instantiateItem must add the view itself and then
                // return it.
                TextView page = (TextView) getLayoutInflater().inflate(R.layout.product_tour_page, container, false);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // This is the counterpart of addView above; the pager keeps only nearby pages and
                // asks for the rest to be removed.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, with 4 pages, index 3 shows tour_done and indexes 0 to 2 show
                // tour_next.
                next.setText(position == pages.length - 1 ? R.string.tour_done : R.string.tour_next);
            }
        });
        next.setOnClickListener(view -> showNextPage());
    }

    private void showNextPage() {
        // This uses the same last-page test as the label, so the click on the button reading done
        // is the one that closes the tour.
        if (pager.getCurrentItem() == pages.length - 1) {
            finish();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
