/*
 * Shows one user's talks in a list that grows by appending pages, and drops a talk when a delete
 * event for it arrives. newInstance puts the user into the arguments; onCreate reads it back and
 * registers with EventBus, and onDestroy unregisters. onCreateView builds the adapter and, when
 * there is a user, a PersonalPresenter that answers through TalkPagingCallback. onTalksLoaded
 * appends each page, and onEmpty only stops the spinner.
 */
package com.talvidex.lenwave.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.TalkListAdapter;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.PersonalPresenter;
import com.talvidex.lenwave.views.callback.TalkPagingCallback;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PersonalDynamicFragment extends AbstractFragment implements TalkPagingCallback {

    private UserEntity user;
    private SwipyRefreshLayout refreshLayout;
    private ListView listView;
    private TalkListAdapter adapter;
    private PersonalPresenter presenter;

    public static PersonalDynamicFragment newInstance(UserEntity targetUser) {
        Bundle args = new Bundle();
        // The user is stored as a Serializable under "user", the key onCreate reads back, so both
        // places must change together or user ends up null.
        args.putSerializable("user", targetUser);
        PersonalDynamicFragment fragment = new PersonalDynamicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getName() {
        return "tag.PersonalDynamicFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // user is null when the argument holds no user; initViews then creates no presenter and
        // nothing loads.
        user = (UserEntity) getArguments().getSerializable("user");
        // Registering here lets onDeleteSuccess receive "tag_delete_moment" events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_dynamic, container, false);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        listView = (ListView) view.findViewById(R.id.listview);

        initViews();
        return view;
    }

    private void initViews() {
        adapter = new TalkListAdapter(getActivity(),false);
        // The list starts empty, so every row shown comes from onTalksLoaded.
        adapter.getTalks().clear();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the bottom fetches more talks; a pull from the top does
                // nothing, since pages are only ever appended.
                if (SwipyRefreshLayoutDirection.BOTTOM == direction) {
                    refreshLayout.setRefreshing(true);
                    presenter.loadTalks(user);
                }
            }
        });

        // Without a user, presenter stays null and no first page is requested.
        if (user != null) {
            presenter = new PersonalPresenter(getActivity(), this);
            presenter.loadTalks(user);
        }
    }

    @Override
    public void onEmpty() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public Integer getLastTalkId() {
        // Returns the Talk_Id of the last talk in the list, or 0 when the list is empty. For
        // example, talks with ids 50, 42 and 37 give 37.
        return adapter.getTalks().size() > 0 ? adapter.getTalks().get(adapter.getTalks().size() - 1).Talk_Id : 0;
    }

    @Override
    public void onTalksLoaded(List<TalkEntity> talks) {
        // The spinner stops on every result; a null list leaves the current rows as they are.
        refreshLayout.setRefreshing(false);
        if (talks != null) {
            // New pages go to the end of the list, which is where getLastTalkId reads the id for
            // the next page.
            adapter.getTalks().addAll(talks);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Returns false until onCreateView has set listView.
        return listView != null && listView.canScrollVertically(direction);
    }

    @Override
    public void onFlingOver(int dy, long duration) {
        if (listView != null) {
            // Continues a fling by dy pixels, with the duration narrowed to int for
            // smoothScrollBy.
            listView.smoothScrollBy(dy, (int) duration);
        }
    }

    @Override
    public CharSequence getTitle(Resources resources) {
        return resources.getString(R.string.dynamic_circle);
    }

    @Subscriber(tag = "tag_delete_moment")
    public void onDeleteSuccess(TalkEntity talk) {
        try {
            // remove(Object) matches by TalkEntity.equals; a talk that is not in the list leaves
            // it unchanged, and the adapter is refreshed in either case.
            adapter.getTalks().remove(talk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshData() {

    }
}
