/*
 * Reports shares to the server and requests shareable article links for a
 * RunningInningErrorCallback. shareNow posts the share's subject, URL, content and platform to
 * Share/ShareNow and passes the reply's reward total to onRewards. shareArticle posts object and
 * template ids and a type to Share/Article, with an optional file. It passes the returned url to
 * onSuccess, or the failure tip to onFailure. Both requests send form parameters built by
 * FieldMapper.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.util.FieldMapper;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;

public class SharePresenter extends BasePresenter {

    private RunningInningErrorCallback view;

    public SharePresenter(Context context, RunningInningErrorCallback view) {
        super(context);
        this.view = view;
    }

    public void shareNow(String what, String url, String content, String platform) {
        ApiRequest request = createRequest("Share/ShareNow");

        PostParams params = new PostParams();
        params.Share_What = what;
        params.Share_Url = url;
        params.Share_Content = content;
        params.Share_Platform = platform;

        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> result) {
                // onRewards is called for any total, including zero.
                view.onRewards(result.getTotalRewards());
            }

            @Override
            public ResultEntity parseResult(String jsonStr) {
                return parseShareResult(jsonStr);
            }

            // Failures of shareNow are ignored, so the view hears nothing.
            @Override
            public void onFailure(Throwable err, int errorCode, String tips) {

            }
        });
        request.postParams(FieldMapper.toFieldMap(params));
    }

    /**
     * 分享文章
     * @param objId 目标id
     * @param templateId 模板id
     * @param filePath 文件
     * @param type 类型
     */
    public void shareArticle(String objId, String templateId, String filePath, int type){
        ApiRequest request = createRequest("Share/Article");
        request.setCallback(new ApiRequest.ApiCallback<Result>() {
            @Override
            public void onSuccess(ResultEntity<Result> result) {
                view.onSuccess(result.Data.url);
            }

            @Override
            public ResultEntity parseResult(String jsonStr) {
                return parseArticleResult(jsonStr);
            }

            @Override
            public void onFailure(Throwable err, int errorCode, String tips) {
                view.onFailure(tips);
            }
        });

        PostParams2 params = new PostParams2();
        params.objId = objId;
        params.templateId = templateId;
        params.type = type;

        // A null or empty path sends no file; a missing file is only printed, and the request
        // still goes out without it.
        if(!Validator.isEmpty(filePath))
        {
            try {
                request.addParam("File", new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        request.postParams(FieldMapper.toFieldMap(params));
    }

    private ResultEntity<String> parseShareResult(final String jsonStr) {
        Gson gson = GsonProvider.getGson();
        java.lang.reflect.Type resultType = new TypeToken<ResultEntity<String>>() {}.getType();
        return gson.fromJson(jsonStr, resultType);
    }

    private ResultEntity<Result> parseArticleResult(final String jsonStr) {
        Gson gson = GsonProvider.getGson();
        java.lang.reflect.Type resultType = new TypeToken<ResultEntity<Result>>() {}.getType();
        return gson.fromJson(jsonStr, resultType);
    }

    /**
     * Data of a Share/Article reply; url is what onSuccess receives.
     */
    class Result implements Serializable{
        public String url;
    }

    /**
     * Parameters for shareArticle; PostParams holds the ones for shareNow.
     */
    class PostParams2 implements Serializable
    {
        public String objId;
        public String templateId;
        public int type;
    }

    class PostParams implements Serializable
    {
        public String Share_What;
        public String Share_Url;
        public String Share_Content;
        public String Share_Platform;
    }
}
