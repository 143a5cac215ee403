/*
 * Shows the user's point total and a list of milestones. onCreate binds the views, sets up the
 * toolbar and the list adapter, creates the two presenters, then asks each for its data. The
 * presenter callbacks post their results to uiHandler, where message 0 carries the points and
 * message 1 the milestone list. onLeftClick opens MallWebActivity.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.MileStoneAdapter;
import com.talvidex.lenwave.entities.MileStoneEntity;
import com.talvidex.lenwave.presenter.MilestonePresenter;
import com.talvidex.lenwave.presenter.PointsPresenter;
import com.talvidex.lenwave.views.callback.MileStoneCallback;
import com.talvidex.lenwave.views.callback.StepCallback;

import java.util.List;

public class IntegrationTaskActivity extends BaseActivity {
    private TextView totalView;
    private ListView listView;
    private PointsPresenter pointsPresenter;
    private MilestonePresenter mileStonePresenter;
    private MileStoneAdapter mileStoneAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integration_task);
        initViews();
        initToolBar();
        // The adapter must be attached after initViews binds listView and before any milestone
        // message can arrive.
        setupMileStoneList();
        createPresenters();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Both requests are sent together, and their results may arrive in either order because
        // each one updates a separate view.
        pointsPresenter.requestPoints();
        mileStonePresenter.loadMilestones();
    }

    @Override
    protected void initViews() {
        super.initViews();
        totalView = (TextView) findViewById(R.id.tv_integration);
        listView = (ListView) findViewById(R.id.list_view);
    }


    private void createPresenters() {
        pointsPresenter = new PointsPresenter(this, new StepCallback() {
            @Override
            public void onPointsLoaded(int points) {
                // Presenter callbacks post to uiHandler, so views are updated on the thread that
                // created the handler. The points value is boxed, and case 0 unboxes it.
                uiHandler.obtainMessage(0, points).sendToTarget();
            }

            @Override
            public void onPointsFailed() {

            }
        });

        mileStonePresenter = new MilestonePresenter(this, new MileStoneCallback() {
            @Override
            public void onMileStonesLoaded(List<MileStoneEntity> result) {
                // The list is passed on as is; updateMileStones decides whether it replaces the
                // list already shown.
                uiHandler.obtainMessage(1, result).sendToTarget();
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void setupMileStoneList() {
        mileStoneAdapter = new MileStoneAdapter(this);
        listView.setAdapter(mileStoneAdapter);
    }

    /**
     * A null or empty result keeps the milestones already shown rather than clearing them.
     */
    private void updateMileStones(List<MileStoneEntity> mileStones) {
        if (mileStones != null && mileStones.size() > 0) {
            mileStoneAdapter.getDataList().clear();
            mileStoneAdapter.getDataList().addAll(mileStones);
            mileStoneAdapter.notifyDataSetChanged();
        }
    }

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Unboxes the Integer that onPointsLoaded put into the message.
                    int points =(int) msg.obj;
                    totalView.setText(points + "");
                    break;
                case 1:
                    updateMileStones((List<MileStoneEntity>) msg.obj);
                    break;
            }
        }
    };

    private void initToolBar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.integration);
        getToolbarHelper().setActionText(R.string.exchange);
    }

    /**
     * Starts MallWebActivity and expects no result back.
     */
    @Override
    public void onLeftClick() {
        Intent intent = new Intent(this, MallWebActivity.class);
        startActivity(intent);
    }
}
