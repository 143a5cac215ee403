/*
 * Lists running records grouped by month, with pull to refresh, paging, opening a detail screen
 * and delete on long press. loadData asks RunningListPresenter for a page keyed by the start time
 * of the last row, or reads recent innings from RunningInningFileDao when offline. Results go
 * through showEntries, which inserts month header rows and appends to the entries list shared with
 * the adapter and the click handlers. Header rows carry only a start time and an empty sno, so
 * clicks on them are ignored. A confirmed delete goes through the presenter, and onFileDeleted
 * removes the row together with a header left with no records.
 */
package com.talvidex.lenwave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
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
import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 运动历史列表
 */
public class SportsHistoryActivity extends BaseActivity {

    private PinnedSectionListView listView;
    private RelativeLayout noDataLayout;
    private RunningHistoryAdapter adapter;

    private RunningListPresenter presenter;
    private RunningInningFileDao historyDb;
    private SwipyRefreshLayout refreshLayout;

    /**
     * Mixes header rows with records; list positions index it directly, so it must match what the
     * adapter shows.
     */
    private List<RunningInningFileEntity> entries = new ArrayList<>();
    /**
     * Set when scrolling stops at the last row; cleared by both presenter result callbacks.
     */
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_history);
        setupToolbar();
        initViews();
        initListView();
        initPresenters();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (PinnedSectionListView) findView(R.id.lv_history_list);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
        refreshLayout = (SwipyRefreshLayout) findView(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Clearing first makes lastEntryStartTime return null, and showEntries
                    // rebuilds the headers from an empty list.
                    entries.clear();
                    loadData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // A pull from the bottom asks for the page after the last loaded entry, and
                    // only when the network is available; offline it only ends the refresh.
                    if (DensityUtils.isNetworkAvailable((Context) SportsHistoryActivity.this)) {
                        presenter.requestList(lastEntryStartTime());
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Offline, rows come from the local database instead, appended through the same
        // showEntries grouping.
        if (DensityUtils.isNetworkAvailable((Context) this)) {
            presenter.requestList(lastEntryStartTime());
        } else {
            refreshLayout.setRefreshing(false);
            showEntries(historyDb.getRecentInnings());
        }
    }

    private void setupToolbar() {
        setupTitleBar(R.id.bar);
        getTitleBar().setTitleText(R.string.history);
    }

    private void initListView() {
        adapter = new RunningHistoryAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The last row is visible when its position equals count minus one; this only
                    // raises the flag and sends no request.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        if (!loadingMore) {
                            loadingMore = true;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into entries; header rows have an empty sno and are
                // skipped, as in the long-press handler.
                RunningInningFileEntity entity = entries.get(position);
                if(Validator.isEmpty(entity.sno)){
                    return;
                }
                Intent intent = new Intent(SportsHistoryActivity.this, RunningHistoryDetailActivity.class);
                intent.putExtra("sno", entity.sno);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RunningInningFileEntity entity = entries.get(position);
                if(Validator.isEmpty(entity.sno)){
                    return true;
                }
                confirmDelete(entity);
                return true;
            }
        });
    }

    private void initPresenters() {
        historyDb = new RunningInningFileDao(this);
        presenter = new RunningListPresenter(this, new RunningInningListCallback() {
            @Override
            public void onFilesLoaded(List<RunningInningFileEntity> entities) {
                // Both callbacks clear the loading flag and the spinner, so a failed page does not
                // leave the refresh running.
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                showEntries(entities);
            }

            @Override
            public void onError(String error) {
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                if (!Validator.isEmpty(error)) {
                    ToastUtil.showToast(error);
                }
            }

            @Override
            public void onFileDeleted(RunningInningFileEntity entity) {
                historyDb.countInnings(entity.sno);
                removeEntry(entity);
                // 删除之后更新跑步总记录
                EventBus.getDefault().post(new Object(), "update_running_total");
                ToastUtil.showToast(getString(R.string.delete_success));
            }

            @Override
            public void onDeleteError(String error) {
                if (!Validator.isEmpty(error)) {
                    ToastUtil.showToast(error);
                }
            }
        });
    }

    /**
     * Returns the start time of the last row, or null when the list is empty; it keys the next
     * page request.
     */
    private Date lastEntryStartTime() {
        if (entries.size() > 0) {
            return entries.get(entries.size() - 1).getStart_time();
        }
        return null;
    }

    /**
     * 显示运动记录列表
     */
    private void showEntries(List<RunningInningFileEntity> result) {
        // An empty page after earlier rows leaves the list as it is; only an empty list shows the
        // no-data layout.
        if (result == null || result.size() == 0) {
            if (entries.size() > 0) {
                return;
            }
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // 按月分组
        List<RunningInningFileEntity> tmpEntries = new ArrayList<>();
        // A header row, holding only start_time, goes before each record whose month differs
        // from the record shown before it.
        for (int i = 0; i < result.size(); i++) {
            // The first new record gets a header unless it is in the same month as the last row
            // already shown, so a page continuing that month adds no duplicate header.
            if (i == 0) {
                // 添加月份标识
                if (entries.isEmpty() || !isSameMonth(entries.get(entries.size() - 1), result.get(i))) {
                    RunningInningFileEntity temp = new RunningInningFileEntity();
                    temp.start_time = result.get(i).start_time;
                    tmpEntries.add(temp);
                }
            } else {
                // Example: new rows dated March, March, February get one header before the
                // February row and none between the two March rows.
                if (!isSameMonth(result.get(i - 1), result.get(i))) {
                    RunningInningFileEntity temp = new RunningInningFileEntity();
                    temp.start_time = result.get(i).start_time;
                    tmpEntries.add(temp);
                }
            }
            tmpEntries.add(result.get(i));
        }

        entries.addAll(tmpEntries);
        adapter.setEntities(entries);
    }

    /**
     * Both year and month must match, so March of two different years counts as different months.
     */
    private boolean isSameMonth(RunningInningFileEntity entity1, RunningInningFileEntity entity2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(entity1.start_time);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(entity2.start_time);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

    private void confirmDelete(final RunningInningFileEntity entity) {
        // Deletion happens only on the positive action; its outcome returns through onFileDeleted
        // or onDeleteError.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        presenter.removeRunning(entity);
                    }
                }).build();
        dialog.setContent(getString(R.string.activity_delete_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    /**
     * A header before the deleted row is removed when the row is last in the list or its
     * neighbours are in different months. Example: [March header, A, February header, B] deleting
     * A gives pos 1; rows 0 and 2 are in different months and row 0 has no sno, so the header
     * goes, leaving [February header, B].
     */
    private void removeEntry(RunningInningFileEntity entity) {
        int pos = entries.indexOf(entity);
        // 删除后该月份没有记录时，同时移除月份标识
        if ((pos+1) >= entries.size() && Validator.isEmpty(entries.get(pos-1).sno)) {
            entries.remove(pos - 1);
        }else{
            if((pos + 1) < entries.size()
                    && !isSameMonth(entries.get(pos-1), entries.get(pos+1))
                    && Validator.isEmpty(entries.get(pos-1).sno)){
                entries.remove(pos - 1);
            }
        }
        // Removed by object, because removing the header already shifted the indices.
        entries.remove(entity);
        adapter.setEntities(entries);
        // Deleting the last record flips the screen to the no-data layout.
        if (entries == null || entries.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
