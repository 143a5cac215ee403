package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.NewsEntity;

import java.util.List;

/**
 * First page, later pages, a reply without news and failures are separate methods; the
 * implementer reports the News_Id of its last row.
 */
public interface NewsCallback {
    void onNewsLoaded(List<NewsEntity> newsEntities);
    void onMoreNewsLoaded(List<NewsEntity> newsEntities);
    void onNoNews();
    void onNewsFailed();

    int getLastNewsId();
}
