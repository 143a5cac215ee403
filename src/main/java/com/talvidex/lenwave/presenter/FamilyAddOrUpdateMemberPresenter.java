/*
 * Creates a family member on the server through Family/Create and reports the outcome to the
 * FamilyMemberCallback given at construction. The text fields go into an HttpPost, which
 * FieldMapper flattens into form parameters. A JPEG of the avatar bitmap is attached as
 * memberHeader when one is supplied. The response is parsed as ResultEntity<FamilyMember>.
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
import com.talvidex.lenwave.views.callback.FamilyMemberCallback;

import java.io.Serializable;

public class FamilyAddOrUpdateMemberPresenter extends BasePresenter {
    /**
     * Form body; FieldMapper.toFieldMap turns these fields into the posted parameters.
     */
    public class HttpPost implements Serializable {
        public String name;
        public String nickName;
        public String head;
        public int weight;
        public int height;
        public int sex;
        public int role;
        public String birthDay;
    }
    private FamilyMemberCallback addMemberView;
    public FamilyAddOrUpdateMemberPresenter(Context context,FamilyMemberCallback addMemberView) {
        super(context);
        this.addMemberView = addMemberView;
    }
    //添加家庭成员
    public void createMember(String mn_name, final String mn_nickname, int mn_weight, int mn_height, String mn_birth_day, int mn_sex, int mn_role, String mn_head, Bitmap bitmap){
        ApiRequest request = createRequest("Family/Create");
        // The image part is added only when a bitmap is given, so a member can be created without
        // an avatar upload.
        if(bitmap!=null){
            request.addParam("memberHeader", ImageUtils.toJpegStream(bitmap));
        }
        request.setCallback(new ApiRequest.ApiCallback<FamilyMember>() {
            @Override
            public void onSuccess(ResultEntity<FamilyMember> resultEntity) {
                // A member counts as added only when the response parsed and isSuccess is true;
                // otherwise the server's Msg goes to onError.
                if (resultEntity != null && resultEntity.isSuccess()) {
                    addMemberView.onMemberAdded(resultEntity.Data);
                } else {
                    addMemberView.onError(resultEntity.Msg);
                }
            }

            @Override
            public ResultEntity parseResult(String json) {
                return parseMemberResult(json);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Transport failures pass the request library's message straight to onError.
                addMemberView.onError(strMsg);
            }
        });

        HttpPost post = new HttpPost();
        post.birthDay = mn_birth_day;
        post.nickName = mn_nickname;
        post.name = mn_name;
        post.weight = mn_weight;
        post.height = mn_height;
        post.role = mn_role;
        post.sex = mn_sex;
        post.head = mn_head;
        request.postParams(FieldMapper.toFieldMap(post));
    }

    /**
     * Gson exceptions are not caught, so malformed JSON throws from parseResult.
     */
    private ResultEntity parseMemberResult(String json){
        return GsonProvider.getGson().fromJson(json, new TypeToken<ResultEntity<FamilyMember>>() {
        }.getType());
    }

}
