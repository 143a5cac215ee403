package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.fragments.RegisterPasswordFragment;
import com.talvidex.lenwave.fragments.RegisterPhoneFragment;

import java.util.ArrayList;
import java.util.List;

public class UserRegisterActivity extends BaseActivity {

    private UserEntity user;
    private List<Fragment> fragments = new ArrayList<>();
    private int step = 1;
    private boolean forgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        initToolbar(R.id.bar);
        forgetPassword = getIntent().getBooleanExtra("forget_password", false);
        user = new UserEntity();
        user.User_Height = 170;
        user.User_Weight = 60;
        addFragments();
        showStep(step);
    }

    @Override
    protected void onRefresh() {
        setTitle(forgetPassword ? R.string.forget_password : R.string.user_register);
    }

    private void addFragments() {
        fragments.add(new RegisterPhoneFragment());
        fragments.add(new RegisterPasswordFragment());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.containerView, fragment);
        }
        transaction.commit();
    }

    private void showStep(int step) {
        this.step = step;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        transaction.show(fragments.get(this.step - 1));
        transaction.commitAllowingStateLoss();

    }

    public UserEntity onPageReset() {
        return user;
    }

    public boolean onNewsEmpty() {
        return forgetPassword;
    }

    public void nextStep() {
        showStep(step + 1);
    }

    public void openEditUser(UserEntity user) {
        this.user = user;
        Intent intent = new Intent(this, EditUserActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("registered", true);
        startActivity(intent);
        finish();
    }

}
