package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.NewsEntity;

import java.util.List;

/**
 * First page, later pages, reset and empty results are separate methods; the implementer reports
 * the News_Id of its last row.
 */
public interface NewsCallback {
    void onNewsLoaded(List<NewsEntity> newsEntities);
    void onMoreNewsLoaded(List<NewsEntity> newsEntities);
    void onPageReset();
    void onNewsEmpty();

    int getLastNewsId();
}
