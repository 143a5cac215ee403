/*
 * Drives a pinned-section list of inning history in which section headers and inning rows share
 * one list of InningEntity objects: an entry with an empty guid is a header, and any other entry
 * is a detail row. setInnings replaces the list and refreshes it, while setSectionCounts supplies
 * per-header totals keyed by list position, so those positions must match where the header entries
 * sit. getView uses one layout for both kinds of row, toggling a title layout and a content
 * layout, and reports type 1 as pinned to PinnedSectionListView. Child views are found lazily and
 * cached in an InningListHolder stored in each row's tag.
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
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.PinnedSectionListView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InningListAdapter extends BaseAdapter implements
        PinnedSectionListView.PinnedSectionAdapter {
    private Context context;
    /**
     * Holds the holder of the row most recently bound; getView reassigns it on every call, so its
     * value means nothing between calls.
     */
    private InningListHolder holder;
    private List<InningEntity> innings = new ArrayList<>();
    /**
     * One decimal place with at least one integer digit, e.g. 12.34 shows "12.3" and 0.5 shows
     * "0.5".
     */
    private DecimalFormat format = new DecimalFormat("#0.0");
    /**
     * Each map pairs a header's list position with the count shown in that header; getSectionCount
     * searches the maps in order.
     */
    private List<Map<Integer, Integer>> sectionCounts = new ArrayList<>();

    public InningListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return innings.size();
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
        View v = convertView;
        // A new row inflates the shared layout and stores its holder in the tag, and a recycled
        // row gets its holder back from the tag, so every convertView must come from this adapter.
        if (convertView == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_inning_history_list, null);
            holder = new InningListHolder(v);
            v.setTag(holder);
        } else {
            holder = (InningListHolder) v.getTag();
        }

        if (innings.size() > 0) {
            InningEntity e = innings.get(position);

            // Header rows hide the content layout and show the year-month label of the entry's
            // start time together with the total from getSectionCount.
            if (getItemViewType(position) == 1) {
                holder.getTitleLayout().setVisibility(View.VISIBLE);
                holder.getContentLayout().setVisibility(View.GONE);
                try {
                    holder.getTitleDate().setText(DateUtils.formatYearMonthLabel(DateUtils.parseFullDateTime(e.getInning_StartTime())));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                // If no count was registered for this position, the header shows 0 followed by the
                // times string.
                holder.getTitleCounts().setText(getSectionCount(position) + context.getString(R.string.times));
            } else {
                holder.getTitleLayout().setVisibility(View.GONE);
                holder.getContentLayout().setVisibility(View.VISIBLE);

                holder.getCounts().setText(e.getInning_Count() + "");
                holder.getCalorie().setText(format.format(e.getInning_Calorie()));
                holder.getDuration().setText(DateUtils.formatClockSeconds(e.getInning_Duration()));
                // Device type 2 takes its icon from the inning mode and forces the icon visible;
                // other device types use the device-type table and leave the icon's visibility as
                // it was.
                if (e.getInning_DeviceType() == 2) {
                    holder.getModeIcon().setImageResource(getModeIcon(e.getInning_Mode()));
                    holder.getModeIcon().setVisibility(View.VISIBLE);
                } else {
                    holder.getModeIcon().setImageResource(getDeviceIcon(e.getInning_DeviceType()));
                }

                // On a parse failure the date text is left unchanged and only the stack trace is
                // printed.
                try {
                    holder.getDate().setText(DateUtils.formatDateWithOrdinal(DateUtils.parseFullDateTime(e.getInning_StartTime())));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return v;
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Entries without a guid are section titles
        if (innings != null && innings.size() > 0) {
            InningEntity e = innings.get(position);
            if (Validator.isEmpty(e.getInning_Guid()))
                return 1;
        }
        return 0;
    }

    /**
     * Replaces the stored counts but does not call notifyDataSetChanged. Call it before setInnings
     * so the refresh that setInnings triggers already uses the new counts.
     */
    public void setSectionCounts(List<Map<Integer, Integer>> items) {
        sectionCounts.clear();
        sectionCounts.addAll(items);
    }

    /**
     * The first map holding the position wins. For example, with maps [{0:5},{6:2}], position 6
     * returns 2 and position 3 returns 0.
     */
    private int getSectionCount(int position) {
        for (int i = 0; i < sectionCounts.size(); i++) {
            Map<Integer, Integer> map = sectionCounts.get(i);
            for (Integer key : map.keySet()) {
                // The Integer key is unboxed to compare with the int position, and map.get boxes
                // the position back to look up the same key.
                if (key == position) {
                    return map.get(position);
                }
            }
        }
        return 0;
    }

    /**
     * Copies the entries into the adapter's own list, then notifies the list so it asks again for
     * counts, view types and views.
     */
    public void setInnings(List<InningEntity> entries) {
        innings.clear();
        innings.addAll(entries);
        notifyDataSetChanged();
    }

    /**
     * Modes 1, 2 and 3 each have their own icon; any other mode falls back to the mode-1 icon.
     */
    private int getModeIcon(int mode) {
        switch (mode) {
            case 1:
                return R.mipmap.icon_history_free_jump;
            case 2:
                return R.mipmap.icon_history_time_down;
            case 3:
                return R.mipmap.icon_history_count_down;
            default:
                return R.mipmap.icon_history_free_jump;
        }
    }

    /**
     * Types 1 and 2 and any unknown type share one icon, while types 3, 4 and 5 each have their
     * own; getView only calls this for types other than 2.
     */
    private int getDeviceIcon(int deviceType) {
        switch (deviceType) {
            case 1:
                return R.mipmap.icon_history_badminon;
            case 2:
                return R.mipmap.icon_history_badminon;
            case 3:
                return R.mipmap.icon_history_pingpong;
            case 4:
                return R.mipmap.icon_history_tennis;
            case 5:
                return R.mipmap.icon_history_speedball;
            default:
                return R.mipmap.icon_history_badminon;
        }
    }


    /**
     * Wraps a row's root view, finds each child view on its first request and returns the cached
     * reference on later bindings of the same row.
     */
    class InningListHolder {
        private View rootView;
        private TextView titleDate;
        private TextView titleCounts;
        private TextView date;
        private TextView counts;
        private TextView duration;
        private TextView calorie;
        private RelativeLayout titleLayout;
        private RelativeLayout contentLayout;
        private ImageView modeIcon;

        public InningListHolder(View rootView) {
            this.rootView = rootView;
        }

        private TextView getTitleDate() {
            if (titleDate == null) {
                titleDate = (TextView) rootView.findViewById(R.id.tv_title_date);
            }
            return titleDate;
        }

        private TextView getTitleCounts() {
            if (titleCounts == null) {
                titleCounts = (TextView) rootView.findViewById(R.id.tv_title_counts);
            }
            return titleCounts;
        }

        private TextView getDate() {
            if (date == null) {
                date = (TextView) rootView.findViewById(R.id.tv_date);
            }
            return date;
        }

        private TextView getCounts() {
            if (counts == null) {
                counts = (TextView) rootView.findViewById(R.id.tv_counts);
                // The typeface is applied once, at the first lookup, and stays on the view when
                // the row is recycled.
                counts.setTypeface(FontLoader.getTypeface());
            }
            return counts;
        }

        private TextView getDuration() {
            if (duration == null) {
                duration = (TextView) rootView.findViewById(R.id.tv_duration);
            }
            return duration;
        }

        private TextView getCalorie() {
            if (calorie == null) {
                calorie = (TextView) rootView.findViewById(R.id.tv_calorie);
            }
            return calorie;
        }

        private RelativeLayout getTitleLayout() {
            if (titleLayout == null) {
                titleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
            }
            return titleLayout;
        }

        private RelativeLayout getContentLayout() {
            if (contentLayout == null) {
                contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
            }
            return contentLayout;
        }

        private ImageView getModeIcon() {
            if (modeIcon == null) {
                modeIcon = (ImageView) rootView.findViewById(R.id.iv_mode);
            }
            return modeIcon;
        }
    }
}
