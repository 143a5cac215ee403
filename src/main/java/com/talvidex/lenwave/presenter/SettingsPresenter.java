/*
 * Fetches every server setting and saves each name and value pair into SettingsPrefs. Nothing is
 * returned to the caller, and failures are dropped without notice.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.util.SettingsPrefs;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.SettingsEntity;

import java.util.List;

public class SettingsPresenter extends BasePresenter {

    private Context context;

    public SettingsPresenter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取配置
     */
    public void requestSettings() {
        ApiRequest request = createRequest("Settings/GetAll");
        request.setCallback(new ApiRequest.ApiCallback<List<SettingsEntity>>() {

            @Override
            public void onSuccess(ResultEntity<List<SettingsEntity>> model) {
                List<SettingsEntity> entities = model.Data;
                // A null or empty list stores nothing and leaves any values saved earlier
                // untouched.
                if (entities != null && entities.size() > 0) {
                    for (SettingsEntity settings : entities) {
                        // Each setting is written under its own name, with its value stored as a
                        // string.
                        SettingsPrefs.putString(settings.getSettings_Name(), settings.getSettings_Value());
                    }
                }
            }

            @Override
            public ResultEntity parseResult(String body) {
                return parseSettings(body);
            }

            // Failures are ignored entirely, so the stored settings stay as they were.
            @Override
            public void onFailure(Throwable caught, int code, String reason) {

            }

        });
        request.post();
    }

    /**
     * 解析结果
     */
    private ResultEntity<List<SettingsEntity>> parseSettings(String body) {
        Gson gson = GsonProvider.getGson();
        ResultEntity<List<SettingsEntity>> result = null;
        // Any parse exception is logged and null is returned in place of a result, leaving the
        // request layer to deal with the null.
        try {
            result = gson.fromJson(body, new TypeToken<ResultEntity<List<SettingsEntity>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
