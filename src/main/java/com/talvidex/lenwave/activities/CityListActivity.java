/*
 * City picker for one province. It reads the full city list from a GBK-encoded asset and keeps the
 * cities whose fid equals the province id passed in the intent. It returns the tapped city,
 * together with that province, to the caller as RESULT_OK.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.CityAdapter;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.CityEntity;
import com.talvidex.lenwave.entities.ProvinceEntity;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class CityListActivity extends BaseActivity {
    private List<CityEntity> cities;
    private CityAdapter adapter;
    private ProvinceEntity province;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initToolbar(R.id.bar);

        province = (ProvinceEntity) getIntent().getSerializableExtra("provinceEntity");
        // Without a province the screen stays open but empty: the list view is never set up and
        // nothing is loaded.
        if (province == null) return;

        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.address_select);
        adapter = new CityAdapter(this);
        listView = (ListView) findViewById(R.id.listview_cities);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's own filtered list, not the full cities
                // list.
                returnCity(adapter.getDataList().get(position));
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        loadCities();
        showCities(province);
    }

    private void loadCities() {
        // The asset is decoded as GBK before Gson parses it into a list of CityEntity.
        String json = Validator.readAssetText(this, "data/cities", "GBK");
        cities = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<CityEntity>>() {
        }.getType());
    }

    private void showCities(ProvinceEntity province) {
        if (province == null) return;

        adapter.getDataList().clear();

        for (CityEntity city : cities) {
            // Cities with a null fid are skipped; the rest must equal the province id exactly.
            if (city.fid != null && city.fid.equals(province.id)) {
                adapter.getDataList().add(city);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * The caller receives both "city" and "province", then this screen finishes.
     */
    public void returnCity(CityEntity cityEntity) {
        Intent intent = new Intent();
        intent.putExtra("city", cityEntity);
        intent.putExtra("province", province);
        setResult(RESULT_OK, intent);
        finish();
    }
}
