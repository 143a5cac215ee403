/*
 * Lists pedometer history records grouped by month and loads them page by page from
 * InningHistoryPresenter. loadData and the swipe refresh ask for the page after the last loaded
 * date. The presenter callback posts each result to the handler, which calls showEntities to merge
 * it into entities, insert a month header entity before each new month, and compute per-month step
 * totals for the adapter. The loading animation is started in loadData and stopped on every
 * presenter callback path.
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

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.PedometerHistoryDetailActivity;
import com.talvidex.lenwave.adapters.PedometerHistoryAdapter;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.InningHistoryPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.PinnedSectionListView;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.InningCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PedometerHistoryFragment2 extends AbstractFragment {
    public static final String TAG = "PedometerHistoryFragment2";
    private PinnedSectionListView listView;
    private PedometerHistoryAdapter adapter;
    private InningHistoryPresenter presenter;

    private RelativeLayout loadingView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private SwipyRefreshLayout refreshLayout;
    //No data
    private RelativeLayout emptyView;

    /**
     * Set when the list is idle and scrolled to its end; both pedometer callbacks reset it.
     */
    private boolean loadingMore = false;

    /**
     * Items shown by the adapter, including the month header entities; the last item supplies the
     * paging date.
     */
    private List<PedometerEntity> entities = new ArrayList<>();

    public static PedometerHistoryFragment2 newInstance() {
        PedometerHistoryFragment2 fragment = new PedometerHistoryFragment2();
        return fragment;
    }

    public PedometerHistoryFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sports_history, null);
        initViews(rootView);
        initList();
        initPresenter();
        loadData();
        return rootView;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.pedometer);
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void refreshData() {

    }

    private void initViews(View rootView) {
        listView = (PinnedSectionListView) rootView.findViewById(R.id.lv_history_list);
        loadingView = (RelativeLayout) rootView.findViewById(R.id.loading);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingIv);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_no_data);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Pulling from the top starts over: clearing entities makes getLastDate return
                // null before loadData runs.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    entities.clear();
                    loadData();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // Pulling from the bottom fetches the page after the last loaded date; with no
                    // network the spinner is simply stopped.
                    if (DensityUtils.isNetworkAvailable(getActivity()))
                        presenter.loadPedometerHistory(getLastDate());
                    else
                        refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initList() {
        adapter = new PedometerHistoryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE.
                if (scrollState == 0) {
                    if (listView.getLastVisiblePosition() == listView.getCount() - 1
                            && !loadingMore) {
                        loadingMore = true;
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
                // Positions beyond entities are ignored, and so are entries whose user name is
                // empty.
                if (entities.size() <= position)
                    return;
                PedometerEntity entity = entities.get(position);
                if (Validator.isEmpty(entity.getUserName()))
                    return;
                Intent intent = new Intent(getActivity(), PedometerHistoryDetailActivity.class);
                intent.putExtra("pedometer", entities.get(position));
                startActivity(intent);
            }
        });
    }

    private String getLastDate() {
        if (entities.size() > 0) {
            // Formats the date of the last item in the list; returns null when the list is empty.
            return DateUtils.formatFullDateTime(entities.get(entities.size() - 1).getDate());
        }
        return null;
    }

    private void initPresenter() {
        presenter = new InningHistoryPresenter(getActivity(), new InningCallback() {
            @Override
            public void onPedometerLoaded(List<PedometerEntity> data) {
                loadingMore = false;
                stopLoading();
                // The result goes through the handler, so showEntities runs on the handler's
                // thread rather than the callback's.
                handler.obtainMessage(1, data).sendToTarget();
            }

            @Override
            public void onInningsLoaded(List<InningEntity> data) {
            }

            @Override
            public void onPedometerError(String error) {
                loadingMore = false;
                stopLoading();
                // A message with no object makes showEntities keep the existing items, or show the
                // empty view if there are none.
                handler.obtainMessage(1).sendToTarget();
                if (!Validator.isEmpty(error)) {
                    ToastUtil.showToast(error);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Message 1 carries either a page list or null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (msg.obj != null)
                        showEntities((List<PedometerEntity>) msg.obj);
                    else
                        showEntities(null);
                    break;
                }
            }
        }
    };

    private void showEntities(List<PedometerEntity> data) {
        //Keep the existing items when nothing new arrives
        if (data == null || data.size() == 0) {
            if (entities.size() > 0)
                return;
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        List<PedometerEntity> formatedEntities = new ArrayList<>();
        //Insert a header entity before each new month
        if (entities.size() > 0)
            formatedEntities.addAll(entities);
        for (int i = 0; i < data.size(); i++) {
            // A header is added when the data starts an empty list, when the first new item's
            // month differs from the last kept item's, or when an item's month differs from the
            // one before it. For i = 0 the last test compares the item with itself and is false.
            // For example, an empty list plus Mar 3, Mar 2 and Feb 28 gives header(Mar), Mar 3,
            // Mar 2, header(Feb), Feb 28.
            if ((formatedEntities.size() == 0 && i == 0) ||
                    (i == 0 && !isSameMonth(formatedEntities.get(formatedEntities.size() - 1), data.get(i))) ||
                    !isSameMonth(data.get(i - 1 < 0 ? 0 : i - 1), data.get(i))) {
                PedometerEntity e = new PedometerEntity();
                // The header carries only the month's date; its other fields keep their defaults.
                e.setDate(data.get(i).getDate());
                formatedEntities.add(e);
            }
            formatedEntities.add(data.get(i));
        }
        //Total steps of each month section, keyed by its header position
        List<Map<Integer, Integer>> integerLists = new ArrayList<>();
        //Record the first position of each section header
        int startPos = 0;
        int daysCount = 0;
        // Walks the merged list. At each month change it records the previous section as its
        // header position mapped to summed steps, then restarts at the new header. In the example
        // above this gives {0: steps of Mar 3 and Mar 2} and {3: steps of Feb 28}; the first item
        // of a section, its header, is not counted.
        for (int i = 0; i < formatedEntities.size(); i++) {
            if (i != 0) {
                if (isSameMonth(formatedEntities.get(i - 1), formatedEntities.get(i))) {
                    daysCount += formatedEntities.get(i).getSteps();
                    continue;
                }
                integerLists.add(buildMonthMap(startPos, daysCount));
            }
            startPos = i;
            daysCount = 0;
        }
        // Closes the last section, for which the loop never meets a month change.
        integerLists.add(buildMonthMap(startPos, daysCount));
        adapter.setSectionCounts(integerLists);
        // The merged list replaces entities, so earlier pages and their headers are kept for the
        // next merge.
        entities.clear();
        entities.addAll(formatedEntities);
        adapter.setEntities(entities);
    }

    private void loadData() {
        startLoading();
        if (DensityUtils.isNetworkAvailable(getActivity()))
            presenter.loadPedometerHistory(getLastDate());
        else {
            stopLoading();
            showEntities(null);
        }
    }

    /**
     * Compares the year and month fields, so March of two different years are different months.
     * Both dates must be non-null.
     */
    private boolean isSameMonth(PedometerEntity entityOne, PedometerEntity entityTwo) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(entityOne.getDate());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(entityTwo.getDate());
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }

    private Map<Integer, Integer> buildMonthMap(int startPos, int daysCount) {
        // Returns a one-entry map from the header's list position to the section's step total.
        Map<Integer, Integer> integerMap = new HashMap<>();
        integerMap.put(startPos, daysCount);
        return integerMap;
    }

    //Show rotating animation
    private void startLoading() {
        // Sets a frame animation as the image background. Its start is posted to the image view's
        // queue instead of being called during onCreateView.
        loadingImage.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoading() {
        // loadingAnimation is set by startLoading, which loadData calls from onCreateView before
        // any presenter callback can arrive.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }
}
