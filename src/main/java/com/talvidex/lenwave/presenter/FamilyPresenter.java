/*
 * Loads the family member list from the version 1 "Family/List" endpoint and hands it to the
 * FamilyMemberListCallback supplied at construction. ApiRequest calls parseResult with the raw
 * body to get the typed envelope. It then calls onSuccess, which forwards Data, or onFailure,
 * which forwards only the message.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.FamilyMemberListCallback;

import java.lang.reflect.Type;
import java.util.List;

public class FamilyPresenter extends BasePresenter {

    private FamilyMemberListCallback view;

    public FamilyPresenter(Context context, FamilyMemberListCallback view) {
        super(context);
        this.view = view;
    }


    public void loadFamilyMembers() {
        ApiRequest request = createRequest("Family/List");
        request.setCallback(new ApiRequest.ApiCallback<List<FamilyMember>>() {
            @Override
            public ResultEntity parseResult(String response) {
                return parseFamilyMembers(response);
            }

            @Override
            public void onSuccess(ResultEntity<List<FamilyMember>> ret) {
                // Data is forwarded as is, so the view receives null when the envelope has no
                // Data.
                view.onMembersLoaded(ret.Data);
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                view.onError(msg);
            }
        });
        request.execute();
    }

    private ResultEntity<List<FamilyMember>> parseFamilyMembers(String body) {
        Gson gson = GsonProvider.getGson();
        // TypeToken keeps List<FamilyMember>, so Gson builds FamilyMember elements rather than
        // generic maps.
        Type type = new TypeToken<ResultEntity<List<FamilyMember>>>() {
        }.getType();
        return gson.fromJson(body, type);
    }

}
