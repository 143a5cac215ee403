/*
 * Binds video highlights to rows that show a title and a poster image. Both views are looked up
 * once in createView, and showData only changes their contents.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.entities.VideoEntity;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class VideoHighLightAdapter extends ListViewDataAdapter<VideoEntity> {
    /**
     * Exposes the list the rows are drawn from.
     */
    public java.util.ArrayList<VideoEntity> getItems() { return getDataList(); }

    private Context context;

    public VideoHighLightAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, VideoViewHolder.class);
    }

    class VideoViewHolder extends ViewHolderBase<VideoEntity> {
        private ImageView posterView;
        private TextView titleView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_video_high_light, null);
            posterView = (ImageView) view.findViewById(R.id.iv_poster);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            return view;
        }

        @Override
        public void showData(int i, VideoEntity video) {
            titleView.setText(video.getTitle());
            // Poster loading goes through ImageDisplayHelper's poster-specific method rather than
            // the generic displayImage.
            ImageDisplayHelper.displayPoster(video.getPoster(), posterView);
        }
    }
}
