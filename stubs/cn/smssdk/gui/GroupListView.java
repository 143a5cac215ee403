// Stand-in for SMSSDK's grouped list view (not served): a ListView of group title rows, each
// followed by its item rows. Clicks report (group, child); a title row has child -1.
package cn.smssdk.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class GroupListView extends ListView {
    public interface OnItemClickListener {
        void onItemClick(GroupListView parent, View view, int group, int child);
    }

    private final List<int[]> rows = new ArrayList<int[]>();

    public GroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the given group titles, each followed by its item labels. */
    protected void setGroups(List<String> titles, List<List<String>> items) {
        rows.clear();
        List<String> labels = new ArrayList<String>();
        for (int g = 0; g < titles.size(); g++) {
            rows.add(new int[]{g, -1});
            labels.add(titles.get(g));
            for (int c = 0; c < items.get(g).size(); c++) {
                rows.add(new int[]{g, c});
                labels.add(items.get(g).get(c));
            }
        }
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundColor(rows.get(position)[1] < 0 ? Color.LTGRAY : Color.TRANSPARENT);
                return view;
            }
        });
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int[] row = rows.get(position);
                listener.onItemClick(GroupListView.this, view, row[0], row[1]);
            }
        });
    }
}
