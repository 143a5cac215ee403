/*
 * Shows a feed of recommended talks with pull-to-refresh and load-more. initList first fills the
 * list from TalkCache in the background. It then shows the spinner and, after 2000 ms, has the
 * handler ask TalkPresenter for fresh talks. Scrolling to the last row asks for older talks, using
 * getLastTalkId as the cursor, and loadingMore blocks repeat requests until a result or onEmpty
 * arrives. While the fragment is registered with EventBus, from onCreateView until onDetach, the
 * tagged subscribers patch comment counts, friend flags and favorites in place, or remove deleted
 * talks.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.TalkListAdapter;
import com.talvidex.lenwave.upload.IntPair;
import com.talvidex.lenwave.upload.UploadStatus;
import com.talvidex.lenwave.core.db.TalkCache;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.TalkPresenter;
import com.talvidex.lenwave.views.callback.TalkListCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class RecommendMomentFragment extends AbstractFragment implements TalkListCallback {
	private final String TAG = TalksFragment.class.getSimpleName();
	private ListView listView;
	private TalkListAdapter adapter;
	/**
	 * Set when an older-page request starts and cleared in onMoreTalksLoaded and onEmpty, so only
	 * one such request is in flight.
	 */
	private boolean loadingMore = false;
	private Activity activity;
	private TalkPresenter presenter;
	private SwipyRefreshLayout refreshLayout;
	private RelativeLayout loadingLayout;
	private boolean userTouched;
	private final int firstPage = 1;
	private AnimationDrawable loadingAnimation;

	public RecommendMomentFragment() {
		super();
	}

	public static RecommendMomentFragment newInstance(Activity activity) {
		RecommendMomentFragment fragment = new RecommendMomentFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		// EventBus registration is tied to view creation and undone in onDetach, so the
		// @Subscriber methods only run in between.
		View view = inflater.inflate(R.layout.fragment_recommed_moment, null);
		EventBus.getDefault().register(this);
		initViews(view);
		initList();
		return view;
	}

	@Override
	public CharSequence getTitle(Resources resources) {
		return resources.getString(R.string.talk_hot);
	}

	private void initViews(View view) {
		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
		listView = (ListView) view.findViewById(R.id.listview);
		initLoading(view);
	}

	private void initList() {
		presenter = new TalkPresenter(getContext(), this);
		adapter = new TalkListAdapter(getActivity(), true);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 标记用户操作了listview
				userTouched = false;
				return false;
			}
		});
		listView.setOnScrollListener(scrollListener);
		// A top pull asks the presenter for the newest recommendations, which arrive through
		// onTalksLoaded.
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (SwipyRefreshLayoutDirection.TOP == direction) {
					presenter.loadRecommend();
				}
			}
		});

		loadRecommended();
	}

	// Shows the cached talks first, then reloads from the presenter after a delay
	private void loadRecommended() {
		// doInBackground reads the "recommend" cache on a pool thread. onPostExecute then runs on
		// the main thread and hands the list to onTalksLoaded before scheduling the network
		// reload.
		new AsyncTask<Void, Void, List<TalkEntity>>() {
			@Override
			protected void onPostExecute(List<TalkEntity> talks) {
				showTalks(talks);
			}

			protected void showTalks(List<TalkEntity> talks) {
				onTalksLoaded(talks);
				refreshLayout.setRefreshing(true);
				// Message 1 is the only one handler acts on. It fires 2000 ms later and calls
				// presenter.loadRecommend.
				handler.sendEmptyMessageDelayed(1, 2000);
				super.onPostExecute(talks);
			}

			@Override
			protected List<TalkEntity> doInBackground(Void... params) {
				return loadInBackground(params);
			}

			protected List<TalkEntity> loadInBackground(Void... params) {
				return TalkCache.loadTalk("recommend");
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onTalksLoaded(List<TalkEntity> talks) {
		if (!isAdded()) return;
		hideLoading();
		// A null or empty result hides the loading view but keeps current rows, so cached talks
		// stay if the reload returns nothing.
		if (talks == null || talks.size() == 0) {
			return;
		}
		// Replaces the whole list; addAll at index 0 on a cleared list places the talks in their
		// given order.
		adapter.getData().clear();
		adapter.getData().addAll(0, talks);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onMoreTalksLoaded(List<TalkEntity> oldTalks) {
		if (!isAdded()) return;
		hideLoading();
		// Cleared before the empty check, so the next bottom scroll can ask again even when
		// nothing older came back.
		loadingMore = false;
		if (oldTalks == null || oldTalks.size() == 0) {
			return;
		}
		// Older talks are appended after the current last row.
		adapter.getData().addAll(oldTalks);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onEmpty() {
		if (!isAdded()) return;
		// Stops the spinner and releases loadingMore; unlike the loaded paths, it leaves the
		// loading overlay as it is.
		refreshLayout.setRefreshing(false);
		loadingMore = false;
	}

	//获取加载更多
	@Override
	public Integer getLastTalkId() {
		// Returns the Talk_Id of the last row, or 0 for an empty list. It is used as the cursor for
		// older talks.
		int lastTalkId = 0;
		// With rows whose Talk_Id values are 30, 25 and 18, this returns 18.
		lastTalkId = (adapter.getData().size() > 0) ?
				adapter.getData().get(adapter.getData().size() - 1).Talk_Id : 0;

		return lastTalkId;
	}

	/**
	 * Created on the thread that builds the fragment, so loadRecommend is called on that thread
	 * when the delayed message arrives.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				presenter.loadRecommend();
			}
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers only when scrolling stops with the last row visible; with 20 rows,
			// getLastVisiblePosition must equal 19.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
				if (!loadingMore) {
					refreshLayout.setRefreshing(true);
					// Set before the request so further idle events at the bottom do not send
					// duplicates.
					loadingMore = true;
					presenter.loadRecommendOlder();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onFlingOver(int velocityY, long duration) {
	}

	@Override
	public boolean canScrollVertically(int direction) {
		// Always reports that the content cannot scroll vertically, in either direction.
		return false;
	}

	@Subscriber(tag = "reply_success")
	public void onRepliedSuccess(IntPair intPair) {
		if (!isAdded()) return;
		for (int i = 0; i < adapter.getData().size(); i++) {
			if (adapter.getData().get(i).Talk_Id == intPair.start) {
				adapter.getData().get(i).Talk_CommentCount = intPair.end;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Subscriber(tag = "attended_success")
	public synchronized void onAttendedSuccess(UserEntity user) {
		if (!isAdded()) return;
		try {
			List<TalkEntity> data = adapter.getData();
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).Talk_User.equals(user)) {
					data.get(i).Talk_User.setUser_IsFriend(user.isUser_IsFriend());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		user.isUser_IsFriend();

		adapter.notifyDataSetChanged();
		// postInvalidate requests a redraw and may be called from any thread.
		listView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
		listView.postInvalidate();
	}

	@Subscriber(tag = "favorite_success")
	public synchronized void onFavoriteSuccess(UploadStatus status) {
		for (int i = 0; i < adapter.getData().size(); i++) {
			if (adapter.getData().get(i).Talk_Id == status.status) {
				adapter.getData().get(i).favorite(status.done, status.index);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Subscriber(tag = "tag_delete_moment")
	public synchronized void onDeleteSuccess(TalkEntity talk) {
		try {
			for (int i = 0; i < adapter.getData().size(); i++) {
				if (adapter.getData().get(i).getTalk_Id() == talk.getTalk_Id()) {
					adapter.getData().remove(i);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDetach() {
		// Pairs with the register call in onCreateView.
		EventBus.getDefault().unregister(this);
		super.onDetach();
	}

	@Override
	public void refreshData() {
		userTouched = true;
		// Jumps to row 5 first when far down, so the smooth scroll to the top covers at most five
		// rows; from row 40 it jumps to 5, then animates to 0.
		if (listView.getFirstVisiblePosition() > 5) {
			listView.setSelection(5);
		}
		listView.smoothScrollToPosition(0);
	}

	@Override
	public String getName() {
		return null;
	}

	private void initLoading(View view) {
		ImageView loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
		loadingImage.setBackgroundResource(R.drawable.frame);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		// Deferred so the animation starts after the ImageView is attached.
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	private void hideLoading() {
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		loadingLayout.setVisibility(View.GONE);
		// Here the refresh layout, not a separate content view, is what becomes visible.
		refreshLayout.setVisibility(View.VISIBLE);
		refreshLayout.setRefreshing(false);
	}

}
