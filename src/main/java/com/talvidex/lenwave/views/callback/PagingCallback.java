package com.talvidex.lenwave.views.callback;

/**
 * The implementer supplies the page size and page index for a paged request.
 */
public interface PagingCallback {
    int getPageSize();
    int getPageIndex();
}
