// Stand-in for SMSSDK's country picker list (not served): the countries of SMSSDK.COUNTRIES in
// groups by pinyin initial. No system properties.
package cn.smssdk.gui;

import android.content.Context;
import android.util.AttributeSet;

import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.List;

public class CountryListView extends GroupListView {
    private final List<List<String[]>> groups = new ArrayList<List<String[]>>();

    public CountryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> titles = new ArrayList<String>();
        List<List<String>> labels = new ArrayList<List<String>>();
        for (String[] c : SMSSDK.COUNTRIES) {
            int g = titles.indexOf(c[0]);
            if (g < 0) {
                g = titles.size();
                titles.add(c[0]);
                groups.add(new ArrayList<String[]>());
                labels.add(new ArrayList<String>());
            }
            groups.get(g).add(new String[]{c[1], c[2], c[3]});
            labels.get(g).add(c[1] + " +" + c[2]);
        }
        setGroups(titles, labels);
    }

    /** {name, zone, id} of the country at this place in the list. */
    public String[] getCountry(int group, int child) {
        return groups.get(group).get(child);
    }
}
