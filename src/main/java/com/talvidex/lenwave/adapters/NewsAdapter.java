/*
 * NewsEntity items sit in the cube ListViewDataAdapter's list and are drawn through
 * NewsViewHolder, which finds its views once in createView and fills them in showData. getData
 * exposes the data so callers can read it.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.ImageDisplayHelper;
import com.talvidex.lenwave.entities.NewsEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

/**
 * List of news: picture, title, summary, time and view count.
 */
public class NewsAdapter extends ListViewDataAdapter<NewsEntity> {
    /**
     * Returns whatever getDataList returns, typed as ArrayList.
     */
    public ArrayList<NewsEntity> getData() { return getDataList(); }

    private Context context;
    /**
     * The yyyy-MM-dd pattern leaves out the time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public NewsAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, NewsViewHolder.class);
    }

    class NewsViewHolder extends ViewHolderBase<NewsEntity> {
        private ImageView imageView;
        private TextView titleView;
        private TextView summaryView;
        private TextView timeView;
        private TextView viewCountView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_news, null);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            summaryView = (TextView) view.findViewById(R.id.tv_summary);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            viewCountView = (TextView) view.findViewById(R.id.tv_view_count);
            return view;
        }

        @Override
        public void showData(int index, NewsEntity news) {
            // displayPoster loads the URL unchanged through PicassoLoader.loadPlain.
            ImageDisplayHelper.displayPoster(news.News_ImageUrl, imageView);
            titleView.setText(news.News_Title);
            summaryView.setText(news.News_Summary);
            // A null News_Time yields "" rather than reaching format, and this also clears the
            // text left in a reused row.
            timeView.setText(news.News_Time != null ? dateFormat.format(news.News_Time) : "");
            // Adding "" turns the count into text. If the count is an int, passing it alone to
            // setText would be read as a string resource id.
            viewCountView.setText(news.News_ViewCount + "");
        }
    }
}
