/*
 * Builds and binds one list row for a device record: name, icon, counters, last-sync text, a
 * connection-state icon and a seven-day line chart. getView inflates the row or reuses it through
 * a tagged ViewHolder and reapplies fixed chart styling. bindData then fills the text and click
 * handlers, and bindChart attaches chart data. Chart data come from TodayDataRepository for the
 * logged-in user and device type, or from random placeholder values when there are none. Building
 * them fills mDayLabels, mStepValueList and maxBeats, which the axis formatter, axis range and
 * highlight read later. The context field is set in getView and read by bindData, the click code,
 * the dialog and the marker, so getView must run first.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.DevicePlayActivity;
import com.talvidex.lenwave.bean.TodayDataBean;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.TodayDataRepository;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.ListUtils;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.devicerecord.DeviceRecord;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.MyMarkerView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MainDeviceAdapter {

    private Context context;
    private DeviceRecord deviceData;
    /**
     * Only written by the data-set builders, through Math.min.
     */
    private int minBeats;
    /**
     * Largest count seen by any data-set build; it starts at -1 so any count of 0 or more replaces
     * it, and only the constructor resets it.
     */
    private int maxBeats;
    private final int dayCount=7;

    /**
     * Holds an "MM-dd" label for each chart slot 0 to 6. The X-axis formatter reads it by casting
     * the axis value to a slot index.
     */
    protected String mDayLabels[]=new String[dayCount];
    /**
     * Counts per slot from the last real data-set build, with 0 in padded slots. Only buildDataSet
     * clears and refills it, so the placeholder build leaves it as it was.
     */
    private List<Integer> mStepValueList=new ArrayList<Integer>();
    /**
     * Gives at most one decimal, so 12.34 becomes "12.3" and 12.0 becomes "12".
     */
    private DecimalFormat mCalorieFormat = new DecimalFormat("#.#");
    /**
     * Parses stored dates and formats padded days. Dropping the first five characters of its
     * "yyyy-MM-dd" text leaves the "MM-dd" chart label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");

    /**
     * One adapter holds one DeviceRecord. Every getView call binds that same record, whatever
     * position it is given.
     */
    public MainDeviceAdapter(DeviceRecord data) {
        maxBeats=-1;
        deviceData = data;
    }

    /**
     * A non-null view must come from an earlier call, because its tag is cast back to ViewHolder.
     * Chart styling is reapplied on every call, whether the row is new or recycled.
     */
    public View getView(int i, View view, Context context) {
        this.context = context;
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_main_device, null);

            holder.nameView = (TextView) view.findViewById(R.id.tv_device_name);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_device_icon);
            holder.syncView = (TextView) view.findViewById(R.id.tv_sync_time);
            holder.countView = (TextView) view.findViewById(R.id.tv_counts);
            holder.calorieView = (TextView) view.findViewById(R.id.tv_calories);
            holder.durationView = (TextView) view.findViewById(R.id.tv_duration);
            holder.chart = (LineChart) view.findViewById(R.id.chart);
            holder.stateIcon = (ImageView) view.findViewById(R.id.iv_blueTooth_state);
            holder.container=(LinearLayout)view.findViewById(R.id.ll_main);
            // Storing the holder in the tag lets the reuse branch skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.chart.setDrawGridBackground(false);
        holder.chart.setDescription("");
        holder.chart.setTouchEnabled(true);
        holder.chart.setDragEnabled(false);
        holder.chart.setScaleEnabled(false);
        holder.chart.setPinchZoom(false);
        // Fixed offsets, in left, top, right, bottom order, replace the chart's automatic offset
        // calculation.
        holder.chart.setViewPortOffsets(40, 50, 40, 90);
        holder.chart.getLegend().setForm(Legend.LegendForm.NONE);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);

        // Both Y axes are hidden, yet the left axis still sets the vertical range in bindChart,
        // because the data set depends on it.
        holder.chart.getAxisLeft().setEnabled(false);
        holder.chart.getAxisRight().setEnabled(false);

        holder.chart.setAutoScaleMinMaxEnabled(true);

        bindData(holder, i, deviceData);

        return view;
    }

    /**
     * Opens the play screen directly, unless a started session of a different device type exists;
     * in that case it first asks to switch.
     */
    private void onDeviceClick(Context context, MyDeviceEntity device) {
        if (isOtherDeviceConnected(device.getDevice_Type())) {
            showSwitchDialog(device);
        } else {
            startPlayActivity(device);
        }
    }

    /**
     * Returns true only when a current session exists, has started, and its device type differs
     * from deviceType. With a started type-2 session, a click on type 2 gives false and a click on
     * type 5 gives true; no session gives false.
     */
    private boolean isOtherDeviceConnected(int deviceType) {

        DeviceSession deviceHandler = DeviceSession.getCurrentSession();
        if (deviceHandler != null && DeviceSession.getCurrentSession().isStarted()) {
            return DeviceSession.getCurrentSession().getDeviceInfo().getDeviceType() == deviceType ? false : true;
        }
        return false;
    }

    private void startPlayActivity(MyDeviceEntity device) {
        // Uses the context field, not the clicked view's context, and passes the entity under the
        // "device" extra.
        Intent intent = new Intent(context, DevicePlayActivity.class);
        intent.putExtra("device", device);
        context.startActivity(intent);
    }

    /**
     * Only called once isOtherDeviceConnected has returned true, so a current session exists when
     * its name is read for the message.
     */
    private void showSwitchDialog(final MyDeviceEntity device) {
        AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(context);

        // When shown, recolours the title, content and both buttons; the cast assumes the wrapper
        // builds a MaterialDialog.
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.google_red));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.colorText));
        });

        // Not cancelable, so only OK or Cancel closes it, and Cancel does nothing else.
        builder.setCancelable(false);
        String message = String.format(context.getString(R.string.device_switch_msg), DeviceSession.getCurrentSession().getDeviceInfo().getName());
        builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The old session is disconnected and disposed before the new screen starts, so
                // the play screen never sees it still current.
                DeviceSession.getCurrentSession().disconnectDevice();
                DeviceSession.getCurrentSession().dispose();

                startPlayActivity(device);
            }
        }).setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    public void bindData(ViewHolder holder, final int position, final DeviceRecord deviceRecord) {

        final MyDeviceEntity device = deviceRecord.device;

        // A non-empty remark takes precedence over the device's own name.
        if (Validator.isEmpty(device.Device_Remark)) {
            holder.nameView.setText(device.getDevice_Name());
        } else {
            holder.nameView.setText(device.getDevice_Remark());
        }

        // The name, the icon and the whole row all route to onDeviceClick with the same entity.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeviceClick(v.getContext(), deviceRecord.device);
            }
        });

        int deviceType = device.getDevice_Type();

        holder.nameView.setTextColor(getTypeColor(deviceType));

        holder.iconView.setImageResource(getBrightIconRes(deviceType));
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeviceClick(v.getContext(), deviceRecord.device);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeviceClick(v.getContext(), deviceRecord.device);
            }
        });

        // Types 1, 3 and 4 share format_swing, type 2 uses format_rope and type 5 uses format_hit,
        // each filled with rssi. Any other type leaves whatever text a recycled row already had.
        if (deviceType == 1) {
            holder.countView.setText(String.format(context.getString(R.string.format_swing), deviceRecord.rssi));
        }else if(deviceType == 4){
            holder.countView.setText(String.format(context.getString(R.string.format_swing), deviceRecord.rssi));
        }else if (deviceType== 2) {
            holder.countView.setText(String.format(context.getString(R.string.format_rope), deviceRecord.rssi));
        } else if(deviceType == 3){
            holder.countView.setText(String.format(context.getString(R.string.format_swing), deviceRecord.rssi));
        }else if(deviceType== 5){
            holder.countView.setText(String.format(context.getString(R.string.format_hit), deviceRecord.rssi));
        }

        // The distance field, formatted to at most one decimal, fills the calorie label.
        holder.calorieView.setText(String.format(context.getString(R.string.format_cost_calories),
                mCalorieFormat.format(deviceRecord.distance)));

        // The score field is cast to long before DateUtils.format turns it into the duration text.
        holder.durationView.setText(context.getString(R.string.duration) + "：" +
                DateUtils.format((long) deviceRecord.score));

        // With no last sync time, syncView keeps its earlier text.
        if (device.getDevice_LastSyncTime() != null) {
            holder.syncView.setText(context.getString(R.string.sync) + monthDayFormat.format(device.getDevice_LastSyncTime()));
        }

        // The state icon is hidden first, so a recycled row shows it only when the held DeviceInfo
        // matches this type and its state equals 9.
        holder.stateIcon.setVisibility(View.GONE);
        DeviceInfo  deviceInfo = DeviceInfoHolder.getInstance().getDeviceInfo();
        if(deviceInfo!=null){
            if(deviceInfo.getDeviceType()==deviceType&&deviceInfo.getState()==9){
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setImageResource(getStateIconRes(deviceType));
            }
        }

        bindChart(holder, deviceRecord);
    }

    /**
     * Each of types 1 to 5 has its own colour, and any other type falls back to type 1's colour.
     */
    private int getTypeColor(int deviceType) {

        if (deviceType == 1) {
            return Color.parseColor("#937cf8");
        } else if(deviceType==4){
            return Color.parseColor("#1ac497");
        } else if (deviceType == 2) {
            return Color.parseColor("#6ba3ff");
        } else if(deviceType == 3){
            return Color.parseColor("#ff754b");
        }else if(deviceType== 5){
            return Color.parseColor("#1ed2c7");
        }
        return Color.parseColor("#937cf8");
    }

    /**
     * Uses the same type mapping as getTypeColor, with type 1's fill as the fallback.
     */
    private Drawable getTypeFillDrawable(Context context, int deviceType) {

        if (deviceType== 1) {
            return ContextCompat.getDrawable(context, R.drawable.fade_device_badminton_linechart);
        }if(deviceType==4){
            return ContextCompat.getDrawable(context, R.drawable.fade_device_tennis_linechart);
        } else if (deviceType == 2) {
            return ContextCompat.getDrawable(context, R.drawable.fade_device_rope_skipping_linechart);
        }else if(deviceType == 3){
            return ContextCompat.getDrawable(context, R.drawable.fade_device_pingpong_linechart);
        }else if(deviceType== 5){
            return ContextCompat.getDrawable(context, R.drawable.fade_device_speedball_linechart);
        }

        return ContextCompat.getDrawable(context, R.drawable.fade_device_badminton_linechart);
    }

    /**
     * The list must be non-empty because get(0) is read unguarded, and it is sorted in place by
     * date string, which orders "yyyy-MM-dd" text chronologically. Records fill the last slots and
     * any free leading slots get 0. With 3 records, count is 4: slots 0 to 3 are zero, labelled as
     * the four days from startTime, and slots 4 to 6 take records 0 to 2. With 9 records, count is
     * -2 and slots 0 to 6 take records 2 to 8, the newest seven.
     */
    private LineDataSet buildDataSet(Context context,List<TodayDataBean> todayDatas, int deviceType){
        Collections.sort(todayDatas, new Comparator<TodayDataBean>() {

            @Override
            public int compare(TodayDataBean lhs, TodayDataBean rhs) {

                return compareByDate(lhs,rhs);
            }

            public int compareByDate(TodayDataBean lhs, TodayDataBean rhs) {

               return lhs.getTodayDate().compareTo(rhs.getTodayDate());
            }
        });

        List<Entry> yValues = new ArrayList<Entry>();

        Date startTime=new Date();
        Calendar cal=Calendar.getInstance();
        TodayDataBean todayData=todayDatas.get(0);
        try {
            // startTime is the earliest record's date moved back by the number of padded slots. If
            // parsing fails, startTime stays at the current time and padded labels count from
            // today.
            cal.setTime(dateFormat.parse(todayData.getTodayDate()));
            cal.add(Calendar.DAY_OF_MONTH,-(7-todayDatas.size()));
            startTime=cal.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mStepValueList.clear();

        // fill the lineData
        int count=7-todayDatas.size();
        for (int i = 0; i < dayCount; i++) {
            if(i< (count)){
                yValues.add(new Entry(i,0));
                cal.setTime(startTime);
                cal.add(Calendar.DAY_OF_MONTH,i);
                mStepValueList.add(0);
                // Padded slots get consecutive days from startTime, while record slots use each
                // record's own date, which need not be consecutive.
                mDayLabels[i]=dateFormat.format(cal.getTime()).substring(5);
            }else{
                todayData=todayDatas.get(i-count);
                int steps=todayData.getTodayBeatTimes();
                float yvalue=steps;
                yValues.add(new Entry(i, yvalue));
                mStepValueList.add(steps);
                // maxBeats only rises across builds, since nothing here resets it.
                maxBeats=Math.max(maxBeats,steps);
                minBeats=Math.min(minBeats,steps);
                mDayLabels[i]=todayData.getTodayDate().substring(5);
            }
        }

        LineDataSet dataSet = new LineDataSet(yValues, "");
        dataSet.setColor(getTypeColor(deviceType));
        dataSet.setCircleColor(getTypeColor(deviceType));
        dataSet.setFillDrawable(getTypeFillDrawable(context,deviceType));
        dataSet.setValueTextColor(context.getResources().getColor(R.color.colorGray));
        return dataSet;
    }

    /**
     * Draws seven random counts from 3 to 242 (Math.random()*240+3, truncated), labelled with the
     * six days before today plus today. It also raises maxBeats, which drives the axis maximum,
     * but it leaves mStepValueList untouched.
     */
    private LineDataSet buildPlaceholderDataSet(Context context){
        List<Entry> yValues = new ArrayList<Entry>();

        Date dateTime=new Date();
        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.DAY_OF_MONTH,-(dayCount-1));
        dateTime=cal.getTime();

        // fill the lineData
        for (int i = 0; i < dayCount; i++) {
            int steps=(int)((Math.random()*240)+3);
            float yvalue=steps;
            yValues.add(new Entry(i, yvalue));
            cal.setTime(dateTime);
            cal.add(Calendar.DAY_OF_MONTH,i);
            maxBeats=Math.max(maxBeats,steps);
            minBeats=Math.min(minBeats,steps);
            mDayLabels[i]=dateFormat.format(cal.getTime()).substring(5);
        }

        LineDataSet dataSet = new LineDataSet(yValues, "");
        dataSet.setColor(Color.parseColor("#e5e5e5"));
        dataSet.setCircleColor(Color.parseColor("#e5e5e5"));
        dataSet.setFillDrawable(ContextCompat.getDrawable(context, R.drawable.fade_device_nodata_linechart));
        dataSet.setValueTextColor(context.getResources().getColor(R.color.colorLightGray));
        return dataSet;
    }

    private LineData buildLineData(Context context, DeviceRecord deviceData, ViewHolder holder) {

        // Loads recent daily rows for the logged-in username and this device's type.
        List<TodayDataBean> todayDatas =TodayDataRepository.listRecentToday(AuthSession.getUsername(),deviceData.device.getDevice_Type());

        LineDataSet set;

        if(!ListUtils.isEmpty(todayDatas)){
            set=buildDataSet(context, todayDatas, deviceData.device.getDevice_Type());
            // bindChart overrides these two settings right after, based on whether mStepValueList
            // is empty.
            holder.chart.setTouchEnabled(true);
            holder.chart.setDrawMarkers(true);
        }else{
            // the default data if don't have today data
            set=buildPlaceholderDataSet(context);
            holder.chart.setTouchEnabled(false);
            holder.chart.setDrawMarkers(false);
        }

        // This styling applies to both real and placeholder data sets.
        set.setLineWidth(1f);
        set.setValueTextSize(12f);
        set.setDrawFilled(true);
        set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setCircleRadius(3);
        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Only a point equal to maxBeats is labelled, as an integer; every other point
                // gets an empty string.
                return maxBeats == value ? String.valueOf((int) value) : "";
            }
        });

        List<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
        lineDataSets.add(set);

        return new LineData(lineDataSets);
    }

    /**
     * lineData is built on the first call only. Later calls reuse that same LineData and the
     * labels and maximum it produced, even for a different holder.
     */
    private void bindChart(ViewHolder holder, DeviceRecord deviceRecord) {

        if(lineData==null){
            lineData=buildLineData(holder.chart.getContext(), deviceRecord, holder);
        }
        holder.chart.setTouchEnabled(!mStepValueList.isEmpty());
        holder.chart.setDrawMarkers(!mStepValueList.isEmpty());

        YAxis rightAxis = holder.chart.getAxisRight();
        rightAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        rightAxis.setEnabled(false);

        XAxis xAxis = holder.chart.getXAxis();
        xAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        xAxis.setAxisLineColor(holder.chart.getContext().getResources().getColor(R.color.colorLightGray));
        xAxis.setTextColor(holder.chart.getContext().getResources().getColor(R.color.colorGray));
        // The axis value is cast to a slot index, so the labels follow the order in which entries
        // were placed at x 0 to 6.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return mDayLabels[(int)value];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis leftAxis = holder.chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setDrawLimitLinesBehindData(true);
        // Rounds maxBeats up to the next multiple of 100, adding a full 100 when it is already
        // one. So 250 gives 300, 300 gives 400, and the initial -1 gives 100, since -1 % 100 is
        // -1.
        leftAxis.setAxisMaximum(maxBeats+(100 - maxBeats % 100));
        // A minimum of -100 keeps zero-count points above the bottom edge.
        leftAxis.setAxisMinimum(-100);

        // set data
        holder.chart.setData(lineData);
        holder.chart.animateX(500);
        // The marker background follows the device type; this line reads the context field set in
        // getView.
        MyMarkerView markerView = new MyMarkerView(context, R.layout.custom_marker_view, "Integer",
                getMarkerBackground(deviceRecord.device.Device_Type));

        holder.chart.setMarker(markerView);

        // Finds the first slot whose count equals maxBeats; a slot index equals that entry's x
        // value because entries were placed at x equal to their slot.
        int index=mStepValueList.indexOf(maxBeats);

        holder.chart.highlightValue(index,0);
    }

    /**
     * Picks a layer of bg_markview by type. Types 4 and 5 share layer 1, and any other type uses
     * layer 0.
     */
    private Drawable getMarkerBackground(int deviceType) {

        LayerDrawable drawable=(LayerDrawable)context.getResources().getDrawable(R.drawable.bg_markview);


        if(deviceType==1){
            return drawable.getDrawable(0);
        }if(deviceType==4){
            return drawable.getDrawable(1);
        }else if(deviceType==2){
            return drawable.getDrawable(2);
        }else if(deviceType==3){
            return drawable.getDrawable(3);
        }else if(deviceType==5){
            return drawable.getDrawable(1);
        }

        return drawable.getDrawable(0);
    }


    /**
     * Any type outside 1 to 5 returns 0 rather than a drawable resource.
     */
    private int getBrightIconRes(int deviceType) {

        if(deviceType==1){
            return R.mipmap.ico_device_bright_badmintion;
        }if(deviceType==4){
            return R.mipmap.ico_device_bright_tenis;
        }else if(deviceType==2){
            return R.mipmap.ico_device_bright_rope_skipping;
        }else if(deviceType==3){
            return R.mipmap.ico_device_bright_pingpong;
        }else if(deviceType==5){
            return R.mipmap.ico_device_bright_speedball;
        }

        return 0;
    }

    /**
     * Any type outside 1 to 5 falls back to type 1's state icon.
     */
    private int getStateIconRes(int deviceType) {

        if(deviceType==1){
            return R.mipmap.icon_device_state_badminton;
        }if(deviceType==4){
            return R.mipmap.icon_device_state_tenis;
        }if(deviceType==2){
            return R.mipmap.icon_device_state_rope_skipping;
        }else if(deviceType==3){
            return R.mipmap.icon_device_state_pingpang;
        }else if(deviceType==5){
            return R.mipmap.icon_device_state_speedball;
        }

        return R.mipmap.icon_device_state_badminton;
    }

    /**
     * Chart data cached for this adapter by bindChart; it stays null until the first bind.
     */
    private LineData lineData;

    /**
     * Plain holder for the row's views, stored in the row's tag by getView.
     */
    class ViewHolder {
        private TextView nameView;
        private ImageView iconView;
        private TextView syncView;
        private TextView countView;
        private TextView calorieView;
        private TextView durationView;
        private LineChart chart;
        private ImageView stateIcon;
        private LinearLayout container;
    }
}
