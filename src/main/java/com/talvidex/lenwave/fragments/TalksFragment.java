/*
 * Hosts two tab pages, RecommendMomentFragment and MomentSquareFragment, in a ViewPager whose tabs
 * sit in the toolbar's TabsScaleLayout. A tap switches pages, and a double tap calls
 * onPageSelected on that page's fragment. The refresh hook, the right toolbar button and the
 * action_publish_talk menu item all open the same photo picker, and a successful pick is forwarded
 * to PublishedActivity. initViews must set up the toolbar before the pager, because setupViewPager
 * binds tabsLayout to the pager.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PublishedActivity;
import com.talvidex.lenwave.views.TabsScaleLayout;
import com.talvidex.lenwave.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class TalksFragment extends BaseFragment {
    private TabLayout tabLayout;
    private TabsScaleLayout tabsLayout;
    private ViewPager viewPager;
    /**
     * Its order fixes tab positions, and both tap callbacks use the tab position as an index into
     * it.
     */
    private List<AbstractFragment> fragments = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;

    @Override
    protected void initViews(View rootView) {
        // setupToolbar has to run before setupViewPager, which would otherwise bind a null
        // tabsLayout.
        setupToolbar(rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.mViewPager);
        setupViewPager();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_talk;
    }

    @Override
    protected void refreshData() {

    }

    private void setupToolbar(View rootView) {
        setToolbarView(rootView.findViewById(R.id.bar));
        getToolbarHelper().hideLeftButton();
        getToolbarHelper().hideRightButton();
        getToolbarHelper().hideBottomLine();
        getToolbarHelper().setRightIcon(R.mipmap.ico_white_camera);
        tabLayout = (TabLayout)getToolbarHelper().findView(R.id.tab);
        tabsLayout = (TabsScaleLayout)getToolbarHelper().findView(R.id.tabs);
        tabsLayout.setOnTapLinstenner(new TabsScaleLayout.OnTabTapListener() {
            @Override
            public void onTabDoubleTap(int position) {
                fragments.get(position).onPageSelected();
            }

            @Override
            public void onTabClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });
    }

    private void setupViewPager() {
        // Cleared first so a repeated setup does not keep stale pages ahead of the new ones.
        fragments.clear();
        fragments.addAll(createFragments());
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getResources(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabsLayout.setViewPager(viewPager);
    }

    private List<AbstractFragment> createFragments() {
        List<AbstractFragment> tabFragments = new ArrayList<>();
        Collections.addAll(tabFragments, RecommendMomentFragment.newInstance(getActivity()),
                MomentSquareFragment.newInstance(getActivity()));
        return tabFragments;
    }

    @Override
    public void refresh() {
        // Refresh reloads nothing here; it opens the picker, just as the right button and the
        // publish menu item do.
        openPhotoPicker();
    }

    @Override
    public void onRightButtonClick() {
        // The camera icon is the tab's menu: it starts a new post.
        openPhotoPicker();
    }

    private void openPhotoPicker() {
        Intent intent = new Intent(getActivity(), PhotoPickerActivity.class);
        // Allows up to 9 photos in a 3-column grid with a camera entry; request code 2 is the one
        // onActivityResult checks for.
        PhotoPickerIntent.setPhotoCount(intent, 9);
        PhotoPickerIntent.setColumn(intent, 3);
        PhotoPickerIntent.setShowCamera(intent, true);
        startActivityForResult(intent, 2);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_publish_talk:
                openPhotoPicker();
                return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than an OK result for request 2 with data is ignored, so a cancelled pick
        // starts no post.
        if (resultCode == Activity.RESULT_OK && requestCode == 2 && data != null) {
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            Intent intent = new Intent(getActivity(), PublishedActivity.class);
            intent.putStringArrayListExtra("image_list", selectedPhotos);
            startActivity(intent);
        }
    }
}
