package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.entities.VideoEntity;

import in.srain.cube.views.a.b;
import in.srain.cube.views.a.d;

/**
 * List of video highlights showing each video's title and poster.
 */
public class VideoHighLightAdapter extends b<VideoEntity> {

    private Context context;

    public VideoHighLightAdapter(Context context) {
        this.context = context;
        a(this, VideoViewHolder.class);
    }

    class VideoViewHolder extends d<VideoEntity> {
        private ImageView posterView;
        private TextView titleView;

        @Override
        public View a(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_video_high_light, null);
            posterView = (ImageView) view.findViewById(R.id.iv_poster);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }

        @Override
        public void a(int i, VideoEntity video) {
            titleView.setText(video.getTitle());
            // Posters go through displayPoster rather than the general image loader.
            ImageDisplayHelper.displayPoster(video.getPoster(), posterView);
        }
    }
}
