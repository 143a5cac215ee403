/*
 * Lets the user pick a city and returns it to the caller through setResult, together with a
 * province. Provinces are parsed as JSON from a GBK-encoded asset and listed below a header that
 * holds the current location and a grid of popular cities. Picking a province opens
 * CityListActivity, and the city and province chosen there are passed straight back. The location
 * comes from LocationService2: its cached address if it has one, otherwise a listener called after
 * the service starts. When the intent's "tag" extra is "activityActivity", an extra not-limited
 * row is appended that returns its own name as the city.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.CityGridAdapter;
import com.talvidex.lenwave.adapters.ProvinceAdapter;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.entities.CityEntity;
import com.talvidex.lenwave.entities.ProvinceEntity;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity {

	private ListView provinceListView;
	private ProvinceAdapter provinceAdapter;
	private List<ProvinceEntity> provinces;
	private TextView locationText;
	private ProvinceEntity selectedProvince;
	private String tag;
	private View locationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initToolbar(R.id.bar);
		// A missing tag becomes empty, so the equals checks that follow never see null.
		tag = getIntent().getStringExtra("tag");
		if(tag == null){
			tag = "";
		}
		// initViews must run before loadData, because it creates the adapter and the header views
		// that loadProvinces and showLocation write into.
		initViews();
		loadData();
	}

	@Override
	protected void initViews() {
		setTitle(R.string.address_select);
		provinceAdapter = new ProvinceAdapter(this);
		provinceListView = (ListView) findViewById(R.id.listview_provinces);
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the header row return early.
				if(position < provinceListView.getHeaderViewsCount()){
					return;
				}
				// The single header added in initRecommendCities shifts list positions by one. For
				// example, list position 1 maps to adapter index 0.
				if(!provinceAdapter.getList().get(position-1).name.equals(getString(R.string.activity_not_limited))){
					openCityList(provinceAdapter.getList().get(position - 1));
				} else{//如果是"不限",则直接返回
					if(tag.equals("activityActivity")){
						CityEntity city = new CityEntity();
						city.name = provinceAdapter.getList().get(position-1).name;
						returnResult(city);
					}
				}
			}
		});
		// The header is added before setAdapter, which is the order older Android versions require
		// for ListView headers.
		initRecommendCities();
		provinceListView.setAdapter(provinceAdapter);
	}

	@Override
	protected void loadData() {
		loadProvinces();
		locateCurrentAddress();
	}

	private void loadProvinces(){
		// The TypeToken keeps the ArrayList element type at runtime, so Gson builds ProvinceEntity
		// objects rather than generic maps.
		provinces = GsonProvider.getGson().fromJson(
				Validator.readAssetText(this, "data/provinces", "GBK"),
				new TypeToken<ArrayList<ProvinceEntity>>() {}.getType()
		);

		if(tag.equals("activityActivity")){//添加"不限"选项
			ProvinceEntity provinceEntity = new ProvinceEntity();
			provinceEntity.name = getString(R.string.activity_not_limited);
			provinces.add(provinceEntity);
		}

		provinceAdapter.getList().addAll(provinces);
		provinceAdapter.notifyDataSetChanged();
	}

	private void openCityList(ProvinceEntity province){
		if(province == null){
			return;
		}
		Intent intent = new Intent(this, CityListActivity.class);
		intent.putExtra("provinceEntity", province);
		// 5457 is the request code that onActivityResult checks to recognise the city list's
		// answer.
		startActivityForResult(intent, 5457);
	}

	private void locateCurrentAddress(){
		LocationService2 service = LocationService2.getInstance(this);
		Address address = service.getAddress();
		if (address != null){
			showLocation(address);
		} else {
			service.setListener(new LocationService2.LocationListener() {
				@Override
				public void onLocation(BDLocation bdLocation) {
					showLocation(bdLocation.getAddress());
				}
			});
			service.start();
		}
	}

	private void showLocation(Address address){

		// The located province becomes selectedProvince, and any later returnResult sends it
		// unless a city-list result replaces it.
		selectedProvince = new ProvinceEntity();
		selectedProvince.name = address.province;
		// Only the city name is shown. Tapping the location row returns the displayed text as the
		// city.
		locationText.setText(address.city);
		locationView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityEntity cityEntity = new CityEntity();
				cityEntity.name = locationText.getText().toString();
				returnResult(cityEntity);
			}
		});

	}

	public void returnResult(CityEntity city) {
		Intent data = new Intent();
		data.putExtra("city", city);
		// selectedProvince is null until either a location or a city-list result sets it.
		data.putExtra("province",selectedProvince);
		setResult(RESULT_OK, data);
		this.finish();
	}

	private void initRecommendCities() {
		View headerView = View.inflate(this, R.layout.address_recommend_city, null);
		provinceListView.addHeaderView(headerView);
		locationText = (TextView) headerView.findViewById(R.id.tv_location);
		locationView = headerView.findViewById(R.id.ly_location);
		GridView cityGridView = (GridView) headerView.findViewById(R.id.city_grid_view);
		// Popular city names come from a string array resource and fill the header grid in the
		// order given.
		String[] recommendCities = getResources().getStringArray(R.array.popular_cities);
		CityGridAdapter recommendCityAdapter = new CityGridAdapter(this);
		for(String city : recommendCities){//展示的推荐城市
			recommendCityAdapter.getList().add(city);
		}

		cityGridView.setAdapter(recommendCityAdapter);
		cityGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is read back from parent. The tapped string becomes the returned
				// city name, with no province lookup.
				CityGridAdapter adapter = (CityGridAdapter)parent.getAdapter();
				CityEntity city = new CityEntity();
				city.name = adapter.getList().get(position);
				returnResult(city);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful answer to request 5457 that carries data is forwarded. Its province
		// replaces the located one before this activity finishes.
		if (resultCode == RESULT_OK && requestCode == 5457) {
			if(data != null){
				selectedProvince = (ProvinceEntity) data.getSerializableExtra("province");
				returnResult((CityEntity) data.getSerializableExtra("city"));
			}
		}
	}
}
