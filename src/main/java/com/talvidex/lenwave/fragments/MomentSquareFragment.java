/*
 * Shows a scrolling list of square talks, first from a local cache and then from the presenter. On
 * view creation it reads cached talks on a background thread and fills the adapter, then asks the
 * presenter for fresh square data two seconds later. Results come back through the
 * TalkListCallback methods, which replace or append the adapter's list and clear the loading
 * indicators. A pull from the top reloads the list, and reaching the last row while idle requests
 * older talks; the loadingMore flag keeps a new older-talk request from starting while one is
 * pending. Event-bus subscribers, registered in onCreateView and unregistered in onDetach, update
 * the loaded rows in place after publishes, replies, follows, favorites and deletions.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.TalkListAdapter;
import com.talvidex.lenwave.upload.IntPair;
import com.talvidex.lenwave.upload.UploadStatus;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.TalkCache;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.TalkPresenter;
import com.talvidex.lenwave.views.callback.TalkListCallback;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MomentSquareFragment extends AbstractFragment implements
        TalkListCallback {

    private final String TAG = TalksFragment.class.getSimpleName();
    private TalkListAdapter adapter;
    private Activity activity;
    private ListView listView;
    private RelativeLayout loadingLayout;
    private AnimationDrawable loadingAnimation;
    private boolean loadingMore = false;
    private TalkPresenter presenter;
    private boolean scrollingToTop;

    public static MomentSquareFragment newInstance(Activity activity) {
        MomentSquareFragment fragment = new MomentSquareFragment();
        // The activity is kept in a field, but the code shown uses getActivity() when it builds
        // the presenter and adapter.
        fragment.activity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_trends, null);
        // Registering here lets subscriber events arrive from now on; the matching unregister is
        // in onDetach, not onDestroyView.
        EventBus.getDefault().register(this);
        // bindViews must run before initList. initList uses listView and refreshLayout, and the
        // load callbacks call hideLoading, which needs the fields set by initLoading.
        bindViews(rootView);
        initList();

        return rootView;
    }

    private SwipyRefreshLayout refreshLayout;

    private void bindViews(View rootView) {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        listView = (ListView) rootView.findViewById(R.id.listview);
        initLoading(rootView);
    }

    private void initList() {
        // The presenter reports its results back through this fragment's TalkListCallback methods.
        presenter = new TalkPresenter(getActivity(), this);
        adapter = new TalkListAdapter(getActivity(), true);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch clears the flag. Returning false lets the list still handle the event
                // as a normal scroll.
                scrollingToTop = false;
                return false;
            }
        });
        listView.setOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top reloads. Older talks are requested by the scroll
                // listener instead.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    presenter.loadSquare();
                }
            }
        });
        loadTalks();
    }

    private final int REFRESH = 1;
    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // REFRESH is sent by loadTalks 2000 ms after the cached talks are shown.
            if (msg.what == REFRESH)
                presenter.loadSquare();
        }
    };

    private void loadTalks() {
        new AsyncTask<Void, Void, List<TalkEntity>>() {
            @Override
            protected List<TalkEntity> doInBackground(Void... params) {
                // Reads the cache entry keyed "square" off the main thread.
                return TalkCache.loadTalk("square");
            }

            @Override
            protected void onPostExecute(List<TalkEntity> talks) {
                onTalksLoaded(talks);
                // onTalksLoaded has just called hideLoading, which stops the spinner. This line
                // turns it back on to cover the delayed network reload.
                refreshLayout.setRefreshing(true);
                handler.sendEmptyMessageDelayed(REFRESH, 2000);
                super.onPostExecute(talks);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTalksLoaded(List<TalkEntity> talks) {
        // Callbacks can arrive after the fragment is detached, so they stop here before touching
        // views or resources.
        if (!isAdded())
            return;
        hideLoading();
        // An empty or null result leaves the current rows in place; cached talks stay visible if
        // the reload returns nothing.
        if (talks == null || talks.size() == 0) {
            return;
        }
        adapter.getData().clear();
        // The list was just cleared, so inserting at index 0 is the same as appending.
        adapter.getData().addAll(0, (talks));
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onMoreTalksLoaded(List<TalkEntity> talks) {
        if (!isAdded()) return;
        hideLoading();
        // The flag is cleared even on an empty page, so the next time the list reaches the bottom
        // it can ask again.
        loadingMore = false;
        if (talks == null || talks.size() == 0) {
            return;
        }
        // New rows are appended, so getLastTalkId then reports the last of them for the following
        // page.
        adapter.getData().addAll(talks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEmpty() {
        if (!isAdded()) return;
        // Only the spinner and the paging flag are reset; the list is unchanged.
        refreshLayout.setRefreshing(false);
        loadingMore = false;
    }

    @Override
    public Integer getLastTalkId() {
        // Returns the Talk_Id of the last talk in the adapter, and 0 when the list is empty.
        return this.adapter.getData().size() > 0 ? this.adapter.getData().get(this.adapter
                .getData().size() - 1).Talk_Id : 0;
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Fires when scrolling stops with the final row visible and no request pending; with
            // 20 rows, that means the last visible position is 19.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && ((view.getLastVisiblePosition() == (view.getCount() - 1)))
                    && !loadingMore) {
                refreshLayout.setRefreshing(true);
                loadingMore = true;
                presenter.loadSquareOlder();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.talk_square);
    }

    @Subscriber(tag = "publish_talk_result")
    public void onPublishTalkSuccess(TalkEntity talk) {
        if (!isAdded())
            return;
        try {
            // Any exception here, for example a NullPointerException with no current user, is
            // printed so that the reload below still runs.
            AuthSession.getUser().User_Talk_Count++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshLayout.setRefreshing(true);
        // The published talk is not inserted directly; the whole square is reloaded instead.
        presenter.loadSquare();
        postUpdateMileStone();
    }

    public void postUpdateMileStone() {
        Object event = new Object();
        // The payload is an empty Object; subscribers match on the "updateMileStone" tag alone.
        EventBus.getDefault().post(event, "updateMileStone");
    }

    @Subscriber(tag = "reply_success")
    public void onRepliedSuccess(IntPair intPair) {
        if (!isAdded()) return;
        // start holds the talk id and end the new comment count; every matching row is updated.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i).Talk_Id == intPair.start) {
                adapter.getData().get(i).Talk_CommentCount = intPair.end;
                adapter.notifyDataSetChanged();
            }
        }
        postUpdateMileStone();
    }

    @Subscriber(tag = "attended_success")
    public synchronized void onAttendedSuccess(UserEntity user) {
        if (!isAdded()) return;
        try {
            List<TalkEntity> talks = adapter.getData();
            for (int i = 0; i < talks.size(); i++) {
                // Rows are matched by UserEntity.equals, so every talk by that user gets the new
                // friend flag. An exception inside the loop ends the loop, but the notify below
                // still runs.
                if (talks.get(i).Talk_User.equals(user)) {
                    talks.get(i).Talk_User.setUser_IsFriend(user.isUser_IsFriend());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        if (user.isUser_IsFriend()) {
            // The toast appears only when the user is now a friend, not after an unfollow.
            ToastUtil.showToast(getString(R.string.attention_success));
        }
        listView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        listView.postInvalidate();
    }

    @Subscriber(tag = "favorite_success")
    public synchronized void onFavoriteSuccess(UploadStatus status) {
        if (!isAdded()) return;
        for (int i = 0; i < adapter.getData().size(); i++) {
            // status carries the talk id; done and index are passed on to favorite for that row.
            if (adapter.getData().get(i).Talk_Id == status.status) {
                adapter.getData().get(i).favorite(status.done, status.index);
                adapter.notifyDataSetChanged();
            }
        }
        postUpdateMileStone();
    }


    @Subscriber(tag = "tag_delete_moment")
    public synchronized void onDeleteSuccess(TalkEntity talk) {
        if (!isAdded())
            return;
        try {
            // The count is decremented before the row search. Breaking after the first removal
            // keeps the loop index valid.
            AuthSession.getUser().User_Talk_Count--;
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getTalk_Id() == talk.getTalk_Id()) {
                    adapter.getData().remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    private void initLoading(View v) {
        ImageView loadingIv = (ImageView) v.findViewById(R.id.loadingIv);
        loadingLayout = (RelativeLayout) v.findViewById(R.id.loading);
        loadingIv.setBackgroundResource(R.drawable.frame);
        loadingAnimation = (AnimationDrawable) loadingIv.getBackground();
        // The animation start is posted so that it runs after the view is attached to a window.
        loadingIv.post(new Runnable() {
            @Override
            public void run() {
                loadingAnimation.start();
            }
        });
    }

    private void hideLoading() {
        // The overlay is swapped for the list, and the pull spinner is also stopped.
        if (loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always reports that this list cannot scroll vertically, in either direction.
        return false;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public void refreshData() {
        scrollingToTop = true;
        // Jumping to row 5 first keeps the smooth scroll short: from row 40, the list jumps to row
        // 5 and then animates to row 0.
        if (listView.getFirstVisiblePosition() > 5) {
            listView.setSelection(5);
        }
        listView.smoothScrollToPosition(0);
    }

    @Override
    public String getName() {
        // No name is provided for this fragment.
        return null;
    }

}
