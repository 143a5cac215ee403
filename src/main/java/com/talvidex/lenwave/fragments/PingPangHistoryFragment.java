/*
 * Lists table-tennis innings, grouped under month header rows, and lets the user open or delete
 * them. With a network, loadData asks InningHistoryPresenter; its callback posts the result to
 * handler as message 1, and handleMessage calls showList. Without a network, InningDao is read and
 * the result goes to showList directly. inningList is the shared state: showList rebuilds it with
 * headers and hands it to the adapter, paging reads its last start time, and clicks index into it.
 * A top pull reloads from scratch, a bottom pull appends, and a confirmed long press removes an
 * inning and deletes it through InningStatsUtils.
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
import com.talvidex.lenwave.activities.PingPongHistoryDetailActivity;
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

public class PingPangHistoryFragment extends AbstractFragment {

    public static final String TAG = "PingPangHistoryFragment";

    private PinnedSectionListView listView;
    private InningListAdapter adapter;
    private RelativeLayout loadingLayout;
    private RelativeLayout noDataLayout;

    private SwipyRefreshLayout refreshLayout;
    /**
     * The scroll listener sets this at the bottom of the list, and the presenter callbacks set it
     * back to false.
     */
    private boolean loadingMore = false;
    /**
     * inningList holds exactly the rows the adapter shows, month headers included, so adapter
     * positions index straight into it.
     */
    private List<InningEntity> inningList = new ArrayList<>();

    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    private InningDataPresenter deviceDataPresenter;
    private InningHistoryPresenter presenter;

    public static PingPangHistoryFragment newInstance() {
        return new PingPangHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_history, null);

        bindViews(view);
        initListView();
        initPresenters();

        loadData();
        return view;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.pingpang);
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
    public void onFlingOver(int velocityY, long duration) {

    }

    private void bindViews(View view) {
        listView = (PinnedSectionListView) view.findViewById(R.id.lv_history_list);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loading);
        loadingImage = (ImageView) view.findViewById(R.id.loadingIv);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // A top pull clears the list first, so getLastStartTime returns null and the
                // reload replaces the rows instead of appending to them.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    inningList.clear();
                    loadData();
                } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    // A bottom pull asks for innings after the last start time shown; offline it
                    // only stops the spinner.
                    if (DensityUtils.isNetworkAvailable(getActivity()))
                        presenter.loadInningHistory(3, getLastStartTime());
                    else
                        refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initPresenters() {
        presenter = new InningHistoryPresenter(getActivity(), new InningCallback() {
            @Override
            public void onInningsLoaded(List<InningEntity> innings) {
                loadingMore = false;
                stopLoadingAnim();
                // The list travels as message 1, so showList runs in handleMessage on the
                // handler's looper thread rather than on the callback's thread.
                handler.obtainMessage(1, innings).sendToTarget();
            }

            @Override
            public void onPedometerError(String message) {

            }

            @Override
            public void onPedometerLoaded(List<PedometerEntity> pedometers) {

            }

            @Override
            public void onError(String message) {
                loadingMore = false;
                stopLoadingAnim();
                // Message 1 with no object makes showList(null): the empty state appears only if
                // nothing is shown, otherwise the current rows stay.
                handler.obtainMessage(1).sendToTarget();
                // The error toast appears only while the fragment is added and the message is not
                // empty.
                if (PingPangHistoryFragment.this != null && isAdded()) {
                    if (!Validator.isEmpty(message))
                        ToastUtil.showToast(message);
                }
            }
        });

        deviceDataPresenter = new InningDataPresenter(getActivity(), new InningDeviceCallback() {
            @Override
            public void onInningLoaded(InningEntity inning, DeviceDataBean deviceDataBean) {
                // A null bean goes to this callback's own onError, which does nothing.
                if (deviceDataBean != null)
                    syncDeviceData(inning, deviceDataBean);
                else
                    onError("deviceDataBean == null");
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void initListView() {
        adapter = new InningListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
                    loadingMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions past the end of the list are ignored.
                if (inningList.size() <= position) {
                    return;
                }
                InningEntity inning = inningList.get(position);
                // Header rows are built with only a start time, so they have no guid and clicking
                // them does nothing.
                if (Validator.isEmpty(inning.getInning_Guid())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), PingPongHistoryDetailActivity.class);
                intent.putExtra("inningEntity", inning);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Every branch returns true, so a long press never also fires the click listener.
                if (inningList.size() <= position) {
                    return true;
                }
                InningEntity inning = inningList.get(position);
                if (Validator.isEmpty(inning.getInning_Guid())) {
                    return true;
                }

                // 检测删除的运动是不是在运动中
                DeviceSession deviceSession = DeviceSession.getCurrentSession();
                // The inning that the current DeviceSession is still recording (same guid, not
                // stopped) cannot be deleted; a warning toast is shown instead.
                if (deviceSession != null && deviceSession.getCurrentInning() != null
                        && !deviceSession.getCurrentInning().isStopped()
                        && deviceSession.getCurrentInning().getInning_Guid().equals(inning.getInning_Guid())) {
                    ToastUtil.showToast(R.string.history_delete_cur_warring);
                    return true;
                }

                confirmDelete(inning);
                return true;
            }
        });
    }

    private void loadData() {
        // Every load starts the loading animation, and each path that follows ends in
        // stopLoadingAnim.
        startLoadingAnim();
        if (DensityUtils.isNetworkAvailable(getActivity())) {
            // The 3 here is the same value removeInning compares with the device type.
            presenter.loadInningHistory(3, getLastStartTime());
        } else {
            // Offline, the DAO lists the stored innings for the signed-in user, and they are shown
            // straight away without going through handler.
            List<InningEntity> itemList = InningDao.listInningsByDevice(AuthSession.getUsername(), 3);
            stopLoadingAnim();
            showList(itemList);
        }
    }

    /**
     * The last row is always a real inning, because each header comes before its group, so its
     * start time marks where the next page begins; with an empty list the result is null, which
     * asks for the first page.
     */
    private String getLastStartTime() {
        String last = null;
        if (inningList.size() > 0) {
            last = inningList.get(inningList.size() - 1).getInning_StartTime();
        }
        return last;
    }

    private void showList(List<InningEntity> innings) {

        // Null and an empty page are handled alike.
        if (innings == null || innings.size() == 0) {
            /*
                数据为空, 提供两种操作
                1. 如果当前有数据，忽略之
                2. 如果当前无数据，显示空态
             */
            if (inningList.size() > 0) {
                return;
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                return;
            }
        }

        noDataLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // The merged list starts from the rows already shown, so a new page is appended after
        // them.
        List<InningEntity> list = new ArrayList<>();
        if (inningList.size() > 0) {
            list.addAll(inningList);
        }

        // 根据返回数据生成 list
        for (int i = 0; i < innings.size(); i++) {
            // A header is added before an inning when nothing is shown yet, when the first new
            // inning is in a different month from the last shown row, or when an inning is in a
            // different month from the one before it in the page. For an empty list and a page of
            // Mar 5, Mar 2, Feb 20, the result is H(Mar), Mar 5, Mar 2, H(Feb), Feb 20. At i == 0
            // the last clause compares the inning with itself, so it never adds a header.
            if ((list.size() == 0 && i == 0) || (i == 0 && !isSameMonth(list.get(list.size() - 1), innings.get(i))) || !isSameMonth(innings.get(i - 1 < 0 ? 0 : i - 1), innings.get(i))) {
                InningEntity header = new InningEntity();
                header.setInning_StartTime(innings.get(i).getInning_StartTime());
                list.add(header);
            }
            list.add(innings.get(i));
        }

        // 根据 list 生成 header info
        int headerPos = 0;
        // For each month, headerCounts sums getInning_Count over the rows after the header. A
        // header takes its month from its first inning, so it compares as the same month. For
        // H(Mar) at 0, rows counting 2 and 3, then H(Feb) at 3 and a row counting 1, sectionCounts
        // becomes [{0:5}, {3:1}].
        int headerCounts = 0;
        List<Map<Integer, Integer>> sectionCounts = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                if (isSameMonth(list.get(i - 1), list.get(i))) {
                    headerCounts += list.get(i).getInning_Count();
                    continue;
                } else {
                    sectionCounts.add(buildMonthMap(headerPos, headerCounts));
                }
            }
            headerPos = i;
            headerCounts = 0;
        }
        // The last section is only closed after the loop; list is never empty here, so at least
        // one map is added.
        sectionCounts.add(buildMonthMap(headerPos, headerCounts));

        adapter.setSectionCounts(sectionCounts);
        // inningList is replaced by the merged list, and that same list object is handed to the
        // adapter.
        inningList.clear();
        inningList.addAll(list);
        adapter.setInnings(inningList);
    }

    /**
     * The year and month fields are compared. If a start time fails to parse, that side
     * keeps the current time.
     */
    private boolean isSameMonth(InningEntity inning1, InningEntity inning2) {
        Calendar calendar1 = Calendar.getInstance();
        try {
            calendar1.setTime(DateUtils.parseFullDateTime(inning1.getInning_StartTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar2 = Calendar.getInstance();
        try {
            calendar2.setTime(DateUtils.parseFullDateTime(inning2.getInning_StartTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    private void confirmDelete(final InningEntity inning) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The row is removed from the screen first; the inning is then deleted
                        // through InningStatsUtils with no device data. Cancel does nothing.
                        removeInning(inning);
                        syncDeviceData(inning, null);
                    }
                }).build();
        dialog.setContent(getString(R.string.running_history_delete_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private Map<Integer, Integer> buildMonthMap(int position, int count) {
        // Each map has one entry: header position to summed inning count.
        Map<Integer, Integer> monthMap = new HashMap<>();
        monthMap.put(position, count);
        return monthMap;
    }

    private void syncDeviceData(InningEntity inning, DeviceDataBean deviceDataBean) {
        InningStatsUtils.deleteInning(inning, deviceDataBean);
    }

    private void startLoadingAnim() {
        loadingImage.setBackgroundResource(R.drawable.frame);
        // The frame drawable becomes the image background, and its AnimationDrawable is kept so
        // stopLoadingAnim can stop it.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        loadingImage.post(new Runnable() {
            @Override
            public void run() {
                // start() is deferred to the view's message queue instead of being called inline.
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnim() {
        // loadingAnimation is assigned only in startLoadingAnim, so this depends on a load having
        // started first; it also hides the loading overlay and ends the swipe spinner.
        if (loadingAnimation.isRunning())
            loadingAnimation.stop();
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void removeInning(InningEntity inning) {

        // 只处理乒乓球
        if (inning.getInning_DeviceType() == 3) {

            // 删除数据并更新显示
            if (inningList.size() > 0) {
                // remove(Object) matches by equals. filterValid then drops the header rows, and
                // inningList is cleared so that showList rebuilds the headers from scratch.
                // Removing the last inning makes filterValid return null, and showList shows the
                // empty state.
                inningList.remove(inning);
                List<InningEntity> list = filterValid(inningList);
                inningList.clear();
                showList(list);
            }
        }
    }

    private List<InningEntity> filterValid(List<InningEntity> oldInnings) {
        // Null and empty input both give null, which showList treats as no data.
        if (oldInnings == null) {
            return null;
        }
        if (oldInnings.size() == 0) {
            return null;
        }
        List<InningEntity> inningList = new ArrayList<>();
        for (int i = 0; i < oldInnings.size(); i++) {
            // Only rows with a guid are kept, which drops every header row.
            if (!Validator.isEmpty(oldInnings.get(i).getInning_Guid())) {
                inningList.add(oldInnings.get(i));
            }
        }
        return inningList;
    }

    @Override
    public void refreshData() {

    }

    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {

            // Only message 1 is handled; a null object is passed on as null.
            if (msg.what == 1) {
                if (msg.obj != null) {
                    showList((List<InningEntity>) msg.obj);
                } else {
                    showList(null);
                }
            }
        }
    };
}
