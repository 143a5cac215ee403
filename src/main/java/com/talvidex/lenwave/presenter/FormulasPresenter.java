/*
 * Fetches the formula for one exercise type by posting exercise_Type as a form field to
 * Device/GetFormula. The response is parsed as ResultEntity<FormulaEntity>. Success passes Data to
 * onFormulaSelected on the FormulaListener, and a transport failure passes its message to
 * onFormulaError.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.FormulaEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.FormulaListener;

import java.io.Serializable;

public class FormulasPresenter extends BasePresenter {
    private FormulaListener formulasView;
    /**
     * Form body; FieldMapper uses the field name exercise_Type as the parameter key.
     */
    class PostParams implements Serializable{
        public int exercise_Type;
    }
    public FormulasPresenter(Context context, FormulaListener formulasView) {
        super(context);
        this.formulasView = formulasView;
    }
    //查询公式
    public void loadFormula(int exerciseType){
        ApiRequest request = createRequest("Device/GetFormula");
        request.setCallback(new ApiRequest.ApiCallback<FormulaEntity>() {
            @Override
            public void onSuccess(ResultEntity<FormulaEntity> resultEntity) {
                // Data is forwarded without checking the result status, so it may be null.
                formulasView.onFormulaSelected(resultEntity.Data);
            }

            @Override
            public ResultEntity parseResult(String json) {
                return parseFormulaResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                formulasView.onFormulaError(strMsg);
            }
        });

        PostParams params = new PostParams();
        params.exercise_Type = exerciseType;

        // Sent as form parameters, not as JSON.
        request.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * Malformed JSON throws from here, because no exception is caught.
     */
    private ResultEntity parseFormulaResult(String json){
        return GsonProvider.getGson().fromJson(json, new TypeToken<ResultEntity<FormulaEntity>>() {
        }.getType());
    }

}
