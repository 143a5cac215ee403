/*
 * Shows the user's wallet records in a list, loaded page by page through WalletPresenter. The
 * first page loads on start and again when the list is pulled down from the top, and it replaces
 * the list. When scrolling stops on the last row, the next page loads and is appended. page,
 * hasMore and loadingMore are shared between the scroll listener and the load callbacks, to keep a
 * single next-page request running and to stop once the server reports no more pages.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.WalletRecordAdapter;
import com.talvidex.lenwave.entities.PageData;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.presenter.WalletPresenter;
import com.talvidex.lenwave.wallet.WalletRecord;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.simple.eventbus.EventBus;

import java.util.List;

public class WalletRecordActivity extends BaseActivity {
    private ListView recordList;

    private WalletRecordAdapter adapter;
    private SwipyRefreshLayout refreshLayout;

    /**
     * Number of the last page asked for; it starts at 1.
     */
    private int page = 1;
    private boolean hasMore;
    /**
     * Set while a next-page request runs, so further scrolls to the end don't start another one.
     */
    private boolean loadingMore;
    private boolean touching;
    private WalletPresenter walletPresenter;

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitleText(R.string.wallet_record);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        EventBus.getDefault().register(this);
        initViews();
        setupToolbar();
        loadData();
    }

    @Override
    protected void initViews() {
        adapter = new WalletRecordAdapter(this);
        recordList = (ListView) findView(R.id.list_view);
        recordList.setAdapter(adapter);
        recordList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touching = false;
                return false;
            }
        });
        recordList.setOnScrollListener(scrollListener);

        refreshLayout = (SwipyRefreshLayout)findView(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // hasMore is cleared during the refresh, so scrolling cannot request a next
                    // page until page 1 answers.
                    hasMore = false;
                    loadPage(1);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        walletPresenter = new WalletPresenter(this);
        refreshLayout.setRefreshing(true);
        loadPage(1);
    }

    private void loadPage(final int page) {
        // Recorded first, because the callback reads this field to decide between replacing and
        // appending.
        this.page = page;
        walletPresenter.loadRecordPage(page, new ResultCallback() {
            @Override
            protected void onSuccess(Object response) {
                handlePage((PageData) response);
            }

            protected void handlePage(PageData<List<WalletRecord>> response) {
                hasMore = false;
                loadingMore = false;
                refreshLayout.setRefreshing(false);

                // On a response without data, hasMore stays false and the list is left as is, so
                // no further pages are requested.
                if (response.getData() == null)
                    return;

                hasMore = response.isHas_more();
                // Page 1 replaces the list and later pages append, so after page 2 the rows of
                // pages 1 and 2 both show.
                if (WalletRecordActivity.this.page == 1) {
                    adapter.getItems().clear();
                    adapter.getItems().addAll(response.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.getItems().addAll(response.getData());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFailure(int code, String message) {
                loadingMore = false;
                refreshLayout.setRefreshing(false);
                // Steps page back so the next scroll to the end asks for the same page again: a
                // failed page 3 leaves page at 2, and the next scroll raises it to 3.
                if (WalletRecordActivity.this.page > 1)
                    WalletRecordActivity.this.page = WalletRecordActivity.this.page - 1;
            }
        });
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires only once scrolling stops with the last row visible.
            if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                if (!loadingMore && hasMore) {
                    refreshLayout.setRefreshing(true);
                    loadingMore = true;
                    page += 1;
                    loadPage(page);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

}
