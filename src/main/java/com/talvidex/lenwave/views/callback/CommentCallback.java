package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.CommentEntity;

import java.util.List;

/**
 * Adds comment paging: the implementer supplies the first and last listed comment ids, and first,
 * later and empty pages are separate.
 */
public interface CommentCallback extends CountCallback {
    void onCommentsLoaded(List<CommentEntity> commentEntities);
    void onMoreCommentsLoaded(List<CommentEntity> commentEntities);
    void onCommentAdded();
    int getFirstCommentId();
    int getLastCommentId();
    void onCommentEmpty();
}
