/*
 * Shows the ranking for code 1, with the user's own position in a header above a list.
 * onCreateView sets up the views, the adapter and the header, starts the loading animation, then
 * issues the first RankPresenter request. That request takes the date and device type from the
 * PagingCallback given to setSource. The presenter reports back through onRankingEmpty or
 * onRankingLoaded. Here, isAdded checks drop refreshes and list updates once the fragment is no
 * longer attached.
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

public class RankFrequencyFragment extends Fragment implements RankingCallback, RefreshOnlyCallback {

	private ListView listView;

	private PagingCallback source;

	private RankingAdapter adapter;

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
		// The layout is shared with the sibling ranking fragments, inflated unattached under
		// group.
		View rootView = inflater.inflate(R.layout.fragment_rank_frequency, group, false);
		refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Only a top pull reloads; bottom pulls are ignored.
				if (SwipyRefreshLayoutDirection.TOP == direction) {
					refresh();
				}
			}
		});
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading);

		loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.contentView);

		container = (FrameLayout) rootView.findViewById(R.id.Container);
		// The header is inflated with no parent and added to container, separate from the
		// ListView.
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_rank, null);
		rankHeader = new MyRankPresenter(getContext(), headerView);
		container.addView(headerView);

		listView = (ListView) rootView.findViewById(R.id.listview);
		// Code 1 is also passed to loadTopRank and showMyRank, so all three refer to the same
		// ranking.
		adapter = new RankingAdapter(getContext(), 1, 3);
		listView.setAdapter(adapter);
		// Runs after the views it uses are found; it only needs loadingImage, which is already
		// set.
		initLoadingAnimation();
		presenter = new RankPresenter(getContext(), this);
		// source must be set before this point, or source.getDateType() throws a
		// NullPointerException.
		presenter.loadTopRank(1, source.getDateType(), source.getDeviceType());

		return rootView;
	}

	/**
	 * Must precede view creation; returns this so the call can be chained.
	 */
	public Fragment setSource(PagingCallback source) {
		this.source = source;
		return this;
	}

	@Override
	public void onRankingEmpty() {
		// A result that arrives after the fragment has been removed is ignored.
		if (!isAdded()) return;
		hideLoading();
	}

	@Override
	public void onRankingLoaded(int myRank, double myValue, List<RankingEntity> rankings) {
		// hideLoading runs before the isAdded check, so the overlay and spinner are cleared even
		// when the rows are not updated.
		hideLoading();
		if (!isAdded()) return;
		// Clearing first means the list shows only the latest result, never a mix of old and new
		// rows.
		adapter.getData().clear();
		adapter.getData().addAll(rankings);
		adapter.notifyDataSetChanged();
		rankHeader.showMyRank(1, myRank, myValue, rankings);

	}

	@Override
	public void refresh() {
		// No request is sent while the fragment is detached.
		if (!isAdded()) return;
		refreshLayout.setRefreshing(true);
		presenter.loadTopRank(1, source.getDateType(), source.getDeviceType());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws existing rows on resume without reloading.
		adapter.notifyDataSetChanged();
	}

	private void initLoadingAnimation() {
		loadingImage.setBackgroundResource(R.drawable.frame);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		// Posting defers start until the view is attached, which AnimationDrawable needs in order
		// to run.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	/**
	 * Stops the animation, hides the overlay, shows the content and ends any refresh spinner.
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
