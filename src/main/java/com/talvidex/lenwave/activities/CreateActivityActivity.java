/*
 * Runs a three-step wizard that creates or edits an activity. Each step is a fragment stacked in
 * R.id.Container, and one is shown at a time. The "mode" extra chooses between editing the passed
 * ActivityEntity and filling a new one; the fragments share that entity through getEntity and move
 * between steps with nextStep and previousStep. submit sends the entity through ActivityPresenter
 * and shows a progress dialog until onEdited or onError hides it. On success it posts
 * "activity_refresh_edit_data" and closes.
 */
package com.talvidex.lenwave.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.fragments.CreateActivityFragment1;
import com.talvidex.lenwave.fragments.CreateActivityFragment2;
import com.talvidex.lenwave.fragments.CreateActivityFragment3;
import com.talvidex.lenwave.presenter.ActivityPresenter;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CreateActivityActivity extends BaseActivity{
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * The step is 1-based, and showStep reads fragments at index step - 1.
     */
    private int step = 1;
    private ActivityPresenter presenter;
    private ActivityEntity entity = null;
    private Dialog progressDialog;
    /**
     * onCreate overwrites this with the intent extra, which must be present because equals is
     * called on it.
     */
    private String mode = "new";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_activity);
        mode = getIntent().getStringExtra("mode");
        // "edit" takes the entity from the extra. Any other mode starts from a blank entity.
        if (mode.equals("edit")){
            entity = (ActivityEntity) getIntent().getSerializableExtra("activityEntity");
        }else{
            entity = new ActivityEntity();
        }
        initViews();
        loadData();
        // The fragments must be added before showStep, which hides and shows them by reference.
        initFragments();
        showStep(this.step);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        presenter = new ActivityPresenter(this);
        presenter.setCallback(new ActivityPresenter.ActivityCallback() {
            @Override
            public void onTimelineLoaded(List<ActivityEntity> entities, int after) {

            }

            @Override
            public void onMyTimelineLoaded(List<ActivityEntity> entities, int after) {

            }

            @Override
            public void onActivityLoaded(ActivityEntity entity) {

            }

            @Override
            public void onEdited(int id) {
                hideProgress();
                // Only a non-negative id counts as success. Otherwise the dialog is hidden and the
                // screen stays open with no toast.
                if(id>=0){
                    showAppToast(getString(R.string.activity_create_success));
                    // The payload is an empty Object. Listeners react to the tag alone.
                    EventBus.getDefault().post(new Object(), "activity_refresh_edit_data");
                    finish();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onExited() {

            }

            @Override
            public void onDeleted() {

            }

            @Override
            public void onError(String msg) {
                hideProgress();
                showAppToast(getString(R.string.activity_create_fail));
            }

            @Override
            public void onMembersLoaded(List<AttendanceEntity> entities, int total) {

            }

            @Override
            public void onAttendanceApproved(AttendanceEntity attendance, int total) {

            }

            @Override
            public void onStateChanged(int total) {

            }

            @Override
            public void onUserRemoved(AttendanceEntity attendance) {

            }

            @Override
            public void onApplied(int id) {

            }
        });
    }

    /**
     * 初始化Fragments
     */
    private void initFragments()
    {
        fragments.add(new CreateActivityFragment1());
        fragments.add(new CreateActivityFragment2());
        fragments.add(new CreateActivityFragment3());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            String tag = "step" + (i + 1);
            // After recreation, the fragment manager already holds fragments tagged "step1" to
            // "step3". Those are reused in place of the new instances, so they are not added
            // twice.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                fragments.set(i, restored);
            } else {
                transaction.add(R.id.Container, fragments.get(i), tag);
            }
        }
        transaction.commit();
    }
    /**
     * 切换不同的步骤
     */
    private void showStep(int step)
    {
        this.step = step;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding every fragment and then showing one leaves exactly the current step visible.
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        transaction.show(fragments.get(step -1));
        // Allowing state loss lets the switch commit even after the state has been saved, at the
        // cost of it possibly not surviving a restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 进入下一步
     */
    public void nextStep()
    {
        showStep(step+1);
    }

    public void previousStep()
    {
        // Going back from step 1 makes step 0, which leaves the screen through onBackPressed.
        step--;
        if(step<=0)
        {
            onBackPressed();
        }
        else
        {
            showStep(step);
        }
    }

    /**
     * 获得实体类
     */
    public ActivityEntity getEntity() {
        return entity;
    }

    public String getMode(){
        return mode;
    }

    public void submit(){
        if(presenter!=null){
            if(mode.equals("new"))
                presenter.addActivity(entity);
            else if(mode.equals("edit"))
                presenter.editActivity(entity, ((CreateActivityFragment2)fragments.get(1)).imageChanged);
            showProgress();
        }

    }

    private void showAppToast(String message) {
        ToastUtil.showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showProgress() {
        // The dialog is created lazily on first use and then reused.
        if (progressDialog == null) {
            progressDialog = new ProgressDialogs.ProgressDialogBuilder(this).create();
        }
        progressDialog.show();
    }
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
