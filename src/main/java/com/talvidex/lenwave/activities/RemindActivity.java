/*
 * Shows the user's reminders, working through CalendarReminder, which handles both event calls
 * (queryEvents, addEvent, deleteEvent, updateReminder) and a local list of Remind records
 * (saveRemind, getAllReminds, deleteAllReminds). Each change goes to CalendarReminder first. On
 * success, the screen rereads the local list through reloadReminds and redraws it in showReminds.
 * onCreate must run initViews before loadData and syncReminds, because both use the views it looks
 * up. A date picked in the picker adds an event, a long press on a row asks before deleting it,
 * and the row toggles switch an event off or on.
 */
package com.talvidex.lenwave.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.RemindAdapter;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.Remind;
import com.talvidex.lenwave.utils.CalendarReminder;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.ProgressCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Date;
import java.util.List;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

public class RemindActivity extends BaseActivity {

    /**
     * Created on the first non-empty list and reused after that, so its toggle callbacks and the
     * long-press listener are set up only once.
     */
    private RemindAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    private ListView remindList;
    private TextView noDataView;
    /**
     * Single source for both the event calls and the local Remind list. Every redraw reads from
     * the local list.
     */
    private CalendarReminder remindManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);

        initToolbar(R.id.bar);

        setTitle(R.string.remind);
        getToolbarHelper().setRightButtonIcon(R.mipmap.ico_add);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Adds an 8 dp top margin, converted to pixels for this screen's density, to the toolbar's
        // right icon.
        lp.setMargins(0, DensityUtils.dpToPx(RemindActivity.this, 8.0F), 0, 0);
        getToolbarHelper().findView(R.id.right_button_icon).setLayoutParams(lp);

        remindManager = new CalendarReminder(RemindActivity.this);

        initViews();
        loadData();
        // Syncs right away, so the list reflects current events without a manual pull.
        syncReminds();
    }

    @Override
    protected void initViews() {
        noDataView = (TextView) findViewById(R.id.noDataMsg);
        remindList = (ListView) findViewById(R.id.remindList);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
    }

    @Override
    public void onLeftClick() {
        // Opens a 24-hour date and time picker with no preset date. Only a confirmed choice
        // reaches createReminder.
        SlideDateTimePicker picker =
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(new SlideDateTimeListener() {
                            @Override
                            public void onDateTimeSet(Date date) {
                                createReminder(date);
                            }
                        })
                        .setInitialDate((Date) null)
                        .setIs24HourTime(true)
                        .build();

        picker.show();
    }

    @Override
    protected void loadData() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top triggers a sync.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    syncReminds();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                }
            }
        });
    }

    private void syncReminds() {
        // The spinner turned on here is turned off in both callbacks, so it does not stay on after
        // a reply.
        refreshLayout.setRefreshing(true);

        remindManager.queryEvents(RemindActivity.this, new CalendarReminder.QueryCallback() {
            @Override
            public void onSuccess(List<Remind> remindEvents) {
                refreshLayout.setRefreshing(false);
                // A non-empty result replaces the local store. An empty result clears it and redraws.
                if (remindEvents.size() > 0) {
                    replaceReminds(remindEvents);
                    onRemindsLoaded(remindEvents);
                } else {
                    remindManager.deleteAllReminds();
                    reloadReminds();
                }
            }

            @Override
            public void onFailure(String msg) {
                refreshLayout.setRefreshing(false);
                // A failure leaves the local list and the screen as they were.
                ToastUtil.showToast(msg);
            }
        });
    }

    private void createReminder(Date date) {
        // Passes the picked date in both date positions, together with an empty string and 0. The
        // list is redrawn from the local store only on success.
        remindManager.addEvent(RemindActivity.this, getString(R.string.lenwave_remind), getString(R.string.app_name), "", date, date, 0,
                new CalendarReminder.InsertCallback() {
                    @Override
                    public void onSuccess(String s, long l) {
                        reloadReminds();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtil.showToast(msg);
                    }
                });
    }

    private void deleteRemind(Remind remind) {
        // Deletion goes by event id, not by list position.
        int eventId = remind.getRemind_eventId();
        remindManager.deleteEvent(RemindActivity.this, eventId, new CalendarReminder.DeleteCallback() {
            @Override
            public void onSuccess() {
                reloadReminds();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    private void replaceReminds(List<Remind> reminds) {
        // Clearing first ensures that records missing from the query result do not stay in the
        // store. The loop then saves each result in order.
        remindManager.deleteAllReminds();

        for (int i = 0; i < reminds.size(); i++) {
            remindManager.saveRemind(reminds.get(i));
        }
        reloadReminds();
    }

    private void reloadReminds() {
        // Reads the local store rather than the query result, so the screen shows what was
        // actually saved.
        List<Remind> reminds = remindManager.getAllReminds();
        showReminds(reminds);
    }

    private void showReminds(List<Remind> reminds) {
        // A null list and an empty list both lead to the empty-state branch.
        if (reminds != null && reminds.size() > 0) {
            noDataView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new RemindAdapter(this, new ProgressCallback() {
                    // do on/off the schedule
                    @Override
                    public void onReminderOff(int position) {
                        // onReminderOff turns the event off and onReminderOn turns it on. The item
                        // is looked up by position at the moment of the tap.
                        remindManager.updateReminder(RemindActivity.this, adapter.getItem(position).getRemind_eventId(), false,
                                new CalendarReminder.UpdateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        reloadReminds();
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        ToastUtil.showToast(msg);
                                    }
                                });
                    }

                    @Override
                    public void onReminderOn(int position) {
                        // Same as onReminderOff but passes true. The item is looked up by its
                        // position at the moment of the tap.
                        remindManager.updateReminder(RemindActivity.this, adapter.getItem(position).getRemind_eventId(), true,
                                new CalendarReminder.UpdateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        reloadReminds();
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        ToastUtil.showToast(msg);
                                    }
                                });
                    }
                });
                // Items are filled in before setAdapter, so the first draw already shows them.
                adapter.getItems().clear();
                adapter.getItems().addAll(reminds);
                adapter.notifyDataSetChanged();
                remindList.setAdapter(adapter);

                remindList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {
                        com.afollestad.materialdialogs.AlertDialogWrapper.Builder dialog = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(RemindActivity.this)
                                .setTitle(R.string.calender_delete_alert_title);
                        // The shown dialog is cast to MaterialDialog so the title can be colored
                        // red and the message and both buttons given the normal text color.
                        dialog.setOnShowListener(shown -> {
                            MaterialDialog md = (MaterialDialog) shown;
                            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
                            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
                            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
                            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
                        });
                        dialog.setMessage(R.string.calender_delete_alert_msg)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Reads the adapter and the item when OK is tapped, using
                                        // the position captured by the long press.
                                        RemindAdapter adp = (RemindAdapter) parent.getAdapter();
                                        deleteRemind(adp.getItem(position));
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null);
                        dialog.show();
                        // Returning false leaves the long press unconsumed by this listener.
                        return false;
                    }
                });
            } else {
                // Later calls only swap the items and notify the adapter, keeping the same adapter
                // and listeners.
                adapter.getItems().clear();
                adapter.getItems().addAll(reminds);
                adapter.notifyDataSetChanged();
            }
        } else {
            // Hiding the refresh layout also hides the list and its pull-to-refresh, and the empty
            // view takes their place. They return when a later reload finds items.
            noDataView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void onRemindsLoaded(List<Remind> reminds) {
    }
}
