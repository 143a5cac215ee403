package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.RopeTripEntity;

import java.util.List;

public class MixRopeTripColorAdapter extends BaseAdapter {

    private Context context;
    private List<RopeTripEntity> trips;
    private int trackWidth;
    private InningEntity inning;
    private int maxRopeCount = 100;

    public MixRopeTripColorAdapter(Context context, List<RopeTripEntity> trips, int screenWidth) {
        this.context = context;
        this.trips = trips;
        this.trackWidth = screenWidth - DensityUtils.dpToPx(context, 50.0F);
    }

    public void bindInning(InningEntity newInning, RopeSkippingDataBean inningData) {
        if (newInning != null) {
            inning = newInning;
            maxRopeCount = inningData.getInning_MaxRopeCount();
        }
    }

    @Override
    public int getCount() {

        return trips.size();
    }

    @Override
    public Object getItem(int position) {
        return trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MixRopeTripColorViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mix_rope_history_list, null);
            holder = new MixRopeTripColorViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MixRopeTripColorViewHolder) convertView.getTag();
        }
        if (trips != null)
            holder.bind(position, trips.get(position));

        return convertView;
    }

    /**
     * 绊绳数据 View Holder
     */
    class MixRopeTripColorViewHolder {
        private View progressView;
        private TextView numberView;
        private TextView curValueView;
        private TextView timeView;


        public MixRopeTripColorViewHolder(View view) {
            bindViews(view);
        }

        private void bindViews(View view) {
            progressView = view.findViewById(R.id.mProgress);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            numberView = (TextView) view.findViewById(R.id.tv_number);
            curValueView = (TextView) view.findViewById(R.id.tv_cur_value);
            timeView.setTypeface(FontLoader.getTypeface());
            curValueView.setTypeface(FontLoader.getTypeface());
            numberView.setTypeface(FontLoader.getTypeface());
            numberView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // 计算进度条长度
        private float computeWidth(float rate, int paddingLeft) {
            if (maxRopeCount == 0) {
                return 0;
            }
            return (trackWidth - paddingLeft) * (rate / (float) maxRopeCount) + paddingLeft;
        }

        // 设置进度条长度
        private void setBarWidth(float width) {
            ViewGroup.LayoutParams lp = progressView.getLayoutParams();
            lp.width = (int) width;
            progressView.setLayoutParams(lp);
        }

        private void bind(int trackSeekPos, RopeTripEntity newTrip) {
            if (newTrip != null) {
                numberView.setText("" + (newTrip.getStumbleIndex() + 1));
                curValueView.setText("" + newTrip.getStampCount());

                if (newTrip.getStampCount() == 0) {
                    progressView.setVisibility(View.INVISIBLE);
                    numberView.setVisibility(View.INVISIBLE);
                    curValueView.setVisibility(View.INVISIBLE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    numberView.setVisibility(View.VISIBLE);
                    curValueView.setVisibility(View.VISIBLE);
                }
                int totalFre = 0;
                float totalTime = 0f;
                for (int n = 0; n <= trackSeekPos && n < trips.size(); n++) {
                    RopeTripEntity trip = trips.get(n);
                    if (trip != null) {
                        totalFre += trip.stampCount;
                        totalTime += trip.getStampDuration();
                    }
                }
                timeView.setText(DateUtils.formatDurationUnits(newTrip.getStampDuration()));
                setBarWidth(computeWidth(newTrip.getStampCount(), DensityUtils.dpToPx(context, 15.0F)));
            }
        }
    }

}
