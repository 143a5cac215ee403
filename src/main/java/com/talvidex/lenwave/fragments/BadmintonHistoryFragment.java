/*
 * Shows the user's badminton inning history as a list grouped by month, loading from
 * InningHistoryPresenter when the network is up and from InningDao otherwise. Presenter callbacks
 * post their results to the handler with what 1, and the handler passes them to showInnings.
 * showInnings merges new innings after the rows already shown, inserts a title entry at each month
 * boundary, and computes per-section counts for the adapter. inningList is shared by the click
 * handlers, getLastStartTime, showInnings and removeInning, and it holds title rows as well as
 * innings. A confirmed long-press delete removes the row locally and then passes it, with its
 * stored device data, to InningStatsUtils.deleteInning.
 */
package com.talvidex.lenwave.fragments;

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
import com.talvidex.lenwave.activities.BadmintonHistoryDetailActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BadmintonHistoryFragment extends AbstractFragment {
    public static final String TAG = "BadmintonHistoryFragment";

    private PinnedSectionListView listView;
    private RelativeLayout noDataLayout;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Set when the list comes to rest on its last row, and cleared again by both presenter
     * callbacks.
     */
    private boolean isLoadingMore = false;

    private InningHistoryPresenter historyPresenter;
    private InningDataPresenter devicePresenter;

    private InningListAdapter adapter;
    /**
     * Rows behind the adapter, in display order: each month's title entry is followed by that
     * month's innings. Title entries carry only a start time.
     */
    private List<InningEntity> inningList = new ArrayList<>();

    /**
     * A Handler made with no arguments binds to the looper of the thread that creates the
     * fragment, so showInnings runs there whichever thread the presenter calls back on. A message
     * with a null obj, as sent on error, becomes showInnings(null).
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (null != msg.obj) {
                    List<InningEntity> innings = (List<InningEntity>) msg.obj;
                    showInnings(innings);
                } else {
                    showInnings(null);
                }
            }
        }

    };

    public static BadmintonHistoryFragment newInstance() {
        return new BadmintonHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_history, null);

        // Order matters: initListView needs listView from initViews, and loadData needs
        // historyPresenter from initPresenters.
        initViews(view);
        initListView();
        initPresenters();
        loadData();

        return view;
    }

    @Override
    public CharSequence getTitle(Resources res) {
        return res.getString(R.string.badminton);
    }

    @Override
    public String getName() {
        return TAG;
    }

    private void initViews(View view) {
        listView = (PinnedSectionListView) view.findViewById(R.id.lv_history_list);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pull-down clears inningList first, so getLastStartTime returns null and
                // showInnings rebuilds titles and sections from scratch. Pull-up with a network
                // asks for rows after the last one shown. Any other case only stops the spinner.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    inningList.clear();
                    loadData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM && DensityUtils.isNetworkAvailable(getActivity())) {
                    historyPresenter.loadInningHistory(1, getLastStartTime());
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initPresenters() {
        historyPresenter = new InningHistoryPresenter(this.getActivity(), new InningCallback() {
            @Override
            public void onInningsLoaded(List<InningEntity> items) {
                // Clears the flags and the spinner before posting, so the list update happens
                // after loading has visibly stopped.
                isLoadingMore = false;
                stopLoadingAnimation();
                handler.obtainMessage(1, items).sendToTarget();
            }

            @Override
            public void onPedometerLoaded(List<PedometerEntity> items) {
                // do nothing
            }

            @Override
            public void onPedometerError(String msg) {
                // do nothing
            }

            @Override
            public void onError(String msg) {
                isLoadingMore = false;
                stopLoadingAnimation();
                // With no obj, showInnings keeps any rows already shown and shows the no-data
                // layout only when the list is empty.
                handler.obtainMessage(1).sendToTarget();

                if (BadmintonHistoryFragment.this != null && BadmintonHistoryFragment.this.isAdded()) {
                    // A toast is shown only while the fragment is attached and the message has
                    // text.
                    if (!Validator.isEmpty(msg)) {
                        ToastUtil.showToast(msg);
                    }
                }
            }
        });

        // Non-null device data goes to the same delete path as the confirm dialog. Null data is
        // routed to this callback's own onError, which does nothing.
        devicePresenter = new InningDataPresenter(this.getActivity(), new InningDeviceCallback() {
            @Override
            public void onInningLoaded(InningEntity curInning, DeviceDataBean deviceDataBean) {
                if (deviceDataBean != null) {
                    syncInningData(curInning, deviceDataBean);
                } else {
                    onError("deviceDataBean == null");
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    private void initListView() {
        adapter = new InningListAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //触底事件处理
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == (view.getCount() - 1)) {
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
                // Guards against positions beyond inningList.
                if (inningList.size() <= position) return;

                InningEntity inningEntity = inningList.get(position);
                // Title rows built in showInnings set only a start time, so this check stops
                // header taps from opening the detail screen.
                if (Validator.isEmpty(inningEntity.getInning_Guid())) return;

                Intent intent = new Intent(getActivity(), BadmintonHistoryDetailActivity.class);
                intent.putExtra("inningEntity", inningEntity);
                startActivity(intent);
            }

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long-press even when it is ignored, so no click
                // follows it.
                if (inningList.size() <= position) return true;

                InningEntity inningEntity = inningList.get(position);
                if (Validator.isEmpty(inningEntity.getInning_Guid())) return true;

                DeviceSession deviceSession = DeviceSession.getInstance();
                // Deletion is refused for the row whose Guid matches the device session's current
                // inning while that inning is not stopped.
                if (deviceSession != null && deviceSession.getCurrentInning() != null
                        && !deviceSession.getCurrentInning().isStopped()
                        && deviceSession.getCurrentInning().getInning_Guid().equals(inningEntity.getInning_Guid())) {
                    ToastUtil.showToast(R.string.history_delete_cur_warring);
                } else {
                    showDeleteDialog(inningEntity);
                }

                return true;
            }
        });
    }

    private void showDeleteDialog(final InningEntity item) {
        //删除dialog
        final MaterialDialog deleteDialog = new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        //本地删除
                        removeInning(item);
                        // The row is removed from the list first. Stored device data is then
                        // loaded by the row's Guid and device type and handed to deleteInning, and
                        // this runs whether or not removeInning dropped the row.
                        DeviceDataBean bean = DeviceDataStorage.loadDeviceData(item.Inning_Guid, item.getInning_DeviceType());
                        syncInningData(item, bean);
                    }
                }).build();
        deleteDialog.setContent(getString(R.string.running_history_delete_tip));
        deleteDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        deleteDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        deleteDialog.show();
    }

    private void loadData() {
        startLoadingAnimation();
        if (DensityUtils.isNetworkAvailable(getActivity())) {
            // On the first load inningList is empty, so the start time is null. The offline branch
            // passes the same 1 that the remote call uses.
            historyPresenter.loadInningHistory(1, getLastStartTime());
        } else {
            List<InningEntity> localInnings = InningDao.listInningsByDevice(AuthSession.getUsername(), 1);
            stopLoadingAnimation();
            showInnings(localInnings);
        }
    }

    private String getLastStartTime() {
        // showInnings puts a title only before an inning, so a non-empty list always ends with an
        // inning and its start time marks where the next page begins.
        if (inningList.size() > 0) {
            return inningList.get(inningList.size() - 1).getInning_StartTime();
        }
        return null;
    }

    private void showInnings(List<InningEntity> newInnings) {
        if (newInnings == null || newInnings.size() == 0) {
            // An empty result leaves existing rows untouched, for example when a pull-up returns
            // nothing more. The no-data view appears only when nothing is shown at all.
            if (inningList.size() > 0) {
                return;
            }

            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            return;
        }

        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        List<InningEntity> inningEntities = new ArrayList<>();
        // The merged list starts as a copy of what is already shown, so new rows are appended
        // after it rather than replacing it.
        if (inningList.size() > 0) {
            inningEntities.addAll(inningList);
        }
        for (int i = 0; i < newInnings.size(); i++) {
            // A title goes before new item i in three cases: nothing precedes it at all; it is the
            // first new item and its month differs from the last existing row; or its month
            // differs from the previous new item. For i = 0 the last test compares the item with
            // itself and never fires. Example: existing rows end in month A and the new items are
            // A, B, B. No title goes before the first item, one goes before the second, and none
            // goes before the third.
            if ((inningEntities.size() == 0 && i == 0) || (i == 0 && !isSameMonth(inningEntities.get(inningEntities.size() - 1), newInnings.get(i))) || isSameMonth(newInnings.get(i - 1 < 0 ? 0 : i - 1), newInnings.get(i)) == false) {
                InningEntity title = new InningEntity();
                // The title copies the start time of the first inning of its month, so isSameMonth
                // puts the title in the same section as the innings after it.
                title.setInning_StartTime(newInnings.get(i).getInning_StartTime());
                inningEntities.add(title);
            }
            inningEntities.add(newInnings.get(i));
        }

        List<Map<Integer, Integer>> mapList = new ArrayList<>();
        int start = 0;
        int count = 0;
        // A new section begins at every month change, which falls on a title row, and also at row
        // 0. The section-start row is skipped by continue, and the Inning_Count of each following
        // row is summed. Example: rows [title A, a1 with count 2, a2 with count 3, title B, b1
        // with count 1] give {0:5} and {3:1}.
        for (int i = 0; i < inningEntities.size(); i++) {
            if (i == 0 || isSameMonth(inningEntities.get(i - 1), inningEntities.get(i)) == false) {
                if (i != 0) {
                    mapList.add(buildSectionMap(start, count));
                }

                start = i;
                count = 0;
                continue;
            }

            count += inningEntities.get(i).getInning_Count();
        }
        // The final section has no month change after it to close it, so it is added once the loop
        // ends.
        mapList.add(buildSectionMap(start, count));
        adapter.setSectionCounts(mapList);

        // The merged list replaces inningList's contents before the adapter receives the field.
        inningList.clear();
        inningList.addAll(inningEntities);
        adapter.setInnings(inningList);
    }

    /**
     * Builds a one-entry map from the section's start row index to its summed inning count.
     */
    private Map<Integer, Integer> buildSectionMap(int sectionStart, int sectionCount) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(Integer.valueOf(sectionStart), Integer.valueOf(sectionCount));

        return map;
    }

    /**
     * The year and month fields are both compared. If a
     * start time fails to parse, that side keeps the current time.
     */
    private boolean isSameMonth(InningEntity lastItem, InningEntity curItem) {
        Calendar calLast = Calendar.getInstance();
        try {
            calLast.setTime(DateUtils.parseFullDateTime(lastItem.getInning_StartTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calCur = Calendar.getInstance();
        try {
            calCur.setTime(DateUtils.parseFullDateTime(curItem.getInning_StartTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Two unparseable start times both keep the current time, so they compare as the same
        // month.
        if (calLast.get(Calendar.YEAR) == calCur.get(Calendar.YEAR)
                && calLast.get(Calendar.MONTH) == calCur.get(Calendar.MONTH)) {
            return true;
        }

        return false;
    }

    private void syncInningData(final InningEntity curInning, final DeviceDataBean deviceDataBean) {
        InningStatsUtils.deleteInning(curInning, deviceDataBean);
    }

    private void startLoadingAnimation() {
        // The frame drawable is reset as the background on each call, and start is posted to the
        // view's queue rather than called right away.
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnimation() {
        // Needs startLoadingAnimation to have run first, because loadingAnimation is only assigned
        // there. loadData always calls it before any presenter callback can arrive. Also hides
        // loadingLayout, which startLoadingAnimation does not show again.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void removeInning(InningEntity inning) {
        // Only device-type 1 rows are removed; any other row leaves the list as it is.
        if (inning.getInning_DeviceType() != 1) return;
        if (inningList.size() <= 0) return;

        // The row is removed by equals and the title rows are filtered out. Clearing inningList
        // and then calling showInnings rebuilds the headers, so a month whose last inning is
        // deleted loses its title. If nothing is left, filterValid returns null and the no-data
        // layout appears.
        inningList.remove(inning);
        List<InningEntity> newInnings = filterValid(inningList);
        inningList.clear();
        showInnings(newInnings);
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a new list without the entries
     * whose Guid is empty, which includes the title rows.
     */
    private List<InningEntity> filterValid(List<InningEntity> inningsList) {
        if (inningsList == null || inningsList.size() == 0) {
            return null;
        }

        List<InningEntity> newInningEntities = new ArrayList<>();
        for (int i = 0; i < inningsList.size(); i++) {
            if (Validator.isEmpty(inningsList.get(i).getInning_Guid())) continue;

            newInningEntities.add(inningsList.get(i));
        }

        return newInningEntities;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    /**
     * Reports that this fragment cannot scroll vertically in either direction.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void refreshData() {

    }
}
