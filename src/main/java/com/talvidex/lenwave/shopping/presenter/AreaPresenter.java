/*
 * Loads the three levels of a region picker from the server: provinces, then the cities of a
 * province, then the areas of a city. Each list is passed to a LocalView. All three requests
 * decode the same ResultEntity of a LocalEntity list through parseAreas. They differ only in
 * endpoint, in the parameter that carries the parent code, and in which view methods receive the
 * list or the error. The presenter keeps no selection of its own, so the caller supplies the
 * parent code for each deeper level.
 */
package com.talvidex.lenwave.shopping.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.presenter.BasePresenter;
import com.talvidex.lenwave.shopping.entity.LocalEntity;
import com.talvidex.lenwave.shopping.view.LocalView;

import java.lang.reflect.Type;
import java.util.List;

public class AreaPresenter extends BasePresenter {

    private LocalView areaView;

    public AreaPresenter(Context context, LocalView cb) {
        super(context);
        this.areaView = cb;
    }

    /***
     * 加载省
     */
    public void loadProvinces() {
        // Sends no parameter; the list goes to showLocalList and any error goes to showError.
        ApiRequest req = createServerRequest("Address/Provinces");
        req.setCallback(new ApiRequest.ApiCallback<List<LocalEntity>>() {
            @Override
            public ResultEntity<List<LocalEntity>> parseResult(String entryJson) {
                return parseAreas(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<List<LocalEntity>> result) {
                areaView.showLocalList(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                areaView.showError(errMsg);
            }
        });
        req.post();
    }

    /***
     * 加载市
     * @param provinceCode
     */
    public void loadCities(String provinceCode) {
        // provinceCode is sent unchanged under the name provinceId. Results go to showLocalNames
        // rather than showLocalList, so city replies reach a different view method from province
        // replies.
        ApiRequest req = createServerRequest("Address/Cities");
        req.setCallback(new ApiRequest.ApiCallback<List<LocalEntity>>() {
            @Override
            public ResultEntity<List<LocalEntity>> parseResult(String entryJson) {
                return parseAreas(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<List<LocalEntity>> result) {
                areaView.showLocalNames(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                areaView.showInfo(errMsg);
            }
        });
        req.addParam("provinceId", provinceCode);
        req.post();
    }

    /***
     * 加载区
     * @param cityCode
     */
    public void loadAreas(String cityCode) {
        // Sends cityCode as cityId and routes the list to showLocalCodes and failures to
        // showFailure, a third pair of view methods distinct from the other two loads.
        ApiRequest req = createServerRequest("Address/Areas");
        req.setCallback(new ApiRequest.ApiCallback<List<LocalEntity>>() {
            @Override
            public ResultEntity<List<LocalEntity>> parseResult(String entryJson) {
                return parseAreas(entryJson);
            }

            @Override
            public void onSuccess(ResultEntity<List<LocalEntity>> result) {
                areaView.showLocalCodes(result.Data);
            }

            @Override
            public void onFailure(Throwable throwable, int errCode, String errMsg) {
                areaView.showFailure(errMsg);
            }
        });
        req.addParam("cityId", cityCode);
        req.post();
    }

    /***
     * 解析区域信息
     * @param json
     * @return
     */
    private ResultEntity<List<LocalEntity>> parseAreas(String json) {
        // One parser serves all three levels, since every reply has the same shape. The TypeToken
        // keeps the list's element type so Gson builds LocalEntity objects.
        Type rType = new TypeToken<ResultEntity<List<LocalEntity>>>() {}.getType();
        return GsonProvider.getGson().fromJson(json, rType);
    }
}
