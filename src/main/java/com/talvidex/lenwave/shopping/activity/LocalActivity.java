/*
 * Three-level region picker that starts with provinces. Tapping an item at level 1 or 2 requests
 * the next level by that item's id, and the level advances only when the presenter delivers a
 * non-empty list. Tapping an area at level 3 returns the province, city and area names as the
 * result. Back moves up one level using the stored lists and leaves only from level 1. Presenter
 * results pass through the handler to showItems, which refills the shared regionItems list behind
 * the SimpleAdapter.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.entity.LocalEntity;
import com.talvidex.lenwave.shopping.presenter.AreaPresenter;
import com.talvidex.lenwave.shopping.view.LocalView;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalActivity extends BaseActivity {

    /**
     * 1 is provinces, 2 is cities and 3 is areas; the level changes only in presenter callbacks
     * and onBackPressed.
     */
    private int level = 1;
    private String province;
    private String city;
    private String area;
    private List<LocalEntity> provinces;
    private List<LocalEntity> cities;
    private List<LocalEntity> areas;
    private ListView localList;
    /**
     * Backing list of the SimpleAdapter; it must be changed in place, never replaced, because the
     * adapter keeps this reference.
     */
    private List<Map<String, String>> regionItems = new ArrayList<>();
    private SimpleAdapter adapter;
    private AreaPresenter regionPresenter;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showItems((List<LocalEntity>) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local);
        initViews();
        setupToolbar();
        initListView();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        initPresenter();
        regionPresenter.loadProvinces();
    }

    @Override
    protected void initViews() {
        super.initViews();
        localList = (ListView) findView(R.id.local_list);
    }

    private void setupToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitleText(R.string.select_region);
    }

    private void initListView() {
        adapter = new SimpleAdapter(this, regionItems,
                R.layout.item_local, new String[]{"title"},
                new int[]{R.id.local_title});
        localList.setAdapter(adapter);
        localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Names are trimmed before they are stored, and the "id" string is passed to the
                // presenter. If the next level comes back empty, the level stays the same, so the
                // current list remains and another tap sends the request again.
                Map<String, String> map = regionItems.get(position);
                switch (level) {
                    case 1:
                        province = map.get("title").trim();
                        regionPresenter.loadCities(map.get("id"));
                        break;

                    case 2:
                        city = map.get("title").trim();
                        regionPresenter.loadAreas(map.get("id"));
                        break;

                    case 3:
                        area = map.get("title").trim();
                        returnResult();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * 显示列表
     * @param items : 要显示列表名字、编码
     */
    private void showItems(List<LocalEntity> items) {
        // Null or empty input leaves the current rows in place. Each entity becomes a map with
        // "title" set to Name and "id" set to Id as text; for example, Id 12 becomes "12".
        if (items != null && items.size() > 0) {
            regionItems.clear();
            for (int i = 0; i < items.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("title", items.get(i).Name);
                map.put("id", items.get(i).Id + "");
                regionItems.add(map);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        regionPresenter = new AreaPresenter(this, new LocalView() {
            @Override
            public void showLocalList(List<LocalEntity> localEntities) {
                if (localEntities != null && localEntities.size() > 0) {
                    // Provinces are kept so back navigation from level 2 can redraw them without
                    // another request.
                    provinces = localEntities;
                    handler.obtainMessage(0, localEntities).sendToTarget();
                }
            }

            @Override
            public void showLocalNames(List<LocalEntity> localEntities) {
                if (localEntities != null && localEntities.size() > 0) {
                    // The level is raised as soon as the list arrives, so the next tap is read as
                    // a city and back returns to the stored provinces.
                    level = 2;
                    cities = localEntities;
                    handler.obtainMessage(0, localEntities).sendToTarget();
                }
            }

            @Override
            public void showLocalCodes(List<LocalEntity> localEntities) {
                if (localEntities != null && localEntities.size() > 0) {
                    level = 3;
                    areas = localEntities;
                    handler.obtainMessage(0, localEntities).sendToTarget();
                }
            }

            @Override
            public void showInfo(String message) {
                ToastUtil.showToast(message);
            }

            @Override
            public void showFailure(String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }

            @Override
            public void showError(String message) {
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 返回结果
     */
    private void returnResult() {
        // Reuses the launching intent and adds the three chosen names as extras before closing.
        Intent intent = getIntent();
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        intent.putExtra("area", area);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // At level 2 or 3, back redraws the stored parent list instead of leaving. For example,
        // back at level 3 shows the cities and sets the level to 2. Names already chosen stay in
        // their fields until the next tap overwrites them.
        if (level == 1) {
            super.onBackPressed();
        } else if (level == 2) {
            level = 1;
            showItems(provinces);
        } else if (level == 3) {
            level = 2;
            showItems(cities);
        }
    }
}
