/*
 * Fetches the innings data for one date and device from the Sensor/GetInningsData endpoint and
 * hands the parsed list to a registered HistoryCallback, tagged with the caller's index.
 * loadInnings builds a Params form, wires an ApiCallback whose parseResult uses Gson through
 * parseInnings, and posts the form as JSON. setCallback has to be called before the reply arrives,
 * because both the success and failure paths read the callback field at that moment and do nothing
 * when it is null.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.DeviceIdHelper;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.entities.ResultEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class HistoryPresenter extends BasePresenter {

    public HistoryPresenter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Receives load results; the index is whatever loadInnings was given, which lets one listener
     * match replies to several requests in flight.
     */
    public interface HistoryCallback {
        void onInningsLoaded(List<InningEntity> inning, int index);

        void onInningsFailed(int index);
    }

    private HistoryCallback callback;

    private Context context;

    /**
     * The index is not sent to the server; the anonymous callback captures it and passes it back
     * unchanged on both success and failure.
     */
    public void loadInnings(final Date date, final int deviceType, final int index, final int deviceLevel) {
        new DeviceIdHelper(context);

        ApiRequest apiRequest = createRequest("Sensor/GetInningsData");
        HistoryPresenter.Params params = new HistoryPresenter.Params();
        params.Date = date;
        params.Device_Type = deviceType;
        params.Device_Level = deviceLevel;
        params.PhoneId = "";

        apiRequest.setCallback(new ApiRequest.ApiCallback<List<InningEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<InningEntity>> result) {
                if (callback != null) {
                    callback.onInningsLoaded(result.Data, index);
                }
            }

            @Override
            public ResultEntity parseResult(String responseText) {
                return parseInnings(responseText);
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String message) {
                if (callback != null) {
                    callback.onInningsFailed(index);
                }
            }
        });
        // An encoding failure while building the JSON body is only printed; loadInnings returns
        // normally and the HistoryCallback gets no failure notice from this path.
        try {
            apiRequest.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(HistoryPresenter.HistoryCallback callback) {
        this.callback = callback;
    }

    /**
     * The TypeToken keeps the generic element type, so Gson builds InningEntity objects rather
     * than untyped maps.
     */
    private ResultEntity<List<InningEntity>> parseInnings(String json) {
        Type type = new TypeToken<ResultEntity<List<InningEntity>>>() {
        }.getType();
        return GsonProvider.getGson().fromJson(json, type);
    }

    class Params implements HttpForm {
        public Date Date;
        public int Device_Type;
        public int Device_Level;
        public String PhoneId;
    }
}
