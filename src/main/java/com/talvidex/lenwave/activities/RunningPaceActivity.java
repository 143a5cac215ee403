/*
 * Shows the pace of each track segment of a run, with the average and fastest pace above the list.
 * onCreate reads the serialized run from the launching intent, then builds the views, the toolbar
 * and an adapter over the shared segments list, and only then does loadData refill that list. A
 * run under 1000 in distance shows only a notice instead of the list. A final segment under 1000
 * is moved out of the rows into a footer line that shows its time.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.PaceListAdapter;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.entities.SegmentEntity;

import java.util.ArrayList;
import java.util.List;

public class RunningPaceActivity extends BaseActivity {

    private ListView paceList;

    private TextView avePaceView, fastestPaceView;

    /**
     * The same list instance is handed to the adapter in initAdapter, so loadData refills it in
     * place and notifyDataSetChanged then sees the new rows.
     */
    private List<SegmentEntity> segments = new ArrayList<>();

    private TextView less1kmView;

    private PaceListAdapter adapter;

    private RunningInningFileEntity inning;

    private SegmentEntity lastSegment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_pace);
        // Without this extra the activity stops after setting the layout, so views, adapter and
        // data are never set up.
        inning = (RunningInningFileEntity) getIntent().getSerializableExtra("InningEntity");
        if (inning == null) {
            return;
        }
        initViews();
        setupToolbar();
        initAdapter();
        loadData();
    }

    @Override
    protected void initViews() {
        paceList = (ListView) findViewById(R.id.paceList);
        avePaceView = (TextView) findViewById(R.id.ave_pace_value);
        fastestPaceView = (TextView) findViewById(R.id.fastest_pace_value);
        less1kmView = (TextView) findViewById(R.id.less1km);
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.pace);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The row width passed to the adapter is the screen width minus 80dp, e.g. 1080px at 3x
        // density gives 1080 - 240 = 840px.
        adapter = new PaceListAdapter(this, segments, width - DensityUtils.dp2px(this, 80));
        paceList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Starts in the short-run state; the list replaces the notice only once distance reaches
        // 1000.
        paceList.setVisibility(View.GONE);
        less1kmView.setVisibility(View.VISIBLE);
        if (inning == null || inning.distance < 1000) {
            return;
        }
        paceList.setVisibility(View.VISIBLE);
        less1kmView.setVisibility(View.GONE);
        if (inning.track == null) {
            return;
        }
        List<SegmentEntity> segmentEntities = inning.track.segment;
        // track.segment must hold at least one entry here, because both get(size - 1) and the
        // later get(0) index into it.
        lastSegment = segmentEntities.get(segmentEntities.size() - 1);
        if (lastSegment.distance < 1000) {
            TextView footer = new TextView(this);
            footer.setTextSize(10);
            footer.setPadding(DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10), 0, 0);
            footer.setText(String.format(getString(R.string.pace_last_tip), DateUtils.formatClockSeconds(lastSegment.getTimes())));
            paceList.addFooterView(footer);
            // This removes the short tail from the run's own segment list, so it is neither drawn
            // as a row nor counted in the pace range.
            segmentEntities.remove(segmentEntities.size() - 1);
        }
        segments.clear();
        segments.addAll(segmentEntities);
        // The lowest value is shown as the fastest pace, so a larger value means slower running;
        // e.g. paces 300, 280 and 320 give the adapter the range 280 to 320.
        float minPace = segments.get(0).pace;
        float maxPace = segments.get(0).pace;
        for (int i = 1; i < segments.size(); i++) {
            minPace = Math.min(segments.get(i).pace, minPace);
            maxPace = Math.max(segments.get(i).pace, maxPace);
        }
        adapter.setPaceRange(minPace, maxPace);
        adapter.notifyDataSetChanged();
        avePaceView.setText(DateUtils.formatDegrees(inning.ave_pace));
        fastestPaceView.setText(DateUtils.formatDegrees(minPace));
    }


}
