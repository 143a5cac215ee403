/*
 * Receives the loaded list of favorite entities; no error method is declared.
 */
package com.talvidex.lenwave.views.callback;

import com.talvidex.lenwave.entities.FavoriteEntity;

import java.util.List;

public interface FavoriteCallback {
    void onFavoritesLoaded(List<FavoriteEntity> favoriteEntities);
}
