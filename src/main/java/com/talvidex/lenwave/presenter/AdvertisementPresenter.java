/*
 * Loads banner advertisements for the "discovery-top" location as soon as it is constructed, and
 * turns each one into a text slide in the view's slider. The response is parsed by
 * parseAdvertisements, and onSuccess stores the list and calls setupSlides. A tap on a slide reads
 * the stored redirect URL from that slide's bundle and opens it through LinkOpener. Page-change
 * events are received but not acted on.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.AdvertisementEntity;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.utils.LinkOpener;
import com.talvidex.lenwave.utils.Validator;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvertisementPresenter extends BasePresenter implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private SliderLayout slider;
    private List<AdvertisementEntity> advertisements = new ArrayList<AdvertisementEntity>();

    /**
     * view must contain R.id.slider. The request starts here, so slides appear only after the
     * response arrives, and a failure leaves the slider empty.
     */
    public AdvertisementPresenter(Context context, View view) {
        super(context);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        slider.addOnPageChangeListener(this);
        loadAdvertisements("discovery-top");
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bundle = slider.getBundle();
        // The RedirectUrl key is written in setupSlides. Slides whose URL Validator treats as
        // empty do nothing when tapped.
        if (!Validator.isEmpty(bundle.getString("RedirectUrl"))) {
            openRedirect(bundle.getString("RedirectUrl"));
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    /**
     * Only stops auto-cycling; nothing in this class restarts it.
     */
    public void stopSlider() {
        slider.stopAutoCycle();
    }

    /**
     * Appends one slide per advertisement without removing existing slides. It then sets the
     * transition, the indicator, the description animation and a duration of 4000.
     */
    private void setupSlides() {
        for (AdvertisementEntity entity : advertisements) {
            com.daimajia.slider.library.SliderTypes.TextSliderView sliderView = new com.daimajia.slider.library.SliderTypes.TextSliderView(context);
            sliderView
                    .description(entity.Advertisement_Title)
                    .image(entity.Advertisement_BannerUrl)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            // Each slide gets its own Bundle so the tap handler can find that slide's link.
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("RedirectUrl", entity.Advertisement_RedirectUrl);

            slider.addSlider(sliderView);
        }

        // set Slider Transition Effect
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);

        // set Slider Indicator
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

        slider.setCustomAnimation(new com.daimajia.slider.library.Animations.DescriptionAnimation());
        slider.setDuration(4000);
    }

    private void loadAdvertisements(String location) {
        ApiRequest request = createRequest("Advertisement/List");
        request.setCallback(new ApiRequest.ApiCallback<AdvertisementResult>() {
            @Override
            public void onSuccess(ResultEntity<AdvertisementResult> result) {
                // A missing Data object or list becomes an empty list. setupSlides still runs, so
                // only the slider styling is applied.
                advertisements = result.Data != null && result.Data.Advertisements != null
                        ? result.Data.Advertisements : new ArrayList<AdvertisementEntity>();
                setupSlides();
            }

            // Failures are ignored, so the slider keeps whatever slides it already has.
            @Override
            public void onFailure(Throwable throwable, int statusCode, String s) {

            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseAdvertisements(responseString);
            }
        });
        // The body carries only Location, taken from the argument.
        PostParams params = new PostParams();
        params.Location = location;
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开跳转链接
     **/
    private void openRedirect(String redirectUrl) {
        LinkOpener.openLink(context, redirectUrl);
    }

    private ResultEntity<AdvertisementResult> parseAdvertisements(String responseString) {
        Gson gson = GsonProvider.getGson();
        // The TypeToken keeps the nested generic type so Gson can fill it.
        Type type = new TypeToken<ResultEntity<AdvertisementResult>>() {
        }.getType();
        return gson.fromJson(responseString, type);
    }

    /**
     * Shape of Data in the response; Gson fills Advertisements from the matching key.
     */
    class AdvertisementResult implements Serializable {
        public List<AdvertisementEntity> Advertisements;
    }

    class PostParams implements Serializable {
        public String Location;
    }
}
