/*
 * Runs a nearby place search over HTTP and hands the parsed results to a registered callback.
 * search appends query parameters to the URL started by UrlBuilder and sends an asynchronous GET
 * with FinalHttp. The JSON body is parsed with Gson into Response, and then
 * ResultCallback.onResults receives its total and results. setCallback must be called before the
 * reply arrives, because with no callback the results are dropped.
 */
package com.talvidex.lenwave.core.baidu;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.core.json.GsonProvider;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PlaceSuggestion extends UrlBuilder {
    class Response implements Serializable {
        public String message;
        public int status;
        public int total;
        public List<Place> results;
    }

    public interface ResultCallback {
        void onResults(int total, List<Place> places);
    }

    private ResultCallback callback;
    private final Context context;

    public PlaceSuggestion(Context context) {
        super(ServerUrls.root("http://api.map.baidu.com/place/v2/search"));
        this.context = context;
    }

    /**
     * Each call appends to the same URL, so a second call on one instance adds a second copy of
     * every parameter. radius and pageNum are written as decimal text.
     */
    public void search(double longitude, double latitude, int radius, int pageNum) {
        setOutput("json");//json表示输出json格式，xml表示输出xml格式
        addParam("query", "体育$健身$学校$广场$公园$写字楼");//检索关键字
        // The location value is written longitude first, then latitude.
        addParam("location", longitude + "," + latitude);//中心点经纬度
        addParam("page_size", "10");//单次返回的poi数量
        addParam("page_num", pageNum + "");//分页页码
        addParam("scope", "2");//检索结果详细程度
        addParam("filter", URLEncoder.encode("sort_name:distance|sort_rule:1"));//按距离排序
        addParam("coord_type", "gcj02");//坐标系
        addParam("radius", radius + "");//检索半径

        FinalHttp http = new FinalHttp();
        String url = getUrl();
        try {
            http.get(url, new AjaxCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // Null bodies, parse errors and request failures are all dropped without
                    // notice, so the callback fires only for a parsed, non-null response.
                    if (o == null) {
                        return;
                    }

                    try {
                        String jsonText = o.toString();
                        Response response = GsonProvider.getGson().fromJson(jsonText, new TypeToken<Response>() {
                        }.getType());
                        if (response != null && callback != null) {
                            callback.onResults(response.total, response.results);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
