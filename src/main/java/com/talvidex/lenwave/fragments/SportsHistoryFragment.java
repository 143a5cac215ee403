/*
 * Shows the user's running records as a month-grouped list, with a header row that has no sno
 * opening each month and a distance total per month. Records come from the presenter when the
 * network is up, and otherwise straight from the local DAO. Presenter callbacks post to handler,
 * which calls showEntities to append the page to entities, insert headers and rebuild the
 * adapter's splits. Pulling down clears entities and reloads from the start, while pulling up asks
 * for the page after the last row's start time. A long press confirms deletion, and onFileDeleted
 * drops the row and, when it was alone in its month, that month's header.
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
import com.talvidex.lenwave.activities.RunningHistoryDetailActivity;
import com.talvidex.lenwave.adapters.RunningHistoryAdapter;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.presenter.RunningListPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.PinnedSectionListView;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.RunningInningListCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class SportsHistoryFragment extends AbstractFragment {
    public static final String TAG = "SportsHistoryFragment";
    private PinnedSectionListView historyList;
    private RelativeLayout loadingLayout;
    private RelativeLayout noDataLayout;
    private RunningHistoryAdapter adapter;
    private ImageView loadingImage;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Every row the adapter shows, month headers included, in display order; click positions index
     * straight into it, and its last row supplies the paging cursor.
     */
    private List<RunningInningFileEntity> entities = new ArrayList<>();
    /**
     * Set when the list comes to rest on its last row and cleared by both load callbacks; the
     * scroll check is the only place in this class that reads it.
     */
    private boolean isLoadingMore = false;
    private RunningListPresenter presenter;
    private AnimationDrawable loadingAnimation;
    private RunningInningFileDao dao;
    public static SportsHistoryFragment newInstance() {
        SportsHistoryFragment fragment = new SportsHistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_history, null);
        // bindViews must run first because setupListView needs historyList and loadData uses the
        // loading views; setupPresenter must come before loadData since its two branches use
        // presenter or dao.
        bindViews(view);
        setupListView();
        setupPresenter();
        loadData();
        return view;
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

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.sports);
    }

    @Override
    public String getName() {
        return TAG;
    }

    private void bindViews(View view) {
        historyList = (PinnedSectionListView) view.findViewById(R.id.lv_history_list);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull empties entities first, so getLastStartTime returns null and loadData
                // fetches from the beginning instead of appending.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    entities.clear();
                    loadData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // A bottom pull needs the network; offline it only stops the spinner, since
                    // the local DAO is read only through loadData.
                    if (DensityUtils.isNetworkAvailable(getActivity()))
                        presenter.requestList(getLastStartTime());
                    else
                        refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setupListView() {
        adapter = new RunningHistoryAdapter(getActivity());
        historyList.setAdapter(adapter);
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition()
                        == view.getCount() - 1 && !isLoadingMore) {
                    isLoadingMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position past the end of entities, which this listener reads
                // directly instead of asking the adapter.
                if (entities.size() <= position) return;
                RunningInningFileEntity entity = entities.get(position);
                // Month headers are the rows with an empty sno, so taps on them stop here and only
                // real records open the detail screen.
                if (Validator.isEmpty(entity.sno)) return;
                Intent intent = new Intent(getActivity(), RunningHistoryDetailActivity.class);
                intent.putExtra("sno", entity.sno);
                startActivity(intent);
            }
        });
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true in every branch consumes the long press, so no ordinary click
                // follows it, even on a header row.
                if (entities.size() <= position) return true;
                RunningInningFileEntity entity = entities.get(position);
                if (Validator.isEmpty(entity.sno)) return true;
                showDeleteDialog(entity);
                return true;
            }
        });
    }

    private void setupPresenter() {
        dao = new RunningInningFileDao(getActivity());
        presenter = new RunningListPresenter(getActivity(), new RunningInningListCallback() {
            @Override
            public void onFilesLoaded(List<RunningInningFileEntity> entities) {
                // Both callbacks clear the load flag and stop the spinner before messaging the
                // handler, so the loading state ends even when showEntities returns early.
                isLoadingMore = false;
                stopLoadingAnimation();
                // Message 1 carries the page as obj; handleMessage then runs showEntities on the
                // handler's looper thread.
                handler.obtainMessage(1, entities).sendToTarget();
            }

            @Override
            public void onError(String msg) {
                isLoadingMore = false;
                stopLoadingAnimation();
                // Message 1 with no obj sends showEntities down its empty path, so the no-data
                // view appears only if nothing is listed yet.
                handler.obtainMessage(1).sendToTarget();
                if (!Validator.isEmpty(msg)) ToastUtil.showToast(msg);
            }

            @Override
            public void onFileDeleted(RunningInningFileEntity entity) {
                dao.countInnings(entity.sno);
                removeEntity(entity);
                // The payload is a bare Object, so the event is signalled by its tag alone.
                EventBus.getDefault().post(new Object(), "update_running_total");
                ToastUtil.showToast(getString(R.string.delete_success));
            }

            @Override
            public void onDeleteError(String msg) {
                if (!Validator.isEmpty(msg))
                    ToastUtil.showToast(msg);
            }
        });
    }

    /**
     * Returns the start time of the bottom row, or null when the list is empty; loadData and the
     * bottom pull pass it to requestList as the paging cursor.
     */
    private Date getLastStartTime() {
        Date date = null;
        if (entities.size() > 0) {
            date = entities.get(entities.size() - 1).getStart_time();
        }
        return date;
    }

    private void showEntities(List<RunningInningFileEntity> files) {
        // An empty or null page leaves a populated list untouched, as after a bottom pull that
        // finds nothing; only when no rows exist at all does the no-data view replace the list.
        if (files == null || files.size() == 0) {
            if (entities.size() > 0) return;
            noDataLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
            return;
        } else {
            noDataLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
        // Existing rows are copied first so the page is appended and the header test can compare
        // against the current last row.
        List<RunningInningFileEntity> results = new ArrayList<>();
        if (entities.size() > 0) results.addAll(entities);
        // 每个新月份前插入一条没有 sno 的分组头
        for (int i = 0; i < files.size(); i++) {
            // No header is added when a file shares the month of the row before it. For i = 0 that
            // row is the last existing one, and a fresh load has none, so a header always opens
            // the list; for later i it is files[i - 1]. Example: existing [Mar header, Mar run]
            // plus files [Mar, Feb] gives [Mar header, Mar run, Mar, Feb header, Feb].
            if ((results.size() != 0 || i != 0) &&
                    (i != 0 || isSameMonth(results.get(results.size() - 1), files.get(i))) &&
                    isSameMonth(files.get(i - 1 < 0 ? 0 : i - 1), files.get(i)))
                ;
            else {
                RunningInningFileEntity section = new RunningInningFileEntity();
                // The header copies its first record's start_time so isSameMonth and buildSplits
                // place it in that month.
                section.start_time = files.get(i).start_time;
                results.add(section);
            }
            results.add(files.get(i));
        }
        // Splits are computed from the same row order that entities is refilled with, so header
        // indices in the splits match adapter positions.
        adapter.setSplits(buildSplits(results));
        entities.clear();
        entities.addAll(results);
        adapter.setEntities(this.entities);
    }

    /**
     * Compares year and month in the default Calendar, so the same month in different years counts
     * as different; both start_time values must be non-null, since Calendar.setTime rejects null.
     */
    private boolean isSameMonth(RunningInningFileEntity e1, RunningInningFileEntity e2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(e1.start_time);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(e2.start_time);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * 删除运动记录前的确认对话框
     */
    private void showDeleteDialog(final RunningInningFileEntity entity) {
        MaterialDialog tipDialog = new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Deletion happens only on the positive button; the outcome arrives
                        // through onFileDeleted or onDeleteError.
                        presenter.removeRunning(entity);
                    }
                })
                .build();
        tipDialog.setContent(getString(R.string.activity_delete_tip));
        tipDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        tipDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        tipDialog.show();
    }

    private void removeEntity(RunningInningFileEntity entity) {
        // The month header sits at pos - 1 when the record opens its month, and it is dropped only
        // when the record is that month's only row, meaning it is the last row or the next row is
        // in another month. Example: in [Mar header, a, Feb header, b], deleting a removes the Mar
        // header and deleting b removes the Feb header, while [Mar header, a, c] keeps its header
        // when a goes.
        int pos = entities.indexOf(entity);
        if (pos + 1 < entities.size() || !Validator.isEmpty(entities.get(pos - 1).sno)) {
            if (pos + 1 < entities.size() && !isSameMonth(entities.get(pos - 1), entities.get(pos + 1))) {
                if (Validator.isEmpty(entities.get(pos - 1).sno)) {
                    entities.remove(pos - 1);
                }
            }
        } else {
            entities.remove(pos - 1);
        }
        // Removal is by object because dropping the header has already shifted indices, making pos
        // stale.
        entities.remove(entity);
        // Splits are rebuilt because removed rows shift every later header's index and change that
        // month's total.
        adapter.setSplits(buildSplits(entities));
        adapter.setEntities(entities);
        if (entities != null && entities.size() != 0) {
            noDataLayout.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            historyList.setVisibility(View.GONE);
        }
    }

    protected void loadData() {
        startLoadingAnimation();
        // Online, the page arrives later through the presenter callbacks, which stop the
        // animation; offline, recent local innings are shown at once and the animation stops here.
        if (DensityUtils.isNetworkAvailable(getActivity())) {
            presenter.requestList(getLastStartTime());
        } else {
            List<RunningInningFileEntity> files = dao.getRecentInnings();
            stopLoadingAnimation();
            showEntities(files);
        }
    }

    /**
     * Each split maps a header's index to the summed distance of the rows after it. Example:
     * [Mar header, 3, 2, Feb header, 5] gives [{0:5}, {3:5}]. The row at start is the header,
     * so its distance is never added. No rows give no split.
     */
    private List<Map<Integer, Float>> buildSplits(List<RunningInningFileEntity> results) {
        List<Map<Integer, Float>> splits = new ArrayList<>();
        int start = 0;
        float distance = 0;
        for (int i = 0; i < results.size(); i++) {
            if (i == 0)
                continue;
            // Month boundaries come from comparing neighbouring rows, not from finding headers, so
            // the totals depend on each month's rows staying together as showEntities builds them.
            if (isSameMonth(results.get(i - 1), results.get(i))) {
                distance = distance + results.get(i).getDistance();
                continue;
            }
            splits.add(buildSectionDistance(start, distance));
            start = i;
            distance = 0;
        }
        // The loop closes a section only when the next month begins, so the final month's total is
        // added here.
        if (results.size() > 0) splits.add(buildSectionDistance(start, distance));
        return splits;
    }

    private Map<Integer, Float> buildSectionDistance(int key, float value) {
        Map<Integer, Float> section = new HashMap<>();
        section.put(key, value);
        return section;
    }

    private void startLoadingAnimation() {
        loadingImage.setBackgroundResource(R.drawable.frame);
        // 通过ImageView对象拿到背景显示的AnimationDrawable
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // Starting the animation is posted so it runs on a later pass of the message queue, after
        // the current call returns.
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnimation() {
        if (loadingAnimation.isRunning())
            loadingAnimation.stop();
        // Nothing in this class makes loadingLayout visible again, so after the first load only
        // the pull indicator shows progress.
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Bound to the looper of the thread that creates the fragment; only what 1 is handled, with
     * obj holding the loaded page or null after an error.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if (msg.obj == null) {
                        showEntities(null);
                    }else{
                        showEntities((List<RunningInningFileEntity>)msg.obj);
                    }
                    break;
            }
        }
    };
}
