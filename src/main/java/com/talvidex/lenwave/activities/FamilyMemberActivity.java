/*
 * Lists family members and opens the edit screen for a tapped member or for a new one. loadData
 * builds a presenter whose callback saves the fetched members in FamilyDao and then shows them. On
 * an error it shows the message and falls back to the members stored in FamilyDao. An EventBus
 * subscription on "updateMemberList" runs loadData again; it is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.FamilyMemberListAdapter;
import com.talvidex.lenwave.core.db.FamilyDao;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.presenter.FamilyMemberPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.FamilyManageCallback;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;

/**
 * 家庭成员管理
 */
public class FamilyMemberActivity extends BaseActivity {

    private ListView memberList;

    private ImageView addButton;

    private FamilyMemberListAdapter adapter;

    private FamilyMemberPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member);
        EventBus.getDefault().register(this);
        initViews();
        initTitleBar();
        loadData();

        // loadData runs first, so this call only makes sure the adapter and click listener exist.
        // If the callback has already filled the list, a null argument keeps those items.
        displayMembers(null);
        setupAddButton();
    }

    @Override
    protected void initViews() {
        super.initViews();
        memberList = (ListView) findView(R.id.tv_family_member);
        addButton = (ImageView) findView(R.id.iv_add_member);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Each call builds a new presenter. Only the load and error callbacks do anything; the
        // delete, update and add callbacks are empty.
        presenter = new FamilyMemberPresenter(this, new FamilyManageCallback() {
            @Override
            public void onMemberDeleted() {

            }

            @Override
            public void onMembersLoaded(List<FamilyMember> items) {
                // The fetched list replaces the stored copy before it is shown, so a later error
                // can fall back to it.
                FamilyDao.replaceFamilyMembers(items);
                updateMembers(items);
            }

            @Override
            public void onMemberUpdated(FamilyMember member) {

            }

            @Override
            public void onMemberAdded(FamilyMember member) {

            }

            @Override
            public void onError(String message) {
                if (!Validator.isEmpty(message))
                    ToastUtil.showToast(message);

                // On failure the stored members are shown. If the DAO returns null, updateMembers
                // leaves the list untouched.
                updateMembers(FamilyDao.getFamilyMembers());
            }
        });

        presenter.loadMembers();
    }

    /**
     * The adapter and the item click listener are created the first time this runs. A tap sends
     * the tapped member to the edit screen as the "familyMember" extra.
     */
    private void displayMembers(List<FamilyMember> items) {
        if (adapter == null) {
            adapter = new FamilyMemberListAdapter(this);
            memberList.setAdapter(adapter);
            memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FamilyMember member = adapter.getItems().get(position);
                    Intent intent = new Intent(FamilyMemberActivity.this, ModifyFamilyMemberActivity.class);
                    intent.putExtra("familyMember",member);
                    startActivity(intent);
                }
            });
        }

        // A null list leaves the current items in place. Any other list, even an empty one,
        // replaces them.
        if (items != null) {
            adapter.getItems().clear();
            adapter.getItems().addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    private void setupAddButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most five members: with 5 in the list, tapping add shows the limit toast
                // instead of opening the edit screen.
                if (adapter.getItems().size() < 5) {
                    Intent intent = new Intent(FamilyMemberActivity.this, ModifyFamilyMemberActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(getString(R.string.family_member_limit));
                }
            }
        });
    }

    private void initTitleBar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(R.string.family_member);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event payload is ignored; any post with this tag reloads the list from the presenter.
     */
    @Subscriber(tag = "updateMemberList")
    public void updateList(Object obj) {
        loadData();
    }

    /**
     * Null lists are dropped here, so displayMembers only gets real lists and no redraw happens.
     */
    private void updateMembers(List<FamilyMember> items) {
        if (items != null) {
            displayMembers(items);
        }
    }
}
