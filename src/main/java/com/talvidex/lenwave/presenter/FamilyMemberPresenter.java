/*
 * Manages family members through Family/Create, Family/Delete, Family/Update and Family/List,
 * forwarding each result to one FamilyManageCallback. Create and update fill the shared HttpPost
 * and send it as form parameters, with an avatar JPEG as memberHeader. Delete posts the same class
 * as JSON with only name set. List posts no body. Success handlers forward Data without checking
 * the result status, and every failure goes to onError with the library's message.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.views.callback.FamilyManageCallback;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class FamilyMemberPresenter extends BasePresenter {

    /**
     * One body shared by all four calls: createMember leaves name null, and deleteMember sets only
     * name.
     */
    public class HttpPost implements Serializable{
        public String name;
        public String nickName;
        public int weight;
        public int height;
        public int sex;
        public int role;
        public String birthDay;
    }

    private FamilyManageCallback memberView;

    public FamilyMemberPresenter(Context context,FamilyManageCallback memberView) {
        super(context);
        this.memberView = memberView;
    }
    //添加家庭成员
    public void createMember(String mn_nickname, String mn_weight, String mn_height, String mn_birth_day, int mn_sex, int mn_role,Bitmap bitmap){
        ApiRequest request = createRequest("Family/Create");
        // Here the bitmap is converted even when it is null; updateMember checks for null first.
        request.addParam("memberHeader", ImageUtils.toJpegStream(bitmap));
        request.setCallback(new ApiRequest.ApiCallback<FamilyMember>() {
            @Override
            public void onSuccess(ResultEntity<FamilyMember> resultEntity) {
                // Data is forwarded as parsed; isSuccess is not consulted.
                memberView.onMemberAdded(resultEntity.Data);
            }

            @Override
            public ResultEntity parseResult(String json) {
                return parseMemberResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                memberView.onError(strMsg);
            }
        });

        HttpPost post = new HttpPost();
        post.birthDay = mn_birth_day;
        post.nickName = mn_nickname;
        // Weight and height arrive as strings and must parse as integers: "65" becomes 65, but
        // "65.5" or "" throws NumberFormatException before anything is posted.
        post.weight = Integer.valueOf(mn_weight);
        post.height = Integer.valueOf(mn_height);
        post.role = mn_role;
        post.sex = mn_sex;
        request.postParams(FieldMapper.toFieldMap(post));
    }

    //删除家庭成员
    public void deleteMember(String name){
        // Deletes a member by name, with the name posted as a JSON body rather than as form
        // fields.
        ApiRequest request = createRequest("Family/Delete");
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> resultEntity) {
                // The response body is ignored; any parsed response counts as a deletion.
                memberView.onMemberDeleted();
            }

            @Override
            public ResultEntity parseResult(String json) {
                return FamilyMemberPresenter.this.parseStringResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                memberView.onError(strMsg);
            }
        });
        HttpPost post = new HttpPost();
        post.name = name;
        try {
            request.postJson(post);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    //修改家庭成员
    public void updateMember(String name,String mn_nickname, String mn_weight, String mn_height, String mn_birth_day, int mn_sex, int mn_role,Bitmap bitmap){
        // Updates the member identified by name; the avatar is replaced only when a bitmap is
        // passed.
        ApiRequest request = createRequest("Family/Update");
        if(bitmap!=null){
            request.addParam("memberHeader", ImageUtils.toJpegStream(bitmap));
        }
        request.setCallback(new ApiRequest.ApiCallback<FamilyMember>() {
            @Override
            public void onSuccess(ResultEntity<FamilyMember> resultEntity) {
                memberView.onMemberUpdated(resultEntity.Data);
            }

            @Override
            public ResultEntity parseResult(String json) {
                return parseMemberResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                memberView.onError(strMsg);
            }
        });

        HttpPost post = new HttpPost();
        post.name = name;
        post.birthDay = mn_birth_day;
        post.nickName = mn_nickname;
        // Same integer parsing rule as in createMember; a non-numeric string throws here.
        post.weight = Integer.valueOf(mn_weight);
        post.height = Integer.valueOf(mn_height);
        post.role = mn_role;
        post.sex = mn_sex;
        request.postParams(FieldMapper.toFieldMap(post));
    }

    //查询家庭成员
    public void loadMembers(){
        // Lists the user's members; the posted request has no parameters.
        ApiRequest request = createRequest("Family/List");
        request.setCallback(new ApiRequest.ApiCallback<List<FamilyMember>>() {
            @Override
            public void onSuccess(ResultEntity<List<FamilyMember>> resultEntity) {
                memberView.onMembersLoaded(resultEntity.Data);
            }

            @Override
            public ResultEntity parseResult(String json) {
                return parseMemberListResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                memberView.onError(strMsg);
            }
        });
        request.post();
    }

    /**
     * Gson exceptions propagate, as in parseMemberResult.
     */
    private ResultEntity parseMemberListResult(String json){
        return GsonProvider.getGson().fromJson(json, new TypeToken<ResultEntity<List<FamilyMember>>>() {
        }.getType());
    }

    private ResultEntity parseMemberResult(String json){
        return GsonProvider.getGson().fromJson(json, new TypeToken<ResultEntity<FamilyMember>>() {
        }.getType());
    }

}
