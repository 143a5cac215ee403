/*
 * Shows the outcome of a concours registration. It reads the concours and the registration
 * response from the intent extras, fills in the group, name, sex and phone fields, and adds one
 * inflated block per plan that has articles. initViews must run before loadData, because loadData
 * writes into the views that initViews looks up.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.ConcoursArticleAdapter;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.ConcoursEntity;
import com.talvidex.lenwave.entities.ConcoursPlan;
import com.talvidex.lenwave.entities.ConcoursRegResponse;
import com.talvidex.lenwave.entities.SexEntity;
import com.talvidex.lenwave.views.listviews.NoScrollListView;

import org.simple.eventbus.EventBus;

import java.util.List;

public class ConcoursRegSuccessActivity extends BaseActivity {
    private TextView groupNameView;
    private TextView personNameView;
    private TextView sexView;
    private TextView phoneView;
    private LinearLayout planContainer;
    private ConcoursEntity concours;
    private ConcoursRegResponse regResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concours_reg_success);
        initViews();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        EventBus.getDefault().register(this);
        concours = (ConcoursEntity) getIntent().getSerializableExtra("concours");
        regResponse = (ConcoursRegResponse) getIntent().getSerializableExtra("result");
        setTitle(concours.getTitle());
        SexEntity sexEntity = new SexEntity(this);
        // Without a group, the fixed label "未分组" is shown instead of a name.
        groupNameView.setText(regResponse.getGroup() != null ? regResponse.getGroup().getName() : "未分组");
        personNameView.setText(regResponse.getName());
        // SexEntity turns the response's sex value into its short display text.
        sexView.setText(sexEntity.toSimpleString(regResponse.getSex()));
        phoneView.setText(regResponse.getPhone());
        // The plan section is built only when the concours has at least one plan.
        if (concours.getPlans() != null && concours.getPlans().size() > 0) {
            showPlans();
        }
    }

    @Override
    protected void initViews() {
        initToolbar(R.id.bar);
        groupNameView = (TextView) findView(R.id.tv_group_name);
        personNameView = (TextView) findView(R.id.tv_person_name);
        sexView = (TextView) findView(R.id.tv_person_sex);
        phoneView = (TextView) findView(R.id.tv_person_phone);
        planContainer = (LinearLayout) findView(R.id.plan_container);
    }

    private void showPlans() {
        List<ConcoursPlan> plans = concours.getPlans();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (ConcoursPlan plan : plans) {
            // Plans whose article list is null or empty get no block.
            if (plan.getArticles() == null || plan.getArticles().size() == 0) {
                continue;
            }
            // The view is inflated without a parent, so its layout params are supplied later, at
            // addView.
            View planView = inflater.inflate(R.layout.concours_plan, null);
            ((TextView) planView.findViewById(R.id.tv_title)).setText(plan.getTitle());
            NoScrollListView itemList = (NoScrollListView) planView.findViewById(R.id.lv_items);
            // Each plan gets its own adapter, filled with that plan's articles.
            ConcoursArticleAdapter adapter = new ConcoursArticleAdapter(this);
            adapter.getItems().addAll(plan.getArticles());
            itemList.setAdapter(adapter);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10dp gap between plan blocks is converted to pixels for the screen density.
            params.topMargin = DensityUtils.dip2px(this, 10);
            planContainer.addView(planView, params);
        }
    }
}
