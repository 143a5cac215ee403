/*
 * Lists the videos of one catalog and opens a tapped video in VideoPlayerActivity. newInstance
 * stores catalogId and title as arguments, onCreate reads them back, and onCreateView wires the
 * views, adapter and VideoPresenter before requesting the catalog. Presenter callbacks stop the
 * refresh spinner and then either fill the adapter or show the error as a toast. A pull from the
 * top reloads the catalog; a pull from the bottom only ends the spinner.
 */
package com.talvidex.lenwave.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.VideoPlayerActivity;
import com.talvidex.lenwave.adapters.VideoHighLightAdapter;
import com.talvidex.lenwave.entities.VideoEntity;
import com.talvidex.lenwave.presenter.VideoPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

/**
 * 视频精彩画面页面
 */
public class VideoHighLightFragment extends AbstractFragment {

    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private VideoHighLightAdapter adapter;
    private VideoPresenter presenter;
    /**
     * Both values come from the arguments bundle; title is also returned as the tab title and the
     * fragment name.
     */
    private int catalogId;
    private String title;

    public static VideoHighLightFragment newInstance(int catalogId, String title) {
        VideoHighLightFragment fragment = new VideoHighLightFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("catalogId", catalogId);
        bundle.putString("title", title); // 标题
        fragment.setArguments(bundle);
        // The tab reads the title before onCreate runs.
        fragment.title = title;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set in newInstance; a fragment created any other way gets a null
        // bundle here.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        catalogId = bundle.getInt("catalogId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_high_light, null);
        initViews(view);
        initListView();
        // initPresenter must run before loadVideos, which calls presenter right away; the refresh
        // listener set earlier only uses presenter later, when the user pulls.
        initPresenter();
        loadVideos();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyRefreshLayout);
        listView = (ListView) view.findViewById(R.id.lv_banner);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    presenter.loadVideos(catalogId);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    // There is no paging in this list, so a pull from the bottom only ends the
                    // spinner.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void loadVideos() {
        presenter.loadVideos(catalogId);
    }

    private void initListView() {
        adapter = new VideoHighLightAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index straight into the adapter's items, and the whole
                // entity is passed to the player in the videoEntity extra.
                VideoEntity entity = adapter.getItems().get(position);
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("videoEntity", entity);
                startActivity(intent);
            }
        });
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return title;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public void onFlingOver(int velocityY, long duration) {

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }

    @Override
    public void refreshData() {

    }

    private void initPresenter() {
        presenter = new VideoPresenter(getActivity(), new VideoPresenter.VideoView2() {
            @Override
            public void showVideos(List<VideoEntity> videos) {
                // Callbacks that arrive after the fragment has left its activity are dropped
                // before any view is touched.
                if (!isAdded()) return;
                refreshLayout.setRefreshing(false);
                VideoHighLightFragment.this.showVideos(videos);
            }

            @Override
            public void showVideosError(String message) {
                if (!isAdded()) return;
                refreshLayout.setRefreshing(false);
                if (!Validator.isEmpty(message)) {
                    ToastUtil.showToast(message);
                }
            }
        });
    }

    private void showVideos(List<VideoEntity> videos) {
        if (!isAdded()) return;
        // A null or empty result keeps the videos already shown; otherwise the adapter's own list
        // is cleared and refilled in place, then redrawn.
        if (videos == null || videos.size() == 0) {
            return;
        }
        adapter.getItems().clear();
        adapter.getItems().addAll(videos);
        adapter.notifyDataSetChanged();
    }
}
