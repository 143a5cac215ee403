/*
 * Shows a ranking list with a header for the user's own rank, all requested with the fixed code 2.
 * onCreateView builds the views, starts a frame animation over a loading overlay and asks
 * RankPresenter for the first load, using the date and device type from the PagingCallback passed
 * to setSource. The presenter answers through onRankingLoaded or onRankingEmpty. Both hide the
 * overlay and stop the refresh spinner. A pull from the top calls refresh, which sends the same
 * request again.
 */
package com.talvidex.lenwave.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.talvidex.lenwave.presenter.MyRankPresenter;
import com.talvidex.lenwave.presenter.RankPresenter;
import com.talvidex.lenwave.views.callback.PagingCallback;
import com.talvidex.lenwave.views.callback.RankingCallback;
import com.talvidex.lenwave.views.callback.RefreshOnlyCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

public class RankCaloriesFragment extends Fragment implements RankingCallback, RefreshOnlyCallback {
	private RankingAdapter adapter;
	private PagingCallback source;
	private RankPresenter presenter;
	private MyRankPresenter rankHeader;
	private ListView listView;
	private SwipyRefreshLayout refreshLayout;
	private RelativeLayout loadingLayout;
	private AnimationDrawable loadingAnimation;
	private ImageView loadingImage;
	private LinearLayout contentLayout;
	private FrameLayout container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// The ranking layout is shared with the other ranking fragments; group only supplies
		// layout params, since attachToRoot is false.
		View rootView = inflater.inflate(R.layout.fragment_rank_frequency, group, false);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Only a pull from the top reloads; a bottom pull does nothing, so this list never
				// pages.
				if (SwipyRefreshLayoutDirection.TOP == direction) {
					refresh();
				}
			}
		});
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);
		loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
		initLoadingAnimation();
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contentView);
		container = (FrameLayout) rootView.findViewById(R.id.Container);
		// Inflated with a null parent, so the header takes the FrameLayout's default params when
		// added to container.
		View headerView = inflater.inflate(R.layout.item_my_rank, null);
		rankHeader = new MyRankPresenter(getContext(), headerView);
		container.addView(headerView);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// The code 2 here is the same one passed to loadTopRank and showMyRank, so list and header
		// describe one ranking.
		adapter = new RankingAdapter(getContext(), 2, 3);
		listView.setAdapter(adapter);
		presenter = new RankPresenter(getContext(), this);
		// source must already be set through setSource; it supplies the date and device type for
		// this first load.
		presenter.loadTopRank(2, source.getDateType(), source.getDeviceType());
		return rootView;
	}

	/**
	 * Call before the view is created, because onCreateView and refresh read source. Returns this
	 * so it can be chained after the constructor.
	 */
	public Fragment setSource(PagingCallback source) {
		this.source = source;
		return this;
	}

	@Override
	public void onRankingEmpty() {
		hideLoading();
	}

	@Override
	public void onRankingLoaded(int myRank, double myValue, List<RankingEntity> rankings) {
		hideLoading();
		// Replaces the rows instead of appending, so a repeated refresh never duplicates entries.
		adapter.getData().clear();
		adapter.getData().addAll(rankings);
		adapter.notifyDataSetChanged();
		// The header gets the whole ranking list along with the user's own rank and value.
		rankHeader.showMyRank(2, myRank, myValue, rankings);
	}

	@Override
	public void refresh() {
		// Shows the spinner and reloads the current page.
		refreshLayout.setRefreshing(true);
		presenter.loadTopRank(2, source.getDateType(), source.getDeviceType());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows from the data already held when the fragment returns; nothing is fetched.
		adapter.notifyDataSetChanged();
	}

	private void initLoadingAnimation() {
		loadingImage.setBackgroundResource(R.drawable.frame);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		// start is posted to the view's message queue so it runs once the view is attached; an
		// AnimationDrawable started during onCreateView may not animate.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	private void hideLoading() {
		// Stops the frame animation only if it is running.
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		// Swaps the overlay for the content and ends the pull spinner; onRankingEmpty and
		// onRankingLoaded both come through here.
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		refreshLayout.setRefreshing(false);
	}
}
