package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.SegmentEntity;

import java.util.List;

public class PaceListAdapter extends BaseAdapter {

    private Context context;
    private List<SegmentEntity> segments;

    private TextView paceValueView;
    private TextView kmNumView;
    private View progressView;
    private RelativeLayout progressBgView;

    private float maxPace = 0.0f;
    private float currentPace = 0;
    private float totalWidth;

    public PaceListAdapter(Context context, List<SegmentEntity> segments, int width) {
        this.context = context;
        this.segments = segments;
        totalWidth = width;
    }

    @Override
    public int getCount() {
        return segments.size();
    }

    @Override
    public Object getItem(int position) {
        return segments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pace_list, null);
        bindViews(view);
        SegmentEntity segment = segments.get(position);
        if (segment != null) {
            kmNumView.setText(position + 1 + "");
            paceValueView.setText(DateUtils.formatDegrees(segment.pace));
            progressBgView.setVisibility(View.GONE);
            if (segment.pace == currentPace)
                progressBgView.setVisibility(View.VISIBLE);
            setBarWidth(computeBarWidth(segment.pace));
        }
        return view;
    }

    private void bindViews(View view) {
        progressBgView = (RelativeLayout) view.findViewById(R.id.progress_bg_view);
        progressView = view.findViewById(R.id.progress);
        kmNumView = (TextView) view.findViewById(R.id.km_num);
        paceValueView = (TextView) view.findViewById(R.id.pace_value);
    }

    // 计算进度条长度
    private float computeBarWidth(float pace) {
        if (maxPace == 0.0f) {
            return 0.0f;
        }
        return ((totalWidth - paceValueView.getWidth() - kmNumView.getWidth()) / maxPace) * pace + paceValueView.getWidth() + kmNumView.getWidth();
    }

    // 设置进度条长度
    private void setBarWidth(float width) {
        ViewGroup.LayoutParams lp = progressView.getLayoutParams();
        lp.width = (int) width;
        progressView.setLayoutParams(lp);
    }

    public void setPaceRange(float pace, float max) {
        maxPace = max;
        currentPace = pace;
    }
}
