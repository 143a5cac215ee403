/*
 * Shows the user's concours entries in a paged list: page 1 loads on create, the next page loads
 * when scrolling stops on the last row, and a pull from the top reloads page 1. loadPage stores
 * the requested number in the page field, and its callback reads that field to decide whether to
 * clear the list before appending; a failure steps it back. The hasMore and loading flags gate the
 * scroll trigger. Two EventBus subscriptions update one row's registration state in place, one
 * after a state change and one after a wallet payment.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.ConcoursAdapter;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.PageData;
import com.talvidex.lenwave.presenter.ConcoursPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;
import com.talvidex.lenwave.wallet.BaseResponse;
import com.talvidex.lenwave.wallet.PayObject;
import com.talvidex.lenwave.wallet.WalletPayResponse;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;

public class ConcoursMyActivity extends BaseActivity {
    private ListView listView;
    private ConcoursAdapter adapter;
    private ConcoursPresenter presenter;
    /**
     * Taken from each page response. It is false until the first response and reset to false on a
     * top refresh, so scrolling cannot request the next page before page 1 returns.
     */
    private boolean hasMore;
    private SwipyRefreshLayout refreshLayout;
    private boolean touched = false;
    /**
     * Set only by the scroll trigger and cleared by both callback paths, so at most one
     * scroll-triggered load runs at a time.
     */
    private boolean loading = false;
    private int page = 1;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // Fires only when scrolling stops with the last row visible. With 20 rows,
                    // getLastVisiblePosition must return 19.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !ConcoursMyActivity.this.loading) {
                        if (ConcoursMyActivity.this.hasMore) {
                            ConcoursMyActivity.this.refreshLayout.setRefreshing(true);
                            ConcoursMyActivity.this.loading = true;
                            // The pre-increment advances the page field before the call, so after
                            // page 1 this requests page 2. onFailure undoes the step.
                            ConcoursMyActivity.this.loadPage(++ConcoursMyActivity.this.page);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_my);
        initToolbar(R.id.bar);
        setTitle(R.string.concours);
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        adapter = new ConcoursAdapter(this);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touched = false;
                return false;
            }
        });
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConcoursEntity concours = adapter.getItems().get(position);
                // Entries awaiting payment open ConcoursIntroActivity and all others open
                // ConcoursDoActivity. Both receive the entity under the "concours" extra.
                if (concours.isWaitPay()) {
                    Intent intent = new Intent(ConcoursMyActivity.this, ConcoursIntroActivity.class);
                    intent.putExtra("concours", adapter.getItems().get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ConcoursMyActivity.this, ConcoursDoActivity.class);
                    intent.putExtra("concours", adapter.getItems().get(position));
                    startActivity(intent);
                }
            }
        });
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a top pull reloads here. Paging forward is handled by the scroll listener.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    hasMore = false;
                    loadPage(1);
                }
            }
        });
    }

    private void loadPage(int page) {
        // The callback reads this field rather than the parameter, so it acts on the most recently
        // requested page.
        this.page = page;
        presenter.getMyConcours(page, new ResultCallback() {
            @Override
            protected void onSuccess(Object object) {
                onPageLoaded((PageData<List<ConcoursEntity>>) object);
            }

            protected void onPageLoaded(PageData<List<ConcoursEntity>> data) {
                hasMore = data.isHas_more();
                loading = false;
                refreshLayout.setRefreshing(false);
                // Page 1 replaces the list and later pages append to it. When data is null,
                // nothing is appended, and the only change is the page-1 clear.
                if (ConcoursMyActivity.this.page == 1) {
                    adapter.getItems().clear();
                }
                if (data.getData() != null) {
                    adapter.getItems().addAll(data.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailure(int errCode, String errMsg) {
                loading = false;
                refreshLayout.setRefreshing(false);
                // Rolls back the scroll increment so the next scroll retries the same page. The
                // page number never drops below 1.
                if (ConcoursMyActivity.this.page > 1) {
                    ConcoursMyActivity.this.page--;
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The presenter is created only here, so loadPage cannot run before loadData.
        presenter = new ConcoursPresenter(this);
        // Registration lets EventBus deliver the tagged events to the two @Subscriber methods
        // below.
        EventBus.getDefault().register(this);
        loadPage(1);
    }

    @Subscriber(tag = "onConcoursStateUpdate")
    public void onConcoursStateUpdate(Intent intent) {
        ConcoursEntity concours = (ConcoursEntity) intent.getSerializableExtra("concours");
        String state = intent.getStringExtra("state");
        // The lookup uses ConcoursEntity equality against the deserialized extra. The adapter's
        // own instance is then updated, so the list shows the new state.
        int i = adapter.getItems().indexOf(concours);
        if (i >= 0) {
            adapter.getItems().get(i).setReg_state(state);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscriber(tag = "onPaySuccess")
    public void onPaySuccess(BaseResponse response) {
        PayObject result;
        try {
            WalletPayResponse walletPayResponse = (WalletPayResponse) response;
            result = (PayObject) walletPayResponse.getData();
            // Only trade numbers prefixed "concours:" apply. The id is the text between the first
            // colon and the first "|", so "concours:42|x" gives 42.
            if (result.getOut_trade_no().startsWith("concours:")) {
                int concoursId = Integer.valueOf(result.getOut_trade_no().split(":")[1].split("\\|")[0]);
                for (ConcoursEntity concours : adapter.getItems()) {
                    if (concours.getId() == concoursId) {
                        concours.setReg_state("REGISTERED");
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
