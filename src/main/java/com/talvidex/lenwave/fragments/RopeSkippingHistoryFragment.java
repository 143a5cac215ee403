package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.RopeHistoryDetailsActivity;
import com.talvidex.lenwave.adapters.RopeHistoryAdapter;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.PedometerEntity;
import com.talvidex.lenwave.presenter.InningHistoryPresenter;
import com.talvidex.lenwave.utils.InningStatsUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.InningCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

/**
 * Lists rope-skipping innings (device type 2), newest first. Data comes from the network, or from
 * InningDao when offline. A pull at the top reloads, at the bottom loads older innings; a tap opens
 * the record and a long press deletes it.
 */
public class RopeSkippingHistoryFragment extends AbstractFragment {

    public static final String TAG = "RopeSkippingHistoryFragment";

    private ListView listView;
    private View noDataView;
    private SwipyRefreshLayout refreshLayout;
    private RopeHistoryAdapter adapter;

    private InningHistoryPresenter presenter;

    public static RopeSkippingHistoryFragment newInstance() {
        return new RopeSkippingHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rope_skipping_history, null);
        bindViews(view);
        initListView();
        initPresenter();
        loadData(null);
        return view;
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.rope_skipping);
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

    @Override
    public void refreshData() {
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_history_list);
        noDataView = view.findViewById(R.id.rl_no_data);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    adapter.getItems().clear();
                    loadData(null);
                } else {
                    loadData(getLastStartTime());
                }
            }
        });
    }

    private void initListView() {
        adapter = new RopeHistoryAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InningEntity inning = adapter.getItem(position);
                Intent intent = new Intent(getActivity(), RopeHistoryDetailsActivity.class);
                intent.putExtra("inningEntity", inning);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                InningEntity inning = adapter.getItem(position);
                // The inning still running on the rope cannot be deleted.
                DeviceSession session = DeviceSession.getCurrentSession();
                if (session != null && session.getCurrentInning() != null
                        && !session.getCurrentInning().isStopped()
                        && session.getCurrentInning().getInning_Guid().equals(inning.getInning_Guid())) {
                    ToastUtil.showToast(R.string.history_delete_cur_warring);
                    return true;
                }
                confirmDelete(inning);
                return true;
            }
        });
    }

    private void initPresenter() {
        presenter = new InningHistoryPresenter(getActivity(), new InningCallback() {
            @Override
            public void onInningsLoaded(List<InningEntity> innings) {
                // The result goes through the handler, so showList runs on the main thread.
                handler.obtainMessage(1, innings).sendToTarget();
            }

            @Override
            public void onError(String message) {
                handler.obtainMessage(1).sendToTarget();
                if (isAdded() && !Validator.isEmpty(message)) {
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onPedometerLoaded(List<PedometerEntity> pedometers) {
            }

            @Override
            public void onPedometerError(String message) {
            }
        });
    }

    /**
     * A null start time loads the newest innings; otherwise those after it.
     */
    private void loadData(String startTime) {
        if (DensityUtils.isNetworkAvailable(getActivity())) {
            presenter.loadInningHistory(2, startTime);
        } else {
            // Offline the stored innings are shown all at once, so a bottom pull adds nothing.
            List<InningEntity> innings = startTime == null
                    ? InningDao.listInningsByDevice(AuthSession.getUsername(), 2) : null;
            showList(innings);
        }
    }

    private String getLastStartTime() {
        int size = adapter.getItems().size();
        return size > 0 ? adapter.getItems().get(size - 1).getInning_StartTime() : null;
    }

    /**
     * Appends the innings; the empty state shows only when no row is left.
     */
    private void showList(List<InningEntity> innings) {
        if (!isAdded()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        if (innings != null) {
            adapter.getItems().addAll(innings);
            adapter.notifyDataSetChanged();
        }
        boolean empty = adapter.getItems().size() == 0;
        noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void confirmDelete(final InningEntity inning) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        adapter.getItems().remove(inning);
                        showList(null);
                        InningStatsUtils.deleteInning(inning, null);
                    }
                }).build();
        dialog.setContent(getString(R.string.running_history_delete_tip));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showList((List<InningEntity>) msg.obj);
            }
        }
    };
}
