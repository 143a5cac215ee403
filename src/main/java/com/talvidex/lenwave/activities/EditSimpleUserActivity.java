/*
 * Lets the signed-in user adjust weight, height, birth year and sex, writing every change straight
 * into the UserEntity taken from AuthSession. onCreate binds the views, then loadData fetches the
 * user and seeds three RulerView controls and the two sex toggles from its stored values. Each
 * ruler listener updates both the entity and its label as the value moves. Nothing is sent while
 * editing: onBackPressed copies the entity's fields into a ModifyUserPresenter.ModifyItem, submits
 * it, and only then closes the screen.
 */
package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.presenter.ModifyUserPresenter;
import com.talvidex.lenwave.utils.SportUtils;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.RulerView;

import java.util.Calendar;
import java.util.Date;

public class EditSimpleUserActivity
        extends BaseActivity implements View.OnClickListener {

    private TextView heightText;
    private TextView weightText;
    private TextView birthYearText;
    private LinearLayout maleLayout;
    private LinearLayout femaleLayout;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView maleText;
    private TextView femaleText;
    private RulerView heightRuler;
    private RulerView weightRuler;
    private RulerView birthRuler;

    /**
     * Session user edited in place; every listener below writes into it, so it must be set before
     * any ruler or toggle can fire.
     */
    private UserEntity user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_simple_user);
        // Views are bound first because setSexListeners and loadData both dereference these
        // fields.
        initViews();

        initToolbar(R.id.bar);
        getToolbarHelper().setTitleText(getString(R.string.personal_info));
        getToolbarHelper().setBackgroundColor(getResources().getColor(R.color.transparency));

        setSexListeners();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        user = AuthSession.getUser();
        // With no session user there is nothing to edit, and the listeners would dereference null,
        // so the screen closes at once.
        if (user == null) {
            finish();
            return;
        }

        initWeight();
        initHeight();
        initBirth();
        restoreSex();
    }

    @Override
    protected void initViews() {
        super.initViews();
        maleLayout = (LinearLayout) findViewById(R.id.ll_male);
        femaleLayout = (LinearLayout) findViewById(R.id.ll_female);
        maleIcon = (ImageView) findViewById(R.id.iv_male);
        femaleIcon = (ImageView) findViewById(R.id.iv_female);

        maleText = (TextView) findViewById(R.id.tv_male);
        femaleText = (TextView) findViewById(R.id.tv_female);
        weightText = (TextView) findViewById(R.id.tv_weight);
        heightText = (TextView) findViewById(R.id.tv_height);
        birthYearText = (TextView) findViewById(R.id.tv_year);
        weightRuler = (RulerView) findViewById(R.id.rv_weight);
        heightRuler = (RulerView) findViewById(R.id.rv_height);
        birthRuler = (RulerView) findViewById(R.id.rv_born);
    }


    private void setSexListeners() {
        maleLayout.setOnClickListener(this);
        femaleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two sex layouts register this listener, so any id other than ll_female means
        // the male layout was tapped.
        boolean female = (v.getId() == R.id.ll_female);
        updateSex(female);
    }

    /**
     * Swaps which icon and label are highlighted white and which grey, and stores the choice as 1
     * for female, 0 for male.
     */
    private void updateSex(boolean female) {
        if (female) {
            maleIcon.setImageResource(R.mipmap.icon_male_grey);
            maleText.setTextColor(getResources().getColor(R.color.grey_D));
            femaleIcon.setImageResource(R.mipmap.icon_female_white);
            femaleText.setTextColor(getResources().getColor(R.color.white));
            user.setUser_Sex(1);
        } else {
            maleIcon.setImageResource(R.mipmap.icon_male_white);
            maleText.setTextColor(getResources().getColor(R.color.white));
            femaleIcon.setImageResource(R.mipmap.icon_female_grey);
            femaleText.setTextColor(getResources().getColor(R.color.grey_D));
            user.setUser_Sex(0);
        }
    }

    private void initWeight() {
        // The label drops the fraction by casting, so a stored 72.6 shows as 72 while the ruler
        // keeps the float.
        weightText.setText((int) user.getUser_Weight() + "");
        // The ruler spans 20 to 300 in steps of 1, starting at the stored weight.
        weightRuler.setValue(user.getUser_Weight(), 20, 300, (float) 1);
        weightRuler.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                user.setUser_Weight(value);
                weightText.setText((int) value + "");
            }
        });
    }

    private void initHeight() {
        heightText.setText((int) user.getUser_Height() + "");
        // The height ruler spans 100 to 300 in steps of 1.
        heightRuler.setValue(user.getUser_Height(), 100, 300, (float) 1);
        heightRuler.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                user.setUser_Height(value);
                heightText.setText((int) value + "");
            }
        });
    }

    /**
     * Fallback birth date used when the user has none stored; month and day are kept so that
     * moving the year ruler can rebuild a full date.
     */
    int birthYear = 1997;
    int birthMonth = 1;
    int birthDay = 1;

    private void initBirth() {
        if (!Validator.isEmpty(user.getUser_Birth())) {

            Date date = Validator.parseDate(user.getUser_Birth());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            birthYear = calendar.get(Calendar.YEAR);
            // formatDateTime takes a one-based month, as the default above.
            birthMonth = calendar.get(Calendar.MONTH) + 1;
            birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            // The label is only filled here, so a user with no stored birth sees an empty year
            // until the ruler moves.
            birthYearText.setText(birthYear + "");
        }
        Calendar calendar = Calendar.getInstance();
        // Selectable years run from 1920 up to three years before the current year.
        birthRuler.setValue((float) birthYear, 1920, calendar.get(Calendar.YEAR) - 3, 1);
        birthRuler.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Only the year comes from the ruler, while month and day stay as loaded and the
                // time is fixed at 0:00:00; e.g. value 1990.0 with a loaded March 5 gives the
                // formatDateTime result for 1990, month 3, day 5, midnight.
                user.setUser_Birth(SportUtils.formatDateTime((int) value, birthMonth, birthDay, 0, 0, 0));
                birthYearText.setText((int) value + "");
            }
        });
    }

    private void restoreSex() {
        // A stored 1 selects female; any other value, including 0, selects male and is stored back
        // as 0.
        updateSex(user.getUser_Sex() == 1);
    }

    @Override
    public void onBackPressed() {


        // Every field is copied from the entity, which already holds the ruler and toggle edits;
        // numbers become strings by concatenation, e.g. weight 72.0 becomes "72.0".
        ModifyUserPresenter.ModifyItem item = new ModifyUserPresenter.ModifyItem();
        item.User_Name = user.User_UserName;
        item.User_NickName = user.User_NickName;
        item.User_Address = user.User_Address;
        item.User_Hand = user.User_Hand + "";
        item.User_Sex = user.getUser_Sex() + "";
        item.User_Height = user.getUser_Height() + "";
        item.User_Weight = user.getUser_Weight() + "";
        item.User_Birth = user.getUser_Birth();
        item.User_Signature = user.getUser_Signature();
        new ModifyUserPresenter(this).modifyUser(item);
        // The screen closes right after modifyUser returns, whether or not anything changed.
        super.onBackPressed();
    }
}
