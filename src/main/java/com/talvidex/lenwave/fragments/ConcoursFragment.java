/*
 * Lists concours entries page by page from ConcoursPresenter, editing the ConcoursAdapter's item
 * list in place. initViews registers with EventBus, sets up the toolbar, list and presenter, and
 * loads page 1. Pull-down reloads page 1, and coming to rest on the last row loads the next page
 * while hasMore is set and no load is running. Tapping an entry opens ConcoursDoActivity if it is
 * registered and ConcoursIntroActivity otherwise. Two EventBus subscribers change an entry's
 * registration state: one from a state-update intent, one from a payment response whose trade
 * number names the concours.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.ConcoursDoActivity;
import com.talvidex.lenwave.activities.ConcoursIntroActivity;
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

import org.simple.eventbus.Subscriber;

import java.io.Serializable;
import java.util.List;

public class ConcoursFragment extends BaseFragment {
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private ConcoursAdapter adapter;
    private ConcoursPresenter presenter;
    /**
     * Copied from each page's has_more. It is cleared on pull-down, so load-more stays blocked
     * until page 1 returns.
     */
    private boolean hasMore;

    private boolean isTouched = false;
    private boolean isLoadingMore = false;


    /**
     * The page being loaded or last loaded. The callbacks read this field, not their page
     * argument, when the response arrives.
     */
    private int pageIndex = 1;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                if (!isLoadingMore && hasMore) {
                    refreshLayout.setRefreshing(true);
                    isLoadingMore = true;
                    // The pre-increment picks the next page, and loadPage stores the same value
                    // again.
                    loadPage(++pageIndex);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    @Override
    protected void initViews(View rootView) {
        registerEventBus();
        setTitle(R.string.concours);
        getToolbarWrapper().setupToolbar();

        // initListView assigns refreshLayout, which the callbacks use, and the presenter has to
        // exist before loadPage(1).
        initListView(rootView);
        initPresenter();
        loadPage(1);
    }

    private void initListView(View rootView) {
        adapter = new ConcoursAdapter(getContext());
        listView = (ListView) rootView.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isTouched = false;
                return false;
            }
        });

        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to the adapter's items because the list has no header
                // rows.
                ConcoursEntity concoursEntity = adapter.getItems().get(position);
                if (concoursEntity.isReg()) {
                    Intent intent = new Intent(getContext(), ConcoursDoActivity.class);
                    intent.putExtra("concours", (Serializable) adapter.getItems().get(position));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ConcoursIntroActivity.class);
                    intent.putExtra("concours", (Serializable) adapter.getItems().get(position));
                    startActivity(intent);
                }
            }
        });

        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Clearing hasMore stops a scroll to the bottom from requesting more pages
                    // while page 1 reloads.
                    hasMore = false;
                    loadPage(1);
                }
            }
        });
    }

    private void loadPage(int page) {
        pageIndex = page;
        presenter.getConcoursList(page, new ResultCallback() {
            @Override
            protected void onSuccess(Object result) {
                onPageLoaded((PageData) result);
            }

            protected void onPageLoaded(PageData<List<ConcoursEntity>> page) {
                hasMore = page.isHas_more();
                isLoadingMore = false;
                refreshLayout.setRefreshing(false);
                // Page 1 replaces the items and later pages append to them. A page with null data
                // changes nothing further.
                if (pageIndex == 1) {
                    adapter.getItems().clear();
                }

                if (null != page.getData()) {
                    adapter.getItems().addAll(page.getData());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onFailure(int error, String errorMessage) {
                isLoadingMore = false;
                refreshLayout.setRefreshing(false);
                // Rolls back the failed page so the next scroll to the bottom requests it again.
                // Example: page 3 fails, pageIndex goes back to 2, and the next load asks for 3. A
                // failure on page 1 leaves pageIndex at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }

    private void initPresenter() {
        presenter = new ConcoursPresenter(getContext());
    }

    @Override
    protected void refreshData() {
    }

    @Subscriber(tag = "onConcoursStateUpdate")
    public void onConcoursStateUpdate(Intent intent) {
        ConcoursEntity entity = (ConcoursEntity) intent.getSerializableExtra("concours");
        String state = intent.getStringExtra("state");

        // The entry from the intent is matched to the list item through indexOf, which uses
        // equals. Unknown entries are ignored.
        int index = adapter.getItems().indexOf(entity);
        if (index >= 0) {
            adapter.getItems().get(index).setReg_state(state);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscriber(tag = "onPaySuccess")
    public void onPaySuccess(BaseResponse baseResponse) {
        // Any failed cast, missing separator or bad number is caught and printed, and the list is
        // left unchanged.
        try {
            WalletPayResponse payResponse = (WalletPayResponse) baseResponse;
            PayObject payObject = (PayObject) payResponse.getData();
            if (payObject.getOut_trade_no().startsWith("concours:")) {
                // The id is the text after the first ':' up to the first '|'. For example,
                // "concours:42|x" gives 42.
                int concoursId = Integer.valueOf(payObject.getOut_trade_no().split(":")[1].split("\\|")[0]);
                for (ConcoursEntity concoursEntity : adapter.getItems()) {
                    if (concoursEntity.getId() == concoursId) {
                        // Only the first entry with that id is marked REGISTERED, and the scan
                        // stops there.
                        concoursEntity.setReg_state("REGISTERED");
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_concours;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
}
