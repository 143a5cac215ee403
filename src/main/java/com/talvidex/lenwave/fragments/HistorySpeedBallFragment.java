package com.talvidex.lenwave.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.DailyDataDao;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.UserEntity;

import java.util.List;

/**
 * Shows the stored speed-ball stats for the single day passed to newInstance. The date is read
 * only from the fragment arguments.
 */
public class HistorySpeedBallFragment extends Fragment {

    private int year;
    private int month;
    private int day;
    private View rootView;
    private TextView durationView;
    private TextView calorieView;
    private TextView countView;
    private TextView critCountView;
    private TextView avePowerView;
    private TextView aveFrequencyView;
    private TextView maxPowerView;
    private TextView maxFrequencyView;
    private DailyDataDao speedBallDao;
    private DeviceInfo deviceInfo;
    private UserEntity user;

    /**
     * The date goes into the argument Bundle under "year", "month" and "day", and onCreate reads
     * back these same keys. A key that is missing reads back as 0.
     */
    public static Fragment newInstance(int year, int month, int day) {

        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        HistorySpeedBallFragment fragment = new HistorySpeedBallFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        year = getArguments().getInt("year");
        month = getArguments().getInt("month");
        day = getArguments().getInt("day");
        if (year == 0 ) {
            return;
        }
        if (month == 0) {
            return;
        }
        if (day == 0) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_history_speedball, null);
        initViews(rootView);
        // initData must run before loadData, because loadData uses the dao, the user and the
        // device that initData sets.
        initData();
        loadData();

        return rootView;
    }

    private void initViews(View rootView) {

        durationView = (TextView)rootView.findViewById(R.id.tv_duration);
        calorieView = (TextView)rootView.findViewById(R.id.tv_calorie);
        countView = (TextView)rootView.findViewById(R.id.tv_count);
        critCountView = (TextView)rootView.findViewById(R.id.tv_crit_count);
        avePowerView = (TextView)rootView.findViewById(R.id.tv_ave_power);
        aveFrequencyView = (TextView)rootView.findViewById(R.id.tv_ave_fre);
        maxPowerView = (TextView)rootView.findViewById(R.id.tv_max_power);
        maxFrequencyView = (TextView)rootView.findViewById(R.id.tv_max_fre);
    }

    /**
     * INVISIBLE keeps the space of the duration and calorie views in the layout. Only call this
     * after onCreateView, because the views are null before that.
     */
    public void hideStats(){
        durationView.setVisibility(View.INVISIBLE);
        calorieView.setVisibility(View.INVISIBLE);
    }

    public void showStats(){
        durationView.setVisibility(View.VISIBLE);
        calorieView.setVisibility(View.VISIBLE);
    }

    private void initData() {

        speedBallDao = new DailyDataDao(getContext());
        deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();
        user = AuthSession.getUser();
    }

    /**
     * The query is keyed by date, the current user's name and the current device type. Only the
     * first row is shown. A null or empty result leaves the layout's default text in place.
     */
    private void loadData() {

        List<TodayDataBean> developSpeedBallDataBeans =
                speedBallDao.getDailyData(year, month, day, user.getUser_UserName(),
                        deviceInfo.getDeviceType());

        if (developSpeedBallDataBeans != null && developSpeedBallDataBeans.size() > 0) {
            showData(developSpeedBallDataBeans.get(0));
        }
    }

    private void showData(TodayDataBean dataBean) {

        // The duration is divided by 60 before the minutes label is added.
        String viewData = String.format(getString(R.string.format_speed_history_duration),
                dataBean.getTodayDuration() / 60) + " "+getString(R.string.min);
        durationView.setText(viewData);
        // The value is cast to int so the format gets a whole number. Any fraction is dropped, so
        // 12.9 shows as 12.
        viewData = String.format(getString(R.string.format_speed_history_calories),
                (int)dataBean.getTodayKaluli());
        calorieView.setText(viewData);
        countView.setText("" + dataBean.getTodayBeatTimes());
        viewData = String.format(getString(R.string.format_speed_history_crit_count),
                dataBean.getCritCount());
        critCountView.setText(viewData);
        avePowerView.setText(dataBean.getAvePower() +" N");
        aveFrequencyView.setText(dataBean.getAveFrequency()+" "+getString(R.string.times));
        maxPowerView.setText(dataBean.getMaxPower() +" N");
        maxFrequencyView.setText(dataBean.getMaxFrequency() +" "+getString(R.string.times));
    }
}
