/*
 * Lists saved competition rounds newest first, reading them from CompetitiveDao in pages of 100
 * and inserting date header rows between rounds from different days. loadData appends one page to
 * historyItems, which the adapter displays. When scrolling comes to rest on the last row, the next
 * page loads. Tapping a round row opens the detail screen with that round's inning UUID.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.CompetitiveHistoryAdapter;
import com.talvidex.lenwave.core.db.CompetitiveDao;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.CompetitiveHistoryEntity;
import com.talvidex.lenwave.entities.CompetitiveInning;
import com.talvidex.lenwave.views.PinnedSectionListView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RopeCompetitiveHistoryActivity extends BaseActivity {

    private PinnedSectionListView historyListView;

    private RelativeLayout emptyLayout;

    private SwipyRefreshLayout refreshLayout;

    private CompetitiveHistoryAdapter adapter;

    private List<CompetitiveHistoryEntity> historyItems = new ArrayList<>();

    /**
     * Index of the last page loaded; starting at -1 makes the first loadData read page 0.
     */
    private int pageIndex = -1;

    private int pageSize = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competitive_history);

        setupToolbar();
        initViews();
        setupHistoryList();
        // setupHistoryList creates the adapter before loadData fills historyItems and notifies it.
        loadData();
        initListeners();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The offset is pageIndex * pageSize, so page 0 reads rows 0-99 and page 1 reads rows
        // 100-199.
        pageIndex ++;
        List<CompetitiveInning> inningList = CompetitiveDao.getInnings(2,
                pageIndex * pageSize, pageSize, "desc");
        // A null result rolls pageIndex back, so the next scroll asks for the same page again.
        // Only a null first page switches to the empty layout.
        if (inningList == null){
            if (pageIndex <= 0){
                emptyLayout.setVisibility(View.VISIBLE);
                historyListView.setVisibility(View.GONE);
            }
            pageIndex --;
            refreshLayout.setRefreshing(false);
            return;
        }
        for (int i = 0; i < inningList.size(); i++){
            CompetitiveInning inning = inningList.get(i);
            // A header is added when the day changes from the previous row. For a page's first
            // round, that row is the last one already listed, which is always a round row because
            // each header is added just before one. Example: rounds at D 10:00, D 09:00 and D-1
            // 20:00 give the rows round, round, header(D-1), round.
            if (i == 0){
                if (historyItems.size() > 0){
                    if(!DateUtils.isSameDay(historyItems.get(historyItems.size() - 1).time, inning.getStartTime())){
                        addDateHeader(inning.getStartTime());
                    }
                }
            }else {
                if (!DateUtils.isSameDay(inningList.get(i - 1).getStartTime(), inning.getStartTime())){
                    addDateHeader(inning.getStartTime());
                }
            }
            CompetitiveHistoryEntity item = new CompetitiveHistoryEntity();
            item.inningUUid = inning.getInningUUid();
            item.time = inning.getStartTime();
            // The title joins the raw mode and argument values with a space.
            item.title = inning.getGameMode() + " " + inning.getGameArgs();
            // Type 0 marks a round row and type 1 a date header; the click listener relies on
            // this.
            item.itemType = 0;
            historyItems.add(item);
        }
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Header rows carry only type 1 and the formatted date, with no inning UUID or time.
     */
    private void addDateHeader(Date date){
        CompetitiveHistoryEntity historyItem = new CompetitiveHistoryEntity();
        historyItem.itemType = 1;
        historyItem.title = DateUtils.formatDate(date);
        historyItems.add(historyItem);
    }

    @Override
    protected void initViews() {
        super.initViews();
        historyListView = (PinnedSectionListView) findView(R.id.lv_history_list);
        emptyLayout = (RelativeLayout) findView(R.id.rl_no_data);
        refreshLayout = (SwipyRefreshLayout) findView(R.id.swipyrefreshlayout);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitleRes(R.string.competitive_history);
    }

    private void setupHistoryList() {
        historyListView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        adapter = new CompetitiveHistoryAdapter(this, historyItems);
        historyListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        historyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    // Fires only when scrolling stops with the last row visible. setRefreshing
                    // shows the spinner until loadData turns it off.
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        refreshLayout.setRefreshing(true);
                        loadData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    private void initListeners(){
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(RopeCompetitiveHistoryActivity.this, RopeCompetitiveHistoryDetailActivity.class);
                // Only round rows at a valid index open the detail screen; the "inningUUid" key
                // must match what that screen reads.
                if (i >= 0 && i < historyItems.size() && historyItems.get(i).itemType == 0) {
                    intent.putExtra("inningUUid", historyItems.get(i).inningUUid);
                    startActivity(intent);
                }
            }
        });
    }
}
