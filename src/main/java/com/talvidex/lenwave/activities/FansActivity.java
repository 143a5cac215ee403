/*
 * A paged list of fans, refreshed by pulling from the top or the bottom. loadData sets up the
 * refresh listener, the adapter and row taps. loadFans asks a new presenter for a page, and its
 * callback replaces the list for page 1 or adds to it for later pages. The page field is shared: a
 * bottom pull raises it before the request, and an empty later page lowers it again. initViews
 * must run before loadData because loadData uses the views it finds.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.UserListAdapter;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.PersonalFriendPresenter;
import com.talvidex.lenwave.views.callback.IndexCallback;
import com.talvidex.lenwave.views.callback.UserListCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

/**
 * 粉丝列表Activity
 */
public class FansActivity extends BaseActivity {

    private SwipyRefreshLayout refreshLayout;

    private ListView fansList;

    private UserListAdapter adapter;

    private PersonalFriendPresenter presenter;

    private LinearLayout emptyView;

    /**
     * Number of the last page requested, starting at 1; a top pull resets it to 1.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        initToolbar(R.id.bar);
        setTitle(R.string.fans);

        initViews();
        loadData();
        loadFans(page);
    }

    @Override
    protected void loadData() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    page = 1;
                    loadFans(page);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    page++;
                    loadFans(page);
                }
            }
        });

        // The add action on a row sends that row's user to addFriend; the cancel action does
        // nothing.
        adapter = new UserListAdapter(this, "fans", new IndexCallback() {
            @Override
            public void onAddFriend(int index) {
                addFriend(adapter.getItem(index));
            }

            @Override
            public void onCancelFriend(int index) {

            }
        });
        fansList.setAdapter(adapter);

        fansList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped fan's profile, passing their user name as the "user_name"
                // extra.
                Intent intent = new Intent(FansActivity.this, PersonalActivity.class);
                intent.putExtra("user_name", adapter.getItems().get(position).getUser_UserName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipyrefreshlayout);
        fansList = (ListView) findViewById(R.id.fansList);
        emptyView = (LinearLayout) findViewById(R.id.noDataMsg);
    }

    /**
     * Each call replaces the presenter field with a new presenter and callback.
     */
    private void loadFans(int newPage) {
        presenter = new PersonalFriendPresenter(this, new UserListCallback() {
            @Override
            public void onFriendChanged() {

            }

            @Override
            public void onUsersLoaded(List<UserEntity> items, int page) {
                // The spinner stops on every response, empty or not.
                refreshLayout.setRefreshing(false);
                // Branches on the page number the callback reports, not on the field. An empty
                // page 1 shows the empty view and hides the whole refresh layout.
                if (page == 1) {
                    if (items != null && items.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        adapter.getItems().clear();
                        adapter.getItems().addAll(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (items != null && items.size() > 0) {
                        adapter.getItems().addAll(items);
                        adapter.notifyDataSetChanged();
                    } else {
                        // For example, a bottom pull raises the page to 3; if page 3 comes back
                        // empty the field drops to 2, so the next pull asks for page 3 again.
                        FansActivity.this.page--;
                    }
                }
            }
        });

        presenter.loadMyFriends(newPage);
    }

    /**
     * Uses its own local presenter, so the list presenter field is not changed.
     */
    private void addFriend(final UserEntity user) {
        PersonalFriendPresenter presenter = new PersonalFriendPresenter(this, new UserListCallback() {
            @Override
            public void onFriendChanged() {
                // The user is marked as a friend and the row redrawn once the add request succeeds.
                // Any exception here is ignored.
                try {
                    user.setUser_IsFriend(true);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }

                // If the adapter has no rows at this point, the empty view is shown instead of the
                // list.
                if (adapter.getItems().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    fansList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUsersLoaded(List<UserEntity> items, int page) {

            }
        });

        presenter.addFriend(user);
    }
}
