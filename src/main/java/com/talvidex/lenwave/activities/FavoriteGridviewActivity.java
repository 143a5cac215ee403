/*
 * A grid of users who liked a talk, loaded 30 at a time. onCreate reads the talk and the total
 * like count from the intent and stops setup if the talk is missing. Otherwise it shows the total
 * in the title, sets up the grid and refresh, and loads the first page. Each loadData raises the
 * page and requests it with this activity as the callback. onFavoritesLoaded adds the results to
 * the grid, or undoes the page increase when the page is empty.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.FavoriteAdapter;
import com.talvidex.lenwave.entities.FavoriteEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.presenter.TalkFavoriteFriendsPresenter;
import com.talvidex.lenwave.views.callback.FavoriteCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

/**
 * 点赞好友列表
 */
public class FavoriteGridviewActivity extends BaseActivity implements FavoriteCallback {

    private GridView gridView;

    private FavoriteAdapter adapter;

    private SwipyRefreshLayout refreshLayout;

    private TalkEntity talk;

    /**
     * Starts at 0 so the first loadData requests page 1.
     */
    private int page = 0;

    private int pageSize = 30;

    /**
     * Count shown in the title, taken from the "total" extra with a default of 0; it is not
     * updated as pages arrive.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_gridview);
        talk = (TalkEntity) getIntent().getSerializableExtra("talkEntity");
        total = getIntent().getIntExtra("total", 0);
        // Without a talk only the layout is shown; the toolbar, views, adapter and listeners are
        // never set up.
        if (talk == null)
            return;
        initToolbar(R.id.bar);
        showCount();
        initViews();
        setupGridView();
        setupRefresh();
        loadData();
    }

    @Override
    protected void loadData() {
        page++;
        loadFavorites(page, pageSize);
    }

    @Override
    protected void initViews() {
        gridView = (GridView) findViewById(R.id.favorite_gridview);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
    }

    private void setupGridView() {
        adapter = new FavoriteAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteAdapter adapter = (FavoriteAdapter) parent.getAdapter();
                FavoriteEntity entity = adapter.getItems().get(position);
                startActivity(new Intent(FavoriteGridviewActivity.this, PersonalActivity.class)
                        .putExtra("user", entity.Favorite_User));
            }
        });
    }

    private void loadFavorites(int page, int pageSize) {
        TalkFavoriteFriendsPresenter presenter = new TalkFavoriteFriendsPresenter(this, this);
        presenter.loadFavoriteFriends(talk, page, pageSize);
    }

    @Override
    public void onFavoritesLoaded(List<FavoriteEntity> items) {
        refreshLayout.setRefreshing(false);
        // Items are only ever added, never cleared. For example, after pages 1 and 2 have loaded
        // the page field is 2; a pull requests page 3, and if it is empty the field returns to 2.
        if (items != null && items.size() > 0) {
            if (adapter != null) {
                adapter.getItems().addAll(items);
                adapter.notifyDataSetChanged();
            }
        } else {
            page--;
        }
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Top and bottom pulls both load the next page, because the direction is not
                // checked.
                loadData();
            }
        });
    }

    private void showCount() {
        getToolbarHelper().setTitle(String.format(getString(R.string.format_favorite_count), total));
    }
}
