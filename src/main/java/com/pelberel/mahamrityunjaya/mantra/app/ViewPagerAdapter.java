/*
 * Supplies the main screen's four fixed pages to a ViewPager. getItem builds a new fragment for a
 * position only when the FragmentManager holds none for it. instantiateItem returns either a new
 * fragment or one restored after recreation, so home is captured there, giving the activity and
 * the tests one reference to the home page in use. Titles come from PAGE_TITLES through the
 * activity's strings, and that array's length sets the page count.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The main screen's four pages: image switch count, Hindi lyrics, home (index 2) and English
 * lyrics. The home page in use is kept in home, whether the pager made it or found it again.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem and instantiateItem use this index, and it must match the home title's place in
     * PAGE_TITLES.
     */
    static final int HOME_PAGE = 2;
    private static final int[] PAGE_TITLES = {R.string.image_switch_page_title, R.string.hindi_lyrics_page_title,
            R.string.home_page_title, R.string.english_lyrics_page_title};

    /**
     * Package-visible for MainActivity and the tests; null until the pager instantiates position
     * 2.
     */
    Fragment home;
    private final MainActivity mainActivity;

    public ViewPagerAdapter(FragmentManager fragmentManager, MainActivity mainActivity) {
        super(fragmentManager);
        this.mainActivity = mainActivity;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ViewPagerImageSwitchCountFragment();
            case 1:
                return new ViewPagerHindiLyricsFragment();
            case HOME_PAGE:
                return new ViewPagerHomeFragment();
            default:
                // Serves index 3, and any higher index getItem would be asked for.
                return new ViewPagerEnglishLyricsFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (position == HOME_PAGE) {
            home = (Fragment) page;
        }
        return page;
    }

    @Override
    public int getCount() {
        return PAGE_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mainActivity.getString(PAGE_TITLES[position]);
    }
}
