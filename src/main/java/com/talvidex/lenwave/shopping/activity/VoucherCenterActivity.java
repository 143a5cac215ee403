/*
 * Shows the voucher center list and lets the user claim vouchers from it. onCreate finds the
 * views, sets up the toolbar and list, builds a VoucherPresenter and asks it to load vouchers, and
 * the presenter answers through the VoucherCenterView callbacks. The voucher list and claim
 * results are posted to messageHandler, so showVouchers and updateClaimState run on the handler's
 * thread and share the adapter's item list, while errors and info messages go straight to
 * ToastUtil. A claim starts with a list tap and ends when the presenter reports back the same list
 * position.
 */
package com.talvidex.lenwave.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.adapter.VoucherCenterAdapter;
import com.talvidex.lenwave.shopping.entity.VoucherCenterEntity;
import com.talvidex.lenwave.shopping.presenter.VoucherPresenter;
import com.talvidex.lenwave.shopping.view.VoucherCenterView;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.List;

public class VoucherCenterActivity extends BaseActivity {

    private TextView loadingText;
    private ListView couponList;

    private VoucherCenterAdapter adapter;
    private VoucherPresenter presenter;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the activity,
     * which is the main thread for activities the framework creates, and the view updates run
     * there.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0 : //展示优惠券
                    // msg.obj is the list posted by the showVouchers callback below; the cast is
                    // unchecked.
                    showVouchers((List<VoucherCenterEntity>) msg.obj);
                    break;
                case 1 ://领取完一张折扣劵
                    Bundle dataBundle = msg.getData();
                    // The keys and boxed types read here must match those put in
                    // showReceiveResult; a missing key would make the unboxing throw.
                    updateClaimState(((Integer)dataBundle.get("position")),((Boolean)dataBundle.get("isGetSuccess")));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_center);

        // Order matters: initListView needs couponList from initViews, and loadData calls the
        // presenter that initPresenter creates.
        initViews();
        setupToolbar();
        initListView();
        initPresenter();
        loadData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        loadingText = findView(R.id.tv_loading);
        couponList = findView(R.id.coupon_list);
    }

    @Override
    protected void loadData() {
        super.loadData();
        presenter.loadVouchers();
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(getString(R.string.voucher_center));
    }

    private void initListView() {
        adapter = new VoucherCenterAdapter(this);
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VoucherCenterEntity item = adapter.getItems().get(position);
                // States other than 2 and 5 do nothing, and 5 leaves the screen; the position is
                // passed along so the claim result can be matched back to this row.
                if (item.Center_VoucherState == 2){
                    //可领取
                    presenter.claimVoucher(position, item.Center_Id);
                }else if (item.Center_VoucherState == 5){
                    onBackPressed();
                }
            }
        });
    }

    private void initPresenter() {
        if (presenter == null){
            // The null check makes any later call reuse the first presenter and its callbacks.
            presenter = new VoucherPresenter(this, new VoucherCenterView() {
                @Override
                public void showVouchers(List<VoucherCenterEntity> vouchers) {
                    messageHandler.obtainMessage(0,vouchers).sendToTarget();
                }

                @Override
                public void showError(String msg) {
                    ToastUtil.showToast(msg);
                }

                @Override
                public void showReceiveResult(int position, Boolean isGetSuccess) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isGetSuccess",isGetSuccess);
                    bundle.putInt("position",position);
                    Message message = new Message();
                    message.what = 1;
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }

                @Override
                public void showInfo(String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        }
    }

    private void showVouchers(List<VoucherCenterEntity> vouchers){

        // Null and empty lists are handled alike: the loading text stays visible with the
        // no-coupon message and the list is hidden, while the adapter keeps its old items.
        if (vouchers == null || vouchers.size() <= 0){
            loadingText.setText(getString(R.string.no_coupon));
            couponList.setVisibility(View.GONE);
            return;
        }

        loadingText.setVisibility(View.GONE);
        couponList.setVisibility(View.VISIBLE);
        // Clearing before adding makes each response replace the list rather than append to it.
        adapter.getItems().clear();
        adapter.getItems().addAll(vouchers);
        adapter.notifyDataSetChanged();
    }

    private void updateClaimState(int position, boolean isGetSuccess){
        // A failed claim leaves the row unchanged and skips the refresh; a success marks the row
        // at that position as claimed and redraws.
        if (isGetSuccess){
            adapter.getItems().get(position).Center_Claimed = isGetSuccess;
            adapter.notifyDataSetChanged();
        }
    }

}
