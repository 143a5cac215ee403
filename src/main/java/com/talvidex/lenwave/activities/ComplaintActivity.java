/*
 * Lets the user report a talk entry by choosing one reason from a grid built from a string array
 * and optionally typing a description, then sending both with the entry when the title bar's right
 * button is pressed. Selection state is kept as "Y"/"N" strings in the option maps. The grid click
 * handler changes these maps in place, and getComplaintContent reads them when sending. A
 * successful send shows a toast and closes the activity.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.adapters.ComplaintAdapter;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.presenter.TalkComplaintPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.ClearCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComplaintActivity extends BaseActivity {

    private TalkEntity talkEntity;

    private TextView titleView;
    private TextView contentView;
    private TextView descriptionView;
    private GridView gridView;

    private ComplaintAdapter typeAdapter;
    private List<HashMap<String, String>> options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        talkEntity = (TalkEntity) getIntent().getSerializableExtra("talkEntity");
        // An entry with id -1 stops setup right after the layout, so no toolbar, views or options
        // are set up.
        if (talkEntity.getTalk_Id() == -1) return;
        setToolbar(R.id.bar);
        setTitle(R.string.talk_report_text);
        getTitleBar().setRightText(R.string.send);
        // loadData needs the grid and text views, so initViews has to run first.
        initViews();
        loadData();
    }

    @Override
    protected void loadData() {
        String[] complaintItems = getResources().getStringArray(R.array.complaint_item);
        options = new ArrayList<>();
        for (int i = 0; i < complaintItems.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("text", complaintItems[i]);
            map.put("selected", "N");
            options.add(map);
        }
        typeAdapter = new ComplaintAdapter(this, options);
        gridView.setAdapter(typeAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                ComplaintAdapter currentAdapter = (ComplaintAdapter) parent.getAdapter();
                // Keeps at most one reason selected: every other item is set to "N" and the
                // clicked one is toggled. For example, with item 2 selected, tapping 0 gives 0 "Y"
                // and 2 "N", and tapping 0 again clears all.
                for (int j = 0; j < currentAdapter.getCount(); j++) {
                    HashMap<String, String> item = (HashMap<String, String>) currentAdapter.getItem(j);
                    String selected = item.get("selected");
                    String nValue = "N";
                    if (j == pos) {
                        nValue = selected.equals("Y") ? "N" : "Y";
                    }
                    item.put("selected", nValue);
                }
                currentAdapter.notifyDataSetChanged();
            }
        });
        // A null talk content is shown as an empty string after the nickname.
        titleView.setText(String.format(getString(R.string.format_talk_complaint_title), talkEntity.Talk_User.getUser_NickName()));
        contentView.setText(talkEntity.Talk_User.getUser_NickName() + ": " +
                (talkEntity.getTalk_Content() == null ? "" : talkEntity.getTalk_Content()));
    }

    @Override
    protected void initViews() {
        descriptionView = (TextView) findViewById(R.id.complaint_description);
        contentView = (TextView) findViewById(R.id.complaint_content);
        titleView = (TextView) findViewById(R.id.complaint_title);
        gridView = (GridView) findViewById(R.id.type_grid_view);
    }

    @Override
    public void onRightClick() {
        String content = getComplaintContent();
        // An empty result, with no reason chosen and a blank description, sends nothing.
        if (content != null && content.length() > 0) {
            submitComplaint(content);
        }
    }

    private void submitComplaint(String content) {
        TalkComplaintPresenter complaintPresenter = new TalkComplaintPresenter(this, new ClearCallback() {
            @Override
            public void onComplaintSent() {
                ToastUtil.showToast(R.string.talk_complaint_success);
                finish();
            }
        });
        complaintPresenter.submitComplaint(talkEntity, content);
    }

    /**
     * Joins the selected reason texts with no separator, then appends "_" and the trimmed
     * description if there is one. For example, reason "Spam" plus "ads" gives "Spam_ads", and no
     * reason plus "ads" gives "_ads".
     */
    private String getComplaintContent() {
        String complaintText = "";
        for (HashMap<String, String> option : options) {
            String selected = option.get("selected");
            String text = option.get("text");
            if (selected.equals("Y")) {
                complaintText += text;
            }
        }
        String description = descriptionView.getText().toString().trim();
        if (!Validator.isEmpty(descriptionView.getText().toString().trim())) {
            complaintText += "_" + description;
        }
        return complaintText;
    }
}
