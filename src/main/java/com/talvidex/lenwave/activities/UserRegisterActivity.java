/*
 * Runs registration, or password recovery when "forget_password" is set, as two fragments in one
 * container: a phone step, then a password step, with only the current one visible. A 1-based step
 * counter and the shared UserEntity are saved in the instance state. After recreation, the
 * fragments are found again by tag rather than added twice. Public methods let the hosted
 * fragments read the user, move to the next step and hand off to EditUserActivity.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
    /**
     * 1-based; showStep shows fragments[step - 1].
     */
    private int step = 1;
    private boolean forgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        initToolbar(R.id.bar);
        forgetPassword = getIntent().getBooleanExtra("forget_password", false);
        user = new UserEntity();
        // Default height and weight for a new user. A restored user replaces them.
        user.User_Height = 170;
        user.User_Weight = 60;
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step", 1);
            // Step 1 filled the user in; step 2 registers it.
            UserEntity saved = (UserEntity) savedInstanceState.getSerializable("user");
            if (saved != null) {
                user = saved;
            }
        }
        addFragments();
        showStep(step);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step", step);
        outState.putSerializable("user", user);
    }

    @Override
    protected void onRefresh() {
        setTitle(forgetPassword ? R.string.forget_password : R.string.user_register);
    }

    /**
     * After recreation, the FragmentManager has already restored both fragments, so they are
     * reused by their tags "register_step_0" and "register_step_1". If either one is missing, two
     * new fragments are added under those tags, which come from their list index.
     */
    private void addFragments() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment phoneFragment = manager.findFragmentByTag("register_step_0");
        Fragment passwordFragment = manager.findFragmentByTag("register_step_1");
        if (phoneFragment != null && passwordFragment != null) {
            fragments.add(phoneFragment);
            fragments.add(passwordFragment);
            return;
        }
        fragments.add(new RegisterPhoneFragment());
        fragments.add(new RegisterPasswordFragment());
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            transaction.add(R.id.containerView, fragments.get(i), "register_step_" + i);
        }
        transaction.commit();
    }

    private void showStep(int step) {
        this.step = step;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        // Hides every fragment, then shows the one for this step. The state-loss commit lets this
        // run even after the state has been saved.
        transaction.show(fragments.get(this.step - 1));
        transaction.commitAllowingStateLoss();

    }

    public UserEntity getUserEntity() {
        return user;
    }

    public boolean isForgetPassword() {
        return forgetPassword;
    }

    public void nextStep() {
        showStep(step + 1);
    }

    /**
     * Passes the user with "registered" set to true, then finishes, so back from the edit screen
     * does not return to registration.
     */
    public void openEditUser(UserEntity user) {
        this.user = user;
        Intent intent = new Intent(this, EditUserActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("registered", true);
        startActivity(intent);
        finish();
    }

}
