/*
 * Loads milestone entries from the version 1 "Task/Milestone" endpoint and passes them to the
 * MileStoneCallback given at construction. parseResult turns the body into a typed envelope.
 * onSuccess forwards the list only when it is non-empty, and onFailure forwards the error message.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.MileStoneEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.MileStoneCallback;

import java.lang.reflect.Type;
import java.util.List;

public class MilestonePresenter extends BasePresenter {

    private Context appContext;
    private MileStoneCallback view;

    public MilestonePresenter(Context context, MileStoneCallback view) {
        super(context);
        this.appContext = context;
        this.view = view;
    }

    public void loadMilestones() {
        ApiRequest request = createRequest("Task/Milestone");
        request.setCallback(new ApiRequest.ApiCallback<List<MileStoneEntity>>() {
            @Override
            public ResultEntity parseResult(String response) {
                return parseMilestones(response);
            }

            @Override
            public void onSuccess(ResultEntity<List<MileStoneEntity>> ret) {
                List<MileStoneEntity> milestones = ret.Data;
                // A null or empty list triggers no view call at all, so in that case the view gets
                // neither a list nor an error.
                if (milestones != null && milestones.size() > 0) {
                    view.onMileStonesLoaded(milestones);
                }
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                view.onError(msg);
            }
        });
        request.execute();
    }

    private ResultEntity<List<MileStoneEntity>> parseMilestones(String body) {
        Gson gson = GsonProvider.getGson();
        // TypeToken keeps the element type, so Data holds MileStoneEntity objects.
        Type type = new TypeToken<ResultEntity<List<MileStoneEntity>>>() {}.getType();
        return gson.fromJson(body, type);
    }
}
