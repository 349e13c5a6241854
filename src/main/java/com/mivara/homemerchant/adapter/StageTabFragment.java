/*
 * Supplies the stage tabs for a pager in one of two modes: departure, with five stages, or
 * destination, with four. Until setStage runs, type is -1 and getCount returns 0, so no pages
 * exist. setStage sets the mode and current stage, locks the pager position, notifies the change
 * and reattaches the tab strip. Tabs at or below the current stage show the selected icons, and
 * the rest show the normal ones.
 */
package com.mivara.homemerchant.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.fragment.CaseLiveFragment;
import com.mivara.homemerchant.widget.HackyViewPager;
import com.mivara.homemerchant.widget.PagerSlidingTabStripIcon;

/**
 * ViewPager tab page adapter
 */
public class StageTabFragment extends androidx.fragment.app.FragmentStatePagerAdapter implements PagerSlidingTabStripIcon.IconTabProvider{

    public static final int TYPE_DEPARTURE = 0;
    public static final int TYPE_DESTINATION = 1;

    private boolean initialized = false;
    /**
     * At -1, no tab icon is shown as selected.
     */
    private int currentStage = -1;
    private int type = -1;


    private final HackyViewPager viewPager;
    private final PagerSlidingTabStripIcon tabStrip;

    private final int tabStyle = R.style.TextTab;


    private final int[] iconsDepartureNormal = {R.drawable.state_1_nor, R.drawable.state_2_c_nor, R.drawable.state_3_c_nor, R.drawable.state_4_c_nor, R.drawable.state_5_c_nor};
    private final int[] iconsDepartureSelected = {R.drawable.state_1, R.drawable.state_2_c, R.drawable.state_3_c, R.drawable.state_4_c, R.drawable.state_5_c};

    private final int[] iconsDestinationNormal = {R.drawable.state_1_nor, R.drawable.state_2_d_nor, R.drawable.state_3_d_nor, R.drawable.state_4_d_nor};
    private final int[] iconsDestinationSelected = {R.drawable.state_1, R.drawable.state_2_d, R.drawable.state_3_d, R.drawable.state_4_d};


    private final int[] titlesDeparture = {R.string.stage_name_dep_1, R.string.stage_name_dep_2, R.string.stage_name_dep_3, R.string.stage_name_dep_4, R.string.stage_name_dep_5};
    private final int[] titlesDestination = {R.string.stage_name_des_1,R.string.stage_name_des_2,R.string.stage_name_des_3,R.string.stage_name_des_4};


    /**
     * Construct tab page
     */
    public StageTabFragment(FragmentManager fm, HackyViewPager viewPager, PagerSlidingTabStripIcon tabStrip) {
        super(fm);

        this.viewPager = viewPager;
        this.tabStrip = tabStrip;
    }

    @Override
    public int getPageTitleResId(int position) {
        // Any type other than TYPE_DESTINATION reads the departure titles. position must be within
        // the chosen array.
        return type != TYPE_DESTINATION ? titlesDeparture[position] : titlesDestination[position];
    }

    @Override
    public int getPageIconResId(int position) {
        if (type != TYPE_DESTINATION) {
            // For example, with currentStage 3, positions 0, 1 and 2 get selected icons, and 3 and
            // 4 get normal ones.
            return position <= currentStage - 1 ? iconsDepartureSelected[position] : iconsDepartureNormal[position];
        }

        return position <= currentStage - 1 ? iconsDestinationSelected[position] : iconsDestinationNormal[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is a new CaseLiveFragment whose argument is its zero-based position as a
        // string.
        return CaseLiveFragment.newInstance(String.valueOf(position));
    }

    @Override
    public int getCount() {
        // Gives 5 for departure, 4 for destination and 0 for any other type.
        return type == TYPE_DEPARTURE ? titlesDeparture.length : type == TYPE_DESTINATION ? titlesDestination.length : 0;
    }

    /**
     * Becomes true only once setStage has run.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setStage(int type, int stage) {
        if (stage < 0) {
            // Stages are 1-based here: stage 3 locks position 2, any negative stage locks 0, and
            // stage 0 locks -1.
            viewPager.setLockedPosition(0);
        } else {
            viewPager.setLockedPosition(stage - 1);
        }

        this.type = type;
        this.currentStage = stage;
        this.initialized = true;
        // The fields are set before notifying, so any page, title and icon requested after this
        // reflects the new mode and stage.
        this.notifyDataSetChanged();

        // This runs last, so the strip is attached once the new type and stage are in place.
        tabStrip.setViewPager(viewPager);
    }

    @Override
    public int getTitleStyle(int index) {
        return  tabStyle;
    }

    @Override
    public int getTabBackgroundResId(int index) {
        return R.drawable.circle_bg_white;
    }

    @Override
    public int getDividerColor() {
        return -1;
    }

    @Override
    public int getSelectedTitleStyle(int index) {
        return  tabStyle;
    }
}
