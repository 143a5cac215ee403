/*
 * Binds running history records to a pinned-section list. Records with mode 0 serve as header rows
 * and every other record as a workout row. setEntities replaces the records and refreshes the
 * list, and setSplits supplies header distance totals that getSplit looks up by row position.
 * getItemViewType decides the row kind, and getView shows one of two halves of the same inflated
 * item to match. isPinnedViewType keeps header rows pinned, and the view holder finds each child
 * view on first use and caches it.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.FontLoader;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.views.PinnedSectionListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运动记录列表
 */
public class RunningHistoryAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionAdapter{
    /**
     * Reassigned on every getView call to the holder of the row being bound; it carries no state
     * from one call to the next.
     */
    private RunningHistoryViewHolder holder;
    private Context context;
    private List<RunningInningFileEntity> entities = new ArrayList<RunningInningFileEntity>();
    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 5.234 becomes 5.23 and 5.0 becomes
     * 5.
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#0.##");
    /**
     * Always one decimal, e.g. 120 becomes 120.0.
     */
    private DecimalFormat calorieFormat = new DecimalFormat("#0.0");
    /**
     * Each map links a list position to a header distance; getSplit scans the maps in list order.
     */
    private List<Map<Integer, Float>> splits = new ArrayList<>();

    public RunningHistoryAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both row kinds use the same layout, so a recycled view can serve either kind; the branch
        // below toggles which half is visible.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sports_history_list, null);
            holder = new RunningHistoryViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RunningHistoryViewHolder)(convertView.getTag());
        }
        if(entities.size() > 0){
            RunningInningFileEntity entity = entities.get(position);
            // A header whose split is 12500 shows 12.5 followed by the kilometer unit; a position
            // with no split shows 0.
            if(getItemViewType(position) == 1){
                holder.getTitleLayout().setVisibility(View.VISIBLE);
                holder.getContentLayout().setVisibility(View.GONE);
                holder.getTitleDate().setText(DateUtils.formatYearMonthLabel(entity.start_time));
                holder.getTitleDistance().setText(distanceFormat.format(getSplit(position)/1000) + context.getString(R.string.kilometer_unit));
            }else {
                holder.getTitleLayout().setVisibility(View.GONE);
                holder.getContentLayout().setVisibility(View.VISIBLE);
                holder.getModeIcon().setImageResource(getModeIcon(entity));
                // Divided by 1000 as a float before formatting, so 3456 shows as 3.46.
                holder.getDistance().setText(distanceFormat.format(entity.getDistance() / 1000.0F));
                holder.getCalorie().setText(calorieFormat.format(entity.getCalories()));
                holder.getDuration().setText(DateUtils.formatClockSeconds(entity.getDuration()));
                holder.getDate().setText(DateUtils.formatDateWithOrdinal(entity.start_time));
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Mode 0 marks a header row (type 1); any other mode is a workout row (type 0), as is
        // every position when the list is empty.
        if(entities != null && entities.size() > 0){
            RunningInningFileEntity entity =  entities.get(position);
            if(entity.mode == 0){
                return 1;
            }else{
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Modes 5, 6 and 7 map to the running, cycling and walking icons; any other mode falls back to
     * the walking icon.
     */
    private  int getModeIcon(RunningInningFileEntity entity){
        switch(entity.getMode()){
            case 5:
                return R.mipmap.icon_history_running;
            case 6:
                return R.mipmap.icon_history_cycling;
            case 7:
                return R.mipmap.icon_history_walking;
        }
        return R.mipmap.icon_history_walking;
    }

    /**
     * Copies the maps without refreshing the list, so calling it before setEntities lets the
     * refresh that setEntities triggers show the totals.
     */
    public void setSplits(List<Map<Integer, Float>> splits){
        this.splits.clear();
        this.splits.addAll(splits);
    }

    /**
     * Returns the value from the first map, in list order, that has a key equal to index; later
     * maps with the same key are never reached, and 0 comes back when none match.
     */
    private Float getSplit(int index){
        for (int x=0; x < splits.size(); x++)
        {
            Map<Integer, Float> m = splits.get(x);
            for(Integer key: m.keySet())
            {
                if (key.intValue() == index) {
                    return m.get(index);
                }
            }
        }
        return 0f;
    }


    /**
     * 设置运动记录列表数据
     */
    public void setEntities(List<RunningInningFileEntity> entities){
        // Clearing first makes repeated calls replace the rows rather than append to them, and the
        // notify makes the list rebuild.
        this.entities.clear();
        this.entities.addAll(entities);
        this.notifyDataSetChanged();
    }

    // 视图类型 1(标题行)固定在顶部
    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    class RunningHistoryViewHolder {
        private View rootView;
        private TextView date;
        private TextView distance;
        private TextView calorie;
        private TextView duration;
        private RelativeLayout titleLayout;
        private RelativeLayout contentLayout;
        private ImageView modeIcon;
        private TextView titleDistance;
        private TextView titleDate;

        /**
         * Child views are looked up on first use and cached, so each lookup runs at most once per
         * inflated row.
         */
        public RunningHistoryViewHolder(View rootView){
            this.rootView = rootView;
        }


        private TextView getTitleDate(){
            if(titleDate == null){
                titleDate = (TextView) rootView.findViewById(R.id.tv_title_date);
            }
            return titleDate;
        }

        private TextView getTitleDistance(){
            if(titleDistance == null){
                titleDistance = (TextView) rootView.findViewById(R.id.tv_title_distance);
            }
            return titleDistance;
        }

        private TextView getDate(){
            if(date == null){
                date = (TextView) rootView.findViewById(R.id.tv_date);
            }
            return date;
        }

        /**
         * The custom typeface is applied only on the first lookup; the cached view keeps it for
         * later binds.
         */
        private TextView getDistance(){
            if(distance == null){
                distance = (TextView) rootView.findViewById(R.id.tv_distance);
                distance.setTypeface(FontLoader.getTypeface());
            }
            return distance;
        }

        private TextView getDuration(){
            if(duration == null){
                duration = (TextView) rootView.findViewById(R.id.tv_duration);
            }
            return duration;
        }

        private TextView getCalorie(){
            if(calorie == null){
                calorie = (TextView) rootView.findViewById(R.id.tv_calorie);
            }
            return calorie;
        }

        private RelativeLayout getTitleLayout(){
            if(titleLayout == null){
                titleLayout = (RelativeLayout)rootView.findViewById(R.id.rl_title);
            }
            return titleLayout;
        }

        private RelativeLayout getContentLayout(){
            if(contentLayout == null){
                contentLayout = (RelativeLayout)rootView.findViewById(R.id.rl_content);
            }
            return contentLayout;
        }

        private ImageView getModeIcon(){
            if(modeIcon == null){
                modeIcon = (ImageView) rootView.findViewById(R.id.iv_mode_icon);
            }
            return modeIcon;
        }
    }
}
