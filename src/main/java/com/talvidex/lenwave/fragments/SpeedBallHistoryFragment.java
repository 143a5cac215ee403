/*
 * Shows a signed-in user's speed ball innings as a list grouped by month. Each month's group
 * starts with a header row, which is an entity holding only a start time. The first page loads
 * when the view is created: online through the history presenter, offline from the local DAO.
 * Presenter results go through the Handler to showInnings, which merges them into inningList and
 * computes per-section counts for the adapter. Taps open the detail screen. Long presses offer
 * deletion, which rebuilds the list and passes the inning and its stored device data to
 * InningStatsUtils.deleteInning.
 */
package com.talvidex.lenwave.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.SpeedBallHistoryDetailActivity;
import com.talvidex.lenwave.adapters.InningListAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.DeviceDataStorage;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.InningDataPresenter;
import com.talvidex.lenwave.presenter.InningHistoryPresenter;
import com.talvidex.lenwave.utils.InningStatsUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.PinnedSectionListView;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.InningCallback;
import com.talvidex.lenwave.views.callback.InningDeviceCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedBallHistoryFragment extends AbstractFragment {

	public static final String TAG = "SpeedBallHistoryFragment";

	private PinnedSectionListView listView;
	private RelativeLayout loadingLayout;
	private ImageView loadingImage;
	private RelativeLayout noDataLayout;
	private SwipyRefreshLayout refreshLayout;
	private InningListAdapter adapter;

	private AnimationDrawable loadingAnimation;

	private InningHistoryPresenter historyPresenter;

	private InningDataPresenter deviceDataPresenter;

	/**
	 * Set when scrolling stops on the last row, and cleared whenever the history presenter reports
	 * a result or an error.
	 */
	private boolean isLoadingMore = false;

	/**
	 * Holds the rows exactly as displayed, header rows included, so adapter positions index
	 * straight into it. The adapter is given this same list instance.
	 */
	private List<InningEntity> inningList = new ArrayList<InningEntity>();

	/**
	 * The no-argument Handler runs messages on the looper of the thread that created the fragment.
	 * Message 1 carries either a loaded list or null, and showInnings treats both.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					showInnings((List<InningEntity>) msg.obj);
				} else {
					showInnings(null);
				}
			}
		}

	};

	public static SpeedBallHistoryFragment newInstance() {
		SpeedBallHistoryFragment fragment = new SpeedBallHistoryFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before initListView, and initPresenters before loadData, because each
		// later step uses fields the earlier one assigns.
		View view = inflater.inflate(R.layout.fragment_sports_history, null);
		initViews(view);
		initListView();
		initPresenters();
		loadData();

		return view;
	}

	@Override
	public CharSequence getTitle(Resources resources) {
		return resources.getString(R.string.string_speed_ball);
	}

	@Override
	public String getName() {
		return TAG;
	}

	private void initViews(final View view) {
		listView = (PinnedSectionListView) view.findViewById(R.id.lv_history_list);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
		loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
		noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
		refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
				// Clearing first makes getLastStartTime return null, so the reload starts again
				// from the first page.
				if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
					inningList.clear();
					loadData();
				} else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
					// Loading more is only attempted online. Offline, a bottom swipe only stops the spinner.
					if (DensityUtils.isNetworkAvailable((Context) getActivity())) {
						// Uses the same arguments as loadData, with the last row's start time as
						// the paging cursor.
						historyPresenter.loadInningHistory(5, getLastStartTime());
					} else {
						refreshLayout.setRefreshing(false);
					}
				}
			}
		});
	}

	private void initPresenters() {
		historyPresenter = new InningHistoryPresenter(getActivity(), new InningCallback() {
			@Override
			public void onPedometerLoaded(List<PedometerEntity> datas) {
			}

			@Override
			public void onError(String error) {
				isLoadingMore = false;
				stopLoadingAnimation();
				// A null payload makes showInnings show the empty view, but only when no rows are
				// loaded yet.
				handler.obtainMessage(1).sendToTarget();
				if (isAdded() && !Validator.isEmpty(error)) {
					ToastUtil.showToast(error);
				}
			}

			@Override
			public void onInningsLoaded(List<InningEntity> list) {
				isLoadingMore = false;
				stopLoadingAnimation();
				handler.obtainMessage(1, list).sendToTarget();
			}

			@Override
			public void onPedometerError(String error) {
			}
		});

		deviceDataPresenter = new InningDataPresenter(getActivity(), new InningDeviceCallback() {
			@Override
			public void onError(String message) {

			}

			// Deletion happens only when device data arrived. Otherwise the call goes to onError,
			// which does nothing.
			@Override
			public void onInningLoaded(InningEntity inning, DeviceDataBean deviceDataBean) {
				if (deviceDataBean != null) {
					saveInning(inning, deviceDataBean);
				} else {
					onError("deviceDataBean == null");
				}
			}
		});
	}

	private void initListView() {
		adapter = new InningListAdapter(getActivity());
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when the list comes to rest with its last row visible.
				if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!isLoadingMore) {
						isLoadingMore = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check guards against stale positions. Header rows have no Guid, so
				// the Guid check below makes taps on them do nothing.
				if (inningList.size() <= position) {
					return;
				}
				InningEntity entity = inningList.get(position);
				if (Validator.isEmpty(entity.getInning_Guid())) {
					return;
				}

				Intent intent = new Intent(getActivity(), SpeedBallHistoryDetailActivity.class);
				intent.putExtra("inningEntity", entity);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (inningList.size() <= position) {
					return true;
				}
				InningEntity entity = inningList.get(position);
				if (Validator.isEmpty(entity.getInning_Guid())) {
					return true;
				}

				final DeviceSession deviceSession = DeviceSession.getCurrentSession();
				// Deletion is refused for the inning the current device session is still
				// recording, matched by Guid.
				if (deviceSession != null && deviceSession.getCurrentInning() != null
						&& !deviceSession.getCurrentInning().isStopped() && deviceSession.getCurrentInning().
						getInning_Guid().equals(entity.getInning_Guid())) {
					ToastUtil.showToast(R.string.history_delete_cur_warring);
					return true;
				}
				showDeleteDialog(entity);

				return true;
			}
		});
	}

	/**
	 * Offline, the DAO call ignores the paging cursor and fills the list at once, so the spinner
	 * stops right away.
	 */
	private void loadData() {
		startLoadingAnimation();

		//加载网络记录
		if (DensityUtils.isNetworkAvailable((Context) getActivity())) {
			//加载网络记录
			historyPresenter.loadInningHistory(5, getLastStartTime());
		} else {
			//加载本地记录
			List<InningEntity> localData = InningDao.listInningsByDevice(AuthSession.getUsername(), 5);

			stopLoadingAnimation();
			showInnings(localData);
		}
	}

	/**
	 * Returns the start time of the last displayed row, which is the paging cursor, or null when
	 * the list is empty.
	 */
	private String getLastStartTime() {
		if (inningList.size() > 0) {

			return inningList.get(inningList.size() - 1).getInning_StartTime();
		}
		return null;
	}

	/**
	 * Empty input keeps any rows already shown and only shows the no-data view when nothing is
	 * loaded.
	 */
	private void showInnings(List<InningEntity> innings) {

		if (innings == null || innings.size() == 0) {
			if (inningList.size() > 0) {
				return;
			}
			noDataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}
		noDataLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		List<InningEntity> rows = new ArrayList<InningEntity>();
		if (inningList.size() > 0) {
			rows.addAll(inningList);
		}
		for (int i = 0; i < innings.size(); i++) {
			// A header is skipped only when the inning continues the current month. For example,
			// with rows [H(Mar), A(Mar)] and new innings [B(Mar), C(Feb)]: B matches A, so no
			// header. C differs from B, so H(Feb) goes in before it, giving [H(Mar), A, B, H(Feb),
			// C].
			if ((rows.size() != 0 || i != 0)
					&& (i != 0 || isSameMonth(rows.get(rows.size() - 1), innings.get(i)))
					&& (i - 1 >= 0 ? isSameMonth(innings.get(i - 1), innings.get(i)) : isSameMonth(innings.get(0), innings.get(i)))) {

			} else {
				InningEntity inningEntity = new InningEntity();
				inningEntity.setInning_StartTime(innings.get(i).getInning_StartTime());
				rows.add(inningEntity);
			}
			rows.add(innings.get(i));
		}

		List<Map<Integer, Integer>> sectionCountLists = new ArrayList<Map<Integer, Integer>>();
		int sectionStart = 0;
		int index = 0;
		int sectionCount = 0;
		// Walks the rows and closes a section at each month change. The section's count is the sum
		// of getInning_Count over its rows after the first one. For the example above: {0: A+B},
		// then {3: C}.
		while (index < rows.size()) {
			if (index != 0) {
				if (isSameMonth(rows.get(index - 1), rows.get(index))) {
					sectionCount += rows.get(index).getInning_Count();
					index++;
					continue;
				} else {
					sectionCountLists.add(createSectionCount(sectionStart, sectionCount));
				}
			}
			sectionStart = index;
			sectionCount = 0;
			index++;
		}
		//添加最后一个分组
		sectionCountLists.add(createSectionCount(sectionStart, sectionCount));

		adapter.setSectionCounts(sectionCountLists);
		// inningList is refilled from rows rather than replaced, because the adapter holds this
		// same list.
		inningList.clear();
		inningList.addAll(rows);
		adapter.setInnings(inningList);
	}

	private boolean isSameMonth(InningEntity inning1, InningEntity inning2) {
		Calendar calendar1 = Calendar.getInstance();
		try {
			Date date = DateUtils.parseFullDateTime(inning1.getInning_StartTime());
			calendar1.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar2 = Calendar.getInstance();
		try {
			Date date = DateUtils.parseFullDateTime(inning2.getInning_StartTime());
			calendar2.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The YEAR and MONTH fields are compared. If a start time fails to parse, that side keeps the
		// current time.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
	}

	@Override
	public void onFlingOver(int velocityY, long duration) {

	}

	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}

	@Override
	public void refreshData() {

	}

	/**
	 * Confirming first removes the row from the display. It then loads the stored device data by
	 * Guid and device type and passes it to saveInning, whether or not that lookup returned data.
	 */
	private void showDeleteDialog(final InningEntity entity) {
		MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				SpeedBallHistoryFragment.this.removeInning(entity);

				DeviceDataBean deviceDataBean = DeviceDataStorage.loadDeviceData(entity.Inning_Guid, entity.getInning_DeviceType());
				saveInning(entity, deviceDataBean);
			}
		}).build();

		dialog.setContent(getString(R.string.running_history_delete_tip));
		dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
		dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
		dialog.show();
	}

	/**
	 * A single-entry map from the row position where a section starts to that section's summed
	 * count.
	 */
	private Map<Integer, Integer> createSectionCount(int sectionStart, int sectionCount) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(sectionStart, sectionCount);
		return map;
	}

	private void saveInning(InningEntity inning, DeviceDataBean deviceDataBean) {
		InningStatsUtils.deleteInning(inning, deviceDataBean);
	}

	/**
	 * The start call is posted to the view's queue, so the frame animation begins after the view
	 * has been attached.
	 */
	private void startLoadingAnimation() {
		loadingImage.setBackgroundResource(R.drawable.frame);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingImage.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});
	}

	/**
	 * Depends on startLoadingAnimation having run first, because loadingAnimation is only assigned
	 * there. It also ends any pull-to-refresh spinner.
	 */
	private void stopLoadingAnimation() {
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		loadingLayout.setVisibility(View.GONE);
		refreshLayout.setRefreshing(false);
	}

	/**
	 * 删除记录
	 */
	public void removeInning(InningEntity inning) {
		// Only entities with device type 5 are removed. The header rows are filtered out and
		// inningList is cleared, so showInnings rebuilds the headers and counts from scratch.
		// Removing the last real row leaves inningList empty and brings up the no-data view.
		if (inning.getInning_DeviceType() == 5 && inningList.size() > 0) {
			inningList.remove(inning);
			List<InningEntity> innings = filterValidInnings(inningList);
			inningList.clear();
			showInnings(innings);
		}
	}

	/**
	 * Keeps only entries with a non-empty Guid, which drops the header rows. A null or empty input
	 * returns null.
	 */
	private List<InningEntity> filterValidInnings(List<InningEntity> inningList) {
		if (inningList == null || inningList.size() == 0) {
			return null;
		}
		List<InningEntity> newInnings = new ArrayList<InningEntity>();

		for (int i = 0; i < inningList.size(); i++) {
			if (!Validator.isEmpty(inningList.get(i).getInning_Guid())) {
				newInnings.add(inningList.get(i));
			}
		}
		return newInnings;
	}
}
