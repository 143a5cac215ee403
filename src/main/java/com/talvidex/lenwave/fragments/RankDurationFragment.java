/*
 * Shows the ranking for code 3: a list plus a header with the user's own rank. onCreateView wires
 * the top-pull listener, starts the loading animation, builds the header and adapter, then asks
 * RankPresenter for the first page. It uses the date and device type from the PagingCallback set
 * by setSource. Results come back through onRankingLoaded or onRankingEmpty, which hide the
 * loading overlay, and refresh repeats the request with the current source values.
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

public class RankDurationFragment extends Fragment implements RankingCallback, RefreshOnlyCallback {

	private ListView listView;

	private RankingAdapter adapter;

	private PagingCallback source;

	private RankPresenter presenter;

	private MyRankPresenter rankHeader;

	private SwipyRefreshLayout refreshLayout;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;
	private LinearLayout contentLayout;
	private AnimationDrawable loadingAnimation;
	private FrameLayout container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// Uses the same layout as the other ranking fragments; attachToRoot is false, so the
		// fragment manager attaches it.
		View rootView = inflater.inflate(R.layout.fragment_rank_frequency, group, false);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Reacts to top pulls only; there is no load-more path here.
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
		// The header is inflated without a parent and then added to the container FrameLayout, so
		// it sits above the list rather than inside it.
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_rank, null);
		rankHeader = new MyRankPresenter(getContext(), headerView);
		container.addView(headerView);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// Code 3 must match the value given to loadTopRank and showMyRank below.
		adapter = new RankingAdapter(getContext(), 3, 3);
		listView.setAdapter(adapter);
		presenter = new RankPresenter(getContext(), this);
		// Fails unless setSource was called first; date type and device type come from source.
		presenter.loadTopRank(3, source.getDateType(), source.getDeviceType());
		return rootView;
	}

	/**
	 * Stores the callback that supplies date type and device type for every load. It returns the
	 * fragment for chaining, for example new RankDurationFragment().setSource(cb).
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
		// hideLoading runs first so the overlay and spinner clear even before the list is
		// refilled.
		hideLoading();
		// Clear then add: the adapter always holds exactly the latest result.
		adapter.getData().clear();
		adapter.getData().addAll(rankings);
		adapter.notifyDataSetChanged();

		// The header receives the full list as well as the user's rank and value.
		rankHeader.showMyRank(3, myRank, myValue, rankings);
	}

	@Override
	public void refresh() {
		// The spinner is turned on here and turned off again in hideLoading when either callback
		// arrives.
		refreshLayout.setRefreshing(true);
		presenter.loadTopRank(3, source.getDateType(), source.getDeviceType());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws existing rows only; no new request is sent on resume.
		adapter.notifyDataSetChanged();
	}

	private void initLoadingAnimation() {
		loadingImage.setBackgroundResource(R.drawable.frame);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		// Deferred with post so the animation starts after the ImageView is attached to a window.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	/**
	 * Called on both the empty and the loaded result. It hides the loading view, shows the content
	 * and stops the refresh indicator.
	 */
	private void hideLoading() {
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		refreshLayout.setRefreshing(false);
	}
}
