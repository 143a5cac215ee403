/*
 * Shows a list of places to pick from and returns the chosen one to the caller as the "address"
 * extra with RESULT_OK. The list starts with a shared "no display" entry. A place built from the
 * cached location follows when one exists, and nearby suggestions are appended when a search
 * answers. With no cached location, a listener is registered and location is started; onDestroy
 * clears that listener. The place passed in under "address" is highlighted by matching it against
 * list items with equals.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.PlaceAdapter;
import com.talvidex.lenwave.core.baidu.Place;
import com.talvidex.lenwave.core.baidu.PlaceSuggestion;
import com.talvidex.lenwave.core.location.LocationService2;

import java.util.List;

public class LocationActivity extends BaseActivity {

    private ListView listView;
    private PlaceAdapter adapter;
    /**
     * Static, so the same instance is reused each time the screen opens. initPlaces resets its
     * name, and click handling compares rows against it to detect the "no location" choice.
     */
    private static Place noLocationPlace = new Place();
    /**
     * Static, and overwritten from the launching intent on each initPlaces call.
     */
    private static Place selectedPlace;
    private Place locatedPlace;

    private int suggestionResult = 0;//建议地占列表返回结果
    private int pageIndex = 0;//建议地占列表页序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initToolbar(R.id.bar);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Drop the callback so location updates no longer reach this closed screen.
        LocationService2.getInstance(this).setListener(null);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.location);
        adapter = new PlaceAdapter(this);
        listView = (ListView) findView(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Position i indexes straight into the adapter items, so the order built in
                // initPlaces decides what each row returns.
                Place place = adapter.getItems().get(i);
                if (place.equals(noLocationPlace)) {
                    // Picking the first entry still returns RESULT_OK, but with a null "address"
                    // extra.
                    setResultPlace(null);
                } else {
                    setResultPlace(place);
                }
                LocationActivity.this.finish();
            }
        });
    }

    private void setResultPlace(Place place) {
        Intent intent = new Intent();
        intent.putExtra("address", place);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void loadData() {
        super.loadData();
        initPlaces();
        requestLocation();
    }

    private void initPlaces() {
        noLocationPlace.name = getString(R.string.no_display);
        adapter.getItems().add(noLocationPlace);

        // 当前位置
        LocationService2 locationService = LocationService2.getInstance(this);
        if (locationService.getLocation() != null) {
            List<Poi> pois = locationService.getLocation().getPoiList();
            locatedPlace = new Place();
            // Falls back to an empty name when the fix came with no POI list or an empty one. That
            // empty name is also what removeLocatedPlace compares against.
            locatedPlace.name = (pois != null && pois.size() > 0) ? pois.get(0).getName() : "";
            locatedPlace.city = locationService.getLocation().getCity();
            locatedPlace.address = locationService.getLocation().getAddrStr();
            adapter.getItems().add(locatedPlace);
        }

        selectedPlace = (Place) getIntent().getSerializableExtra("address");
        // Runs before any suggestions arrive, so a previously chosen suggestion is not in the list
        // yet and indexOf gives -1 until the call in onResults finds it.
        scrollToSelected();
        adapter.notifyDataSetChanged();
    }

    private void requestLocation() {
        LocationService2 locationService = LocationService2.getInstance(this);
        // With a cached fix the search starts at once; otherwise it waits for the first location
        // callback.
        if (locationService.getLocation() != null) {
            searchNearbyPlaces(locationService.getLocation());
        } else {
            locationService.setListener(new LocationService2.LocationListener() {
                @Override
                public void onLocation(BDLocation bdLocation) {
                    searchNearbyPlaces(bdLocation);
                }
            });
            locationService.start();
        }
    }

    private void searchNearbyPlaces(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }
        PlaceSuggestion placeSuggestion = new PlaceSuggestion(this);
        placeSuggestion.setCallback(new PlaceSuggestion.ResultCallback() {
            @Override
            public void onResults(int result, List<Place> places) {
                LocationActivity.this.suggestionResult = result;
                if (places != null) {
                    // Suggestions whose name matches the located place are stripped before
                    // appending, so the current location is not listed twice.
                    removeLocatedPlace(places);
                    adapter.getItems().addAll(places);
                    // Re-applies the selection now that the appended suggestions may contain the
                    // place passed in.
                    scrollToSelected();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Passes latitude, longitude, 1000 and pageIndex. pageIndex is not advanced anywhere here,
        // so each search asks for page 0.
        placeSuggestion.search(bdLocation.getLatitude(), bdLocation.getLongitude(), 1000, pageIndex);
    }

    private void removeLocatedPlace(List<Place> places) {
        if (locatedPlace == null)
            return;
        // Walks backwards so each removal only shifts entries already visited. For names [A, B, A]
        // with located name A, index 2 and then index 0 are removed, leaving [B].
        for (int i = places.size() - 1; i >= 0; i--) {
            try {
                if (places.get(i).name != null && places.get(i).name.equals(locatedPlace.name)) {
                    places.remove(i);
                }
            } catch (Exception e) {
            }
        }
    }


    private void scrollToSelected() {
        if (selectedPlace != null) {
            adapter.setSelectedIndex(adapter.getItems().indexOf(selectedPlace));
        } else {
            // With nothing passed in, index 0 (the "no display" entry) is marked.
            adapter.setSelectedIndex(0);
        }
    }

}
