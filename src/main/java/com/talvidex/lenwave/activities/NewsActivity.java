/*
 * Lists news items and opens a tapped item's redirect URL and image URL in WebActivity. A top
 * swipe asks the presenter for the latest news and a bottom swipe asks for older news. The
 * presenter answers through the NewsCallback methods implemented here: onNewsLoaded replaces the
 * rows and onMoreNewsLoaded appends to them. A frame animation with a covering loading layout
 * plays during the first load and is dismissed by the first callback that calls
 * stopLoadingAnimation.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.NewsAdapter;
import com.talvidex.lenwave.entities.NewsEntity;
import com.talvidex.lenwave.presenter.NewsPresneter;
import com.talvidex.lenwave.views.callback.NewsCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

/**
 * 新闻公告
 */
public class NewsActivity extends BaseActivity implements NewsCallback {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;

    private NewsAdapter adapter;
    private NewsPresneter presenter;

    /**
     * Covers the list during the first load; stopLoadingAnimation hides it and shows refreshLayout
     * instead.
     */
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private AnimationDrawable loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initToolbar(R.id.bar);

        // initViews must run first, because loadData sets the refresh listener and starts the
        // animation on views that initViews finds.
        initViews();
        loadData();
    }

    @Override
    protected void initViews() {
        adapter = new NewsAdapter(this);
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        loadingIcon = (ImageView) findViewById(R.id.loadingIv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                NewsEntity news = adapter.getData().get(position);
                Intent intent = new Intent(NewsActivity.this, WebActivity.class);
                // Reads the entity's public fields directly and passes them as the "url" and
                // "imageUrl" extras.
                intent.putExtra("url", news.News_RedirectUrl);
                intent.putExtra("imageUrl", news.News_ImageUrl);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        setTitle(R.string.news);
        presenter = new NewsPresneter(this, this);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    presenter.loadLatestNews();
                } else if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.BOTTOM) {
                    presenter.loadOlderNews();
                }
            }
        });

        // The animation starts before the request, so it is already running when a callback stops
        // it.
        startLoadingAnimation();
        presenter.loadLatestNews();
    }

    @Override
    public void onNewsLoaded(List<NewsEntity> newsList) {
        stopLoadingAnimation();

        // Clearing first makes a top swipe replace all the rows with the latest page.
        adapter.getData().clear();
        adapter.getData().addAll(newsList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMoreNewsLoaded(List<NewsEntity> moreNewsList) {
        stopLoadingAnimation();
        adapter.getData().addAll(moreNewsList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoNews() {
        // Only stops the spinner; unlike the other callbacks it does not call
        // stopLoadingAnimation, so the loading layout's visibility is unchanged.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onNewsFailed() {
        // Stops the spinner and hides the loading layout; the rows stay as they are.
        stopLoadingAnimation();
    }

    /**
     * For example, with rows whose News_Id values are 30, 29 and 28 in list order, this returns
     * 28.
     */
    @Override
    public int getLastNewsId() {
        // Returns the News_Id of the last row, or 0 when the list is empty.
        return adapter.getData().size() > 0 ? adapter.getData().get(adapter.getData().size() - 1).News_Id : 0;
    }

    private void startLoadingAnimation() {
        loadingIcon.setBackgroundResource(R.drawable.frame);
        // The cast depends on R.drawable.frame being an animation drawable; getBackground returns
        // the drawable that was just set.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        // Start is deferred through post, because starting an AnimationDrawable directly from
        // onCreate may not animate before the view is attached.
        loadingIcon.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void stopLoadingAnimation() {
        // loadingAnimation is non-null here because loadData starts the animation before any
        // request is made.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }
}
