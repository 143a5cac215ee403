/*
 * Builds the discovery tab: a scan button in the toolbar, four entry tiles that open other
 * screens, an ad slider, and a vertical list of events grouped under banners. OfficialPresenter
 * loads banners and event pages and hands them back through OfficialView callbacks, each of which
 * ends the refresh spinner. Pulling down reloads the banners and rebuilds the list; pulling up
 * asks for the next page of the last banner's events, using the Id of its last event. initViews
 * must run before onDestroyView, which stops the slider of the presenter it creates.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.NewsActivity;
import com.talvidex.lenwave.activities.RankActivity2;
import com.talvidex.lenwave.activities.ScanCaptureActivity;
import com.talvidex.lenwave.activities.VideoHighLightsActivity;
import com.talvidex.lenwave.adapters.DiscoveryBannerRecyclerViewAdapter;
import com.talvidex.lenwave.entities.DiscoveryBannerEntity;
import com.talvidex.lenwave.entities.EventsEntity;
import com.talvidex.lenwave.presenter.AdvertisementPresenter;
import com.talvidex.lenwave.presenter.OfficialPresenter;
import com.talvidex.lenwave.shopping.activity.MallMainActivity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面
 */
public class DiscoveryFragment extends BaseFragment{

      /**
       * Ad area given to AdvertisementPresenter, which runs its slider.
       */
      private View bannerView;
    //广告相关
    private AdvertisementPresenter advertisementPresenter;

    //运营中心
    private OfficialPresenter discoveryPresenter;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView bannerRecyclerView;
    private DiscoveryBannerRecyclerViewAdapter bannerAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The flat list the adapter shows: each banner's events in banner order, followed by any pages
     * loaded later.
     */
    private List<EventsEntity> events=new ArrayList<>();
    /**
     * The most recent non-empty banner list from the presenter; its last element is the banner
     * that paging continues.
     */
    private List<DiscoveryBannerEntity> banners=new ArrayList<>();
    //视频精彩
    private LinearLayout highlightsLayout;
    //新闻
    private LinearLayout newsLayout;
    //排行
    private LinearLayout rankLayout;
    //商城
    private LinearLayout mallLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discovery;
    }

    @Override
    protected void refreshData() {
        setTitle(R.string.discovery);
    }

    @Override
    protected void initViews(View view) {
        setTitle(R.string.discovery);
        // The camera icon's clicks reach onRightClick, which opens the scanner.
        getToolbar().showRightButton();
        getToolbar().setRightIcon(R.mipmap.ico_white_camera);
        initViews2(view);
        bindClickListeners();
        // Runs last because the presenter callbacks use refreshLayout and bannerAdapter, which
        // initViews2 has just set.
        initPresenters();
    }

    /**
     * 右按钮点击事件
     */
    @Override
    public void onRightClick(){
        openScanner();
    }

    /**
     * 打开扫描界面
     */
    private void openScanner(){
        Intent intent=new Intent(getActivity(), ScanCaptureActivity.class);
        startActivity(intent);
    }
    @Override
    public void onResume() {

        super.onResume();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // advertisementPresenter is created in initViews, so it exists by the time the view is
        // destroyed.
        advertisementPresenter.stopSlider();
    }

    private void initViews2(View view) {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //精彩视频
        highlightsLayout =(LinearLayout)view.findViewById(R.id.ll_highlights);
        //新闻
        newsLayout=(LinearLayout)view.findViewById(R.id.ll_news);
        //排行初始化
        rankLayout=(LinearLayout)view.findViewById(R.id.ll_rank);
        //商城
        mallLayout=(LinearLayout)view.findViewById(R.id.ll_mall);
        //banner
        bannerView=view.findViewById(R.id.advertisement);
        //运营中心
        bannerRecyclerView=(RecyclerView)view.findViewById(R.id.mRecyclerView);
        // Nested scrolling is turned off so the list scrolls with the outer layout.
        bannerRecyclerView.setNestedScrollingEnabled(false);
        bannerRecyclerView.setLayoutManager(layoutManager);
        // Starts with no data; showBannerEvents and appendEvents fill it.
        bannerAdapter=new DiscoveryBannerRecyclerViewAdapter(getActivity(),null);
        bannerRecyclerView.setAdapter(bannerAdapter);

        refreshLayout = (SwipyRefreshLayout)view. findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // When no request is sent (no banner, or a banner with no events), the spinner is
                // stopped here, because no presenter callback will come to stop it.
                if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    //底部上拉，加载更多
                    DiscoveryBannerEntity currBanner=getCurrentBanner();
                    if(currBanner!=null){
                        List<EventsEntity> eventsEntityList=currBanner.events;
                        if(eventsEntityList!=null&&eventsEntityList.size()>0){
                            // The request names the banner by its cat Id and continues after the
                            // Id of its last event.
                            discoveryPresenter.loadEvents(currBanner.cat.Id,
                                    eventsEntityList.get(eventsEntityList.size() - 1).Id);
                        }else{
                            refreshLayout.setRefreshing(false);
                        }
                    }else {
                        refreshLayout.setRefreshing(false);
                    }
                } else if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //重新加载
                    discoveryPresenter.loadBanners();
                }
            }
        });
    }
    private void bindClickListeners() {
        /**
         * 精彩视频列表
         */
        highlightsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getContext(), VideoHighLightsActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 新闻列表
         */
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getContext(), NewsActivity.class);
                startActivity(intent);
            }
        });
        /**
         * 排行列表
         */
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getContext(), RankActivity2.class);
                startActivity(intent);

            }
        });
        /**
         * 商城
         */
        mallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(getContext(), MallMainActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initPresenters(){
        advertisementPresenter=new AdvertisementPresenter(getContext(),bannerView);
        discoveryPresenter=new OfficialPresenter(getActivity(), new OfficialPresenter.OfficialView() {
            @Override
            public void showBanners(List<DiscoveryBannerEntity> bannerEntityList) {
                refreshLayout.setRefreshing(false);
                showBannerEvents(bannerEntityList);
            }

            @Override
            public void showError(String error) {
                refreshLayout.setRefreshing(false);
                // An empty error message ends the spinner without showing a toast.
                if(!Validator.isEmpty(error))
                ToastUtil.showToast(error);
            }

            @Override
            public void showEvents(List<EventsEntity> eventsEntityList) {
                refreshLayout.setRefreshing(false);
                appendEvents(eventsEntityList);

            }
        });
        // First load; the result arrives through showBanners.
        discoveryPresenter.loadBanners();
    }

    /**
     * The list ends with the last banner's events, so pulling up continues that banner.
     */
    private DiscoveryBannerEntity getCurrentBanner(){
        return banners.isEmpty() ? null : banners.get(banners.size() - 1);
    }

    private void showBannerEvents(List<DiscoveryBannerEntity> bannerEntityList){
        // A null or empty result keeps the current list. Otherwise all banners' events are joined
        // in order; for example, banners with 2 and 3 events give 5 rows.
        if(bannerEntityList!=null&&bannerEntityList.size()>0){
           //活动列表
            events.clear();
            banners=bannerEntityList;
            for(int i=0;i<bannerEntityList.size();i++){
                List<EventsEntity> events= bannerEntityList.get(i).events;
                for (int j=0;j<events.size();j++){
                    this.events.add(events.get(j));
                }
            }
            bannerAdapter.setData(this.events);
        }
    }
    private void appendEvents(List<EventsEntity> eventsEntityList){
        // An empty page changes nothing, but the spinner was already stopped by showEvents.
        if(eventsEntityList==null||eventsEntityList.size()==0){
            return ;
        }
        for(int j=0;j<eventsEntityList.size();j++){
            events.add(eventsEntityList.get(j));
        }
        // The next page starts after the last event of the banner.
        getCurrentBanner().events.addAll(eventsEntityList);
        // The whole list is passed again, so the adapter shows the old rows plus the new page.
        bannerAdapter.setData(events);
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
