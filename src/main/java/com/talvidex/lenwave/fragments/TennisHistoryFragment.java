/*
 * Shows the user's tennis innings as a list grouped by month, with pull-to-refresh paging and
 * delete on long press. When online, data comes from InningHistoryPresenter, whose callbacks post
 * results through handler to showInnings; when offline, it is read straight from InningDao.
 * showInnings appends new rows after those already in innings, inserts a header entity holding
 * only a start time at each change of month, and gives the adapter the first row index and summed
 * count of each section. Confirmed deletes rebuild the list without the row and then hand the
 * inning to InningStatsUtils.deleteInning.
 */
package com.talvidex.lenwave.fragments;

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
import com.talvidex.lenwave.adapters.InningListAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史页
 */
public class TennisHistoryFragment extends AbstractFragment {

    public static final String TAG = TennisHistoryFragment.class.getSimpleName();
    /**
     * Set to true when scrolling stops with the last row visible, and reset to false by both
     * history callbacks.
     */
    private boolean loadingMore = false;
    private PinnedSectionListView historyList;
    private RelativeLayout noDataLayout;
    private InningListAdapter adapter;
    private InningHistoryPresenter presenter;
    private InningDataPresenter devicePresenter;
    /**
     * Rows currently shown, in display order, including month header entities whose GUID is empty;
     * the adapter is given this same list, and the last row's start time is used as the paging
     * cursor.
     */
    private List<InningEntity> innings = new ArrayList<>();
    private SwipyRefreshLayout refreshLayout;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    public static TennisHistoryFragment newInstance() {
        TennisHistoryFragment fragment = new TennisHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_sports_history, null);
        initViews(contentView);
        initListView();
        initPresenters();
        loadData();
        return contentView;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.tennis);
    }

    @Override
    public String getName() {
        return TAG;
    }

    private void initViews(View contentView) {
        historyList = (PinnedSectionListView) contentView.findViewById(R.id.lv_history_list);
        noDataLayout = (RelativeLayout) contentView.findViewById(R.id.rl_no_data);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.loading);
        loadingImage = (ImageView) contentView.findViewById(R.id.loadingIv);
        refreshLayout = (SwipyRefreshLayout) contentView.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Clearing first makes getLastStartTime return null and makes showInnings
                    // rebuild every header from the first new row.
                    innings.clear();
                    loadData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Pulling from the bottom pages on from the start time of the last row. While
                    // offline it only ends the refresh.
                    if (DensityUtils.isNetworkAvailable(getActivity())) {
                        presenter.loadInningHistory(4, getLastStartTime());
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    private void initPresenters() {
        presenter = new InningHistoryPresenter(getActivity(), new InningCallback() {
            @Override
            public void onInningsLoaded(List<InningEntity> innings) {
                loadingMore = false;
                stopLoadingAnimation();
                // The list goes out as message 1 so it is shown from handler's looper thread
                // rather than directly inside the callback.
                handler.obtainMessage(1, innings).sendToTarget();
            }

            @Override
            public void onPedometerLoaded(List<PedometerEntity> pedometers) {

            }

            @Override
            public void onError(String message) {
                loadingMore = false;
                stopLoadingAnimation();
                // Message 1 with no object reaches showInnings(null), which shows the empty layout
                // only when nothing is loaded yet, so a failed page keeps the rows already listed.
                handler.obtainMessage(1).sendToTarget();
                if (TennisHistoryFragment.this == null
                        || !TennisHistoryFragment.this.isAdded()
                        || Validator.isEmpty(message)) return;
                ToastUtil.showToast(message);
            }

            @Override
            public void onPedometerError(String message) {

            }
        });

        devicePresenter = new InningDataPresenter(getActivity(), new InningDeviceCallback() {
            @Override
            public void onInningLoaded(InningEntity inning, DeviceDataBean deviceDataBean) {
                // A null bean is routed to this callback's own onError instead of reaching
                // syncInning.
                if (deviceDataBean != null) {
                    syncInning(inning, deviceDataBean);
                } else {
                    onError("deviceDataBean == null");
                }

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Only what == 1 is handled; obj is the loaded list, or null after an error.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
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

    private void initListView() {
        adapter = new InningListAdapter(getActivity());
        historyList.setAdapter(adapter);
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastPosition = view.getCount() - 1;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == lastPosition) {
                    if (!loadingMore) {
                        loadingMore = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index innings directly; taps out of range or on header rows (empty
                // GUID) stop here.
                if (innings.size() <= position) {
                    return;
                }

                if (Validator.isEmpty(innings.get(position).getInning_Guid())) {
                    return;
                }

            }
        });
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Every path returns true, so a long press is always consumed.
                if (innings.size() <= position) {
                    return true;
                }

                final InningEntity inning = innings.get(position);
                if (Validator.isEmpty(inning.getInning_Guid())) {
                    return true;
                }

                // Refuses to delete an inning the device session is still recording, that is, a
                // current inning that is not stopped and has the same GUID.
                DeviceSession instance = DeviceSession.getInstance();
                if (instance != null && instance.getCurrentInning() != null
                        && !instance.getCurrentInning().isStopped()
                        && instance.getCurrentInning().getInning_Guid().equals(inning.getInning_Guid())) {
                    ToastUtil.showToast(R.string.history_delete_cur_warring);
                    return true;
                }
                confirmDelete(inning);

                return true;
            }
        });
    }

    private void loadData() {
        // The animation is started on both paths, because stopLoadingAnimation reads
        // loadingAnimation and would fail if it were never set.
        startLoadingAnimation();
        if (DensityUtils.isNetworkAvailable(getActivity())) {
            presenter.loadInningHistory(4, getLastStartTime());
        } else {
            // Offline rows are read for the logged-in user with the same value 4 passed to the
            // network request, and they are shown at once without the handler.
            List<InningEntity> inningEntities = InningDao.listInningsByDevice(AuthSession.getUsername(), 4);
            stopLoadingAnimation();
            showInnings(inningEntities);
        }
    }

    private String getLastStartTime() {
        if (innings.size() > 0) {
            return innings.get(innings.size() - 1).getInning_StartTime();
        }
        return null;
    }

    private void showInnings(List<InningEntity> newInnings) {
        // An empty result keeps any rows already listed; only a fully empty list switches to the
        // no-data layout.
        if (newInnings == null || newInnings.size() == 0) {
            if (innings.size() > 0) {
                return;
            }
            noDataLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            return;
        }
        noDataLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        final List<InningEntity> resultInnings = new ArrayList<>();
        if (innings.size() > 0) {
            resultInnings.addAll(innings);
        }
        for (int i = 0; i < newInnings.size(); i++) {
            // A header comes before the first new row when the list is empty or when that row's
            // month differs from the last existing row; after that, a header comes before each row
            // whose month differs from the previous new row. Example: last shown row in March, new
            // rows Mar 28, Feb 10, Feb 3 give Mar 28, header(Feb), Feb 10, Feb 3.
            if (resultInnings.size() == 0 && i == 0 || (i == 0 && !isSameMonth(resultInnings.get(resultInnings.size() - 1), newInnings.get(i)))) {
                InningEntity header = new InningEntity();
                header.setInning_StartTime(newInnings.get(i).getInning_StartTime());
                resultInnings.add(header);
            } else {
                // When i is 0, j is 0 as well, so the row is compared with itself and gets no
                // header here.
                int j = i - 1 < 0 ? 0 : i - 1;
                if (!isSameMonth(newInnings.get(j), newInnings.get(i))) {
                    InningEntity header = new InningEntity();
                    header.setInning_StartTime(newInnings.get(i).getInning_StartTime());
                    resultInnings.add(header);
                }
            }
            resultInnings.add(newInnings.get(i));
        }
        // A section starts at each row whose month differs from the row before it, which is always
        // a header row. Example: H(Jan), A(count 2), B(count 3), H(Feb), C(count 1) gives {0:5}
        // and {3:1}.
        List<Map<Integer, Integer>> sectionCounts = new ArrayList<>();
        int firstIndex = 0;
        int sumCount = 0;
        int index = 0;
        for (InningEntity inning : resultInnings) {
            if (index != 0) {
                boolean isSameMonth = isSameMonth(resultInnings.get(index - 1), resultInnings.get(index));
                if (isSameMonth) {
                    // The first row of each section is not summed, so each section's total is the
                    // sum of the counts of the rows after its header.
                    sumCount += inning.getInning_Count();
                    index++;
                    continue;
                }

                sectionCounts.add(makeSection(firstIndex, sumCount));
            }

            firstIndex = index;
            sumCount = 0;
            index++;
        }

        // The last section is never closed inside the loop, so it is added here.
        sectionCounts.add(makeSection(firstIndex, sumCount));
        adapter.setSectionCounts(sectionCounts);
        // Cleared and refilled, not replaced, so the list object kept in the field and handed to
        // the adapter stays the same.
        innings.clear();
        innings.addAll(resultInnings);
        adapter.setInnings(innings);
    }

    /**
     * Compares year and month of the two start times. If parsing fails, that calendar stays at the
     * current time, so an unreadable time is treated as the current month. Header rows carry only
     * a start time, so they compare like the row that follows them.
     */
    private boolean isSameMonth(InningEntity inning1, InningEntity inning2) {
        String lastTime = inning1.getInning_StartTime();
        String currentTime = inning2.getInning_StartTime();

        Calendar c1 = Calendar.getInstance();
        try {
            c1.setTime(DateUtils.parseFullDateTime(lastTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c2 = Calendar.getInstance();
        try {
            c2.setTime(DateUtils.parseFullDateTime(currentTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        boolean isSameMonth = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
        return isSameMonth;
    }

    private void confirmDelete(final InningEntity inning) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // The list is updated first, then the inning goes to InningStatsUtils.deleteInning
                // with no device data.
                removeInning(inning);
                syncInning(inning, null);
            }
        }).build();
        dialog.setContent(getString(R.string.running_history_delete_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    /**
     * A one-entry map from a section's first row index to its summed count, which is the shape the
     * adapter's section list expects.
     */
    private Map<Integer, Integer> makeSection(int firstIndex, int sumCount) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(firstIndex, sumCount);
        return map;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    private void syncInning(InningEntity currentInning, DeviceDataBean deviceData) {

        InningStatsUtils.deleteInning(currentInning, deviceData);
    }

    private void startLoadingAnimation() {
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Started in a post so the frame animation begins once the image view is attached and laid
        // out.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnimation() {
        // Requires startLoadingAnimation to have run first. Also hides the loading overlay and
        // ends any pull-to-refresh spinner.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void removeInning(InningEntity currentInning) {
        // Only innings of device type 4 are removed, and only while the list has rows.
        if (currentInning.getInning_DeviceType() != 4 || innings.size() <= 0) {
            return;
        }
        innings.remove(currentInning);
        // Headers are stripped so showInnings can rebuild them for the months that are left.
        List<InningEntity> inningEntities = removeInvalid(innings);
        // Cleared so showInnings treats the filtered rows as a new list instead of appending them
        // after the old ones.
        innings.clear();

        showInnings(inningEntities);
    }

    /**
     * Keeps rows with a non-empty GUID, which drops headers. Returns null for null or empty input,
     * and showInnings turns that into the no-data layout.
     */
    private List<InningEntity> removeInvalid(List<InningEntity> inningEntities) {
        if (inningEntities == null || inningEntities.size() == 0) {
            return null;
        }
        List<InningEntity> list = new ArrayList<>();
        for (int i = 0; i < inningEntities.size(); i++) {
            if (!Validator.isEmpty(inningEntities.get(i).getInning_Guid())) {
                list.add(inningEntities.get(i));
            }
        }
        return list;
    }
}
