/*
 * Shows a ranking list on a pull-to-refresh screen, with a header row for the user's own rank.
 * onCreateView builds the list, the header and a frame animation, then posts a delayed message.
 * Its handler calls RankPresenter.loadTopRank with the device type from the PagingCallback given
 * to setProvider. The presenter answers through onRankingLoaded, which replaces the adapter's rows
 * and fills the header, or through onRankingEmpty. Both answers hide the loading view and stop the
 * spinner. A pull from the top calls refresh, which repeats the same request.
 */
package com.talvidex.lenwave.fragments.rank_fragment;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.RankingAdapter;
import com.talvidex.lenwave.entities.RankingEntity;
import com.talvidex.lenwave.fragments.AbstractFragment;
import com.talvidex.lenwave.presenter.RankPresenter;
import com.talvidex.lenwave.presenter.MyRankPresenter;
import com.talvidex.lenwave.views.callback.PagingCallback;
import com.talvidex.lenwave.views.callback.RankingCallback;
import com.talvidex.lenwave.views.callback.RefreshOnlyCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

public class MonthRankFragment extends AbstractFragment implements RankingCallback, RefreshOnlyCallback {

    private ListView listView;
    private RelativeLayout loadingLayout;
    private LinearLayout contentLayout;
    private ImageView loadingImage;
    private RankingAdapter adapter;
    private RankPresenter presenter;
    private SwipyRefreshLayout refreshLayout;
    private MyRankPresenter headerPresenter;
    private FrameLayout container;

    private AnimationDrawable frameAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root the inflated layout is returned unattached, as onCreateView requires.
        View view = inflater.inflate(R.layout.fragment_rank_frequency, null);

        refreshLayout = ((SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout));
        // A pull from the top reloads; a pull from the bottom reaches the listener but does
        // nothing, so the list never pages.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (SwipyRefreshLayoutDirection.TOP == direction) {
                    refresh();
                }
            }
        });

        loadingLayout = ((RelativeLayout) view.findViewById(R.id.loading));
        loadingImage = ((ImageView) view.findViewById(R.id.loadingIv));
        contentLayout = ((LinearLayout) view.findViewById(R.id.contentView));
        this.container = ((FrameLayout) view.findViewById(R.id.Container));
        // The own-rank row is inflated on its own, handed to MyRankPresenter to fill, and added to
        // the Container frame rather than the ListView.
        View headerView = inflater.inflate(R.layout.item_my_rank, null);
        headerPresenter = new MyRankPresenter(getContext(), headerView);
        this.container.addView(headerView);

        listView = ((ListView) view.findViewById(R.id.listview));
        adapter = new RankingAdapter(getContext(), 1, 1);
        listView.setAdapter(adapter);
        // The animation is set up before any request can start, so frameAnimation exists when
        // hideLoadingView runs.
        startLoadingAnimation();

        presenter = new RankPresenter(getContext(), this);
        // The first load waits 1000 ms in the handler, which gives setProvider, called after
        // construction, time to supply the device type.
        handler.sendEmptyMessageDelayed(1, 1000);
        return view;
    }


    /**
     * 加载动画;
     */
    private void startLoadingAnimation() {
        loadingImage.setBackgroundResource(R.drawable.frame);
        frameAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Posting delays the start until after onCreateView returns and the view is attached; an
        // AnimationDrawable started earlier may not play.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
    }

    private PagingCallback provider;

    /**
     * Returns this fragment for chaining. The provider is read on each load to get the device
     * type.
     */
    public Fragment setProvider(PagingCallback provider) {
        this.provider = provider;
        return this;
    }

    /**
     * Built in a field initializer, this handler uses the looper of the thread that constructs the
     * fragment. It ignores the message code. With provider still null when the message arrives, no
     * request is sent and the loading animation keeps running.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (provider != null) {
                presenter.loadTopRank(1, 3, provider.getDeviceType());
            }
        }
    };

    @Override
    public CharSequence getTitle(Resources resources) {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void onRankingEmpty() {
        // A late callback after detachment does nothing. An empty result keeps whatever rows the
        // adapter already holds.
        if (!isAdded()) return;
        hideLoadingView();
    }

    @Override
    public void onRankingLoaded(int myRank, double myValue, List<RankingEntity> data) {
        if (!isAdded()) return;
        hideLoadingView();
        // The list is cleared before the new rows are added, so a refresh replaces entries instead
        // of duplicating them.
        adapter.getData().clear();
        adapter.getData().addAll(data);
        adapter.notifyDataSetChanged();

        // The header is filled from the user's rank and value plus the full list.
        headerPresenter.showMyRank(1, myRank, myValue, data);

    }

    /**
     * 隐藏进度条;
     */
    private void hideLoadingView() {
        // The isRunning check allows repeated calls, since the animation is already stopped after
        // the first result.
        if (frameAnimation.isRunning()) frameAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void refresh() {
        // The spinner is shown for programmatic calls too. provider must already have been set
        // through setProvider, because its device type is read here.
        if (!isAdded()) return;
        refreshLayout.setRefreshing(true);
        presenter.loadTopRank(1, 3, provider.getDeviceType());
    }
}
