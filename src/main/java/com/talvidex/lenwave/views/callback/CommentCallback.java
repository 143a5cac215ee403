package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.CommentEntity;

import java.util.List;

/**
 * Adds comment paging: the implementer supplies page index and size, and first, later and empty
 * pages are separate.
 */
public interface CommentCallback extends CountCallback {
    void onCommentsLoaded(List<CommentEntity> commentEntities);
    void onMoreCommentsLoaded(List<CommentEntity> commentEntities);
    void onCommentStart();
    int getPageIndex();
    int getPageSize();
    void onCommentEmpty();
}
