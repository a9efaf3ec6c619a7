/*
 * Home screen. It initializes Crashlytics through Fabric, wires a two-page ViewPager whose pages
 * already exist in the layout, and hooks up the more-apps button. Its click handlers launch the
 * options, playlist and info screens, or CollectionMainActivity with a fixed collection order from
 * 1 to 6. The back and forward buttons and the system Back key move the pager one page, and Back
 * leaves the activity only from page 0 or when the layout has no pager.
 */
package br.com.belvizo.superbebe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.belvizo.balboa.activities.ZUMainActivity;
import br.com.belvizo.balboa.models.managers.ZUProductManager;
import br.com.belvizo.balboa.support.ZUFinder;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends ZUMainActivity {
    /**
     * Null when the layout has no pager view. onCreate and onBackPressed check for that, while
     * onClickBack and onClickForward expect it to be set.
     */
    private ViewPager mPager;

    @Override
    public void openPromoModal() {
        if (ZUProductManager.getInstance().shouldShowPromo()) {
            Intent intent = new Intent(this, PromoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    public void onClickOption(View view) {
        Intent i = new Intent(view.getContext(), OptionsActivity.class);
        startActivity(i);
    }

    public void onClickVideos(View view) {
        Intent i = new Intent(view.getContext(), PlaylistActivity.class);
        startActivity(i);
    }

    public void onClickInfo(View view) {
        Intent i = new Intent(view.getContext(), InfoActivity.class);
        startActivity(i);
    }

    /**
     * Collection orders sent by these handlers: colors 1, shapes 2, nature 3, music 4, animals 5,
     * Xmas 6. CollectionMainActivity matches them against ZUCollection.getOrder().
     */
    public void onClickAnimalsCollection(View view) {
        Intent i = new Intent(view.getContext(), CollectionMainActivity.class);
        i.putExtra("collection", 5);
        startActivity(i);
    }


    public void onClickColorsCollection(View view) {
        Intent i = new Intent(view.getContext(), CollectionMainActivity.class);
        i.putExtra("collection", 1);
        startActivity(i);
    }

    public void onClickShapesCollection(View view) {
        Intent i = new Intent(view.getContext(), CollectionMainActivity.class);
        i.putExtra("collection", 2);
        startActivity(i);
    }

    public void onClickMusicCollection(View view) {
        Intent i = new Intent(view.getContext(), CollectionMainActivity.class);
        i.putExtra("collection", 4);
        startActivity(i);
    }

    public void onClickNatureCollection(View view) {
        Intent i = new Intent(view.getContext(), CollectionMainActivity.class);
        i.putExtra("collection", 3);
        startActivity(i);
    }

    public void onClickXmasCollection(View view) {
        Intent i = new Intent(view.getContext(), CollectionMainActivity.class);
        i.putExtra("collection", 6);
        startActivity(i);
    }

    public void onClickBack(View v) {
        // Moves relative to the current page; for example, from page 1 this shows page 0.
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
    }

    public void onClickForward(View v) {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
    }

    /**
     * Page count reported to the pager; instantiateItem maps positions 0 and 1 to page_one and
     * page_two.
     */
    public static final int NUM_PAGES = 2;

    /**
     * Serves pages that are already part of the activity's layout instead of inflating new ones,
     * so the object returned for each page is the page view itself.
     */
    private class MainPageScrollAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view as the key
            // object.
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            int resId = 0;
            switch (position) {



                case 0:
                    resId = R.id.page_one;
                    break;
                case 1:
                    resId = R.id.page_two;
                    break;
            }
            // Looks the page up in the activity's layout; the container argument is not used.
            return findViewById(resId);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before the pager and button wiring.
        Crashlytics crashlyticsKit = new Crashlytics();
        Fabric.with(this, crashlyticsKit);

        mPager = findViewById(R.id.pager);
        // The pager is optional in the layout. Without it no adapter is set, and Back finishes the
        // activity directly.
        if (mPager != null) {
            MainPageScrollAdapter pagerAdapter = new MainPageScrollAdapter();
            mPager.setAdapter(pagerAdapter);
        }

        ImageButton moreAppsButton = ZUFinder.findViewById(this, R.id.hm_more_apps_button);
        // The listener is a field from the base activity; this screen only attaches it.
        moreAppsButton.setOnClickListener(openMoreAppsClickListener);
    }


    @Override
    public void onBackPressed() {
        if (mPager != null) {
            if (mPager.getCurrentItem() == 0) {
                // If the user is currently looking at the first step, allow the system to handle the
                // Back button. This calls finish() on this activity and pops the back stack.
                super.onBackPressed();
            } else {
                // Otherwise, select the previous step.
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        } else {
            super.onBackPressed();
        }
    }
}
