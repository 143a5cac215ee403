/*
 * Shows the user's wallet balance and reacts to wallet updates published on the event bus. The
 * cached wallet is shown on load and then a refresh is requested; its result arrives through the
 * tagged onWallet subscriber, which also ends pull-to-refresh. Payment successes trigger another
 * refresh, and the recharge, withdraw and toolbar action buttons open their own screens.
 */
package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.wallet.BaseResponse;
import com.talvidex.lenwave.wallet.PayInfo;
import com.talvidex.lenwave.wallet.WalletEntity;
import com.talvidex.lenwave.wallet.WalletManager;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WalletActivity extends BaseActivity {

    private TextView balanceView;
    /**
     * Formats amounts with a currency sign and exactly two decimals; 123.4 becomes ￥123.40.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("￥0.00");
    private SwipyRefreshLayout refreshLayout;

    private View rechargeButton;

    private View withdrawButton;

    /**
     * Latest wallet snapshot; it is set from the cache in loadData and replaced by each onWallet
     * event.
     */
    private WalletEntity wallet;

    private float balanceLimit = 1000.0F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Registering in onCreate is paired with unregistering in onDestroy, so events stop
        // reaching a destroyed activity.
        EventBus.getDefault().register(this);
        initViews();
        setupToolbar();
        loadData();
    }

    private void setupToolbar() {
        initToolbar(R.id.bar);
        getToolbarHelper().setTitle(
                R.string.wallet
        );
        // Tapping this action text calls onRightClick, which opens the record list.
        getToolbarHelper().setActionText((CharSequence) "明细");
    }

    @Override
    protected void initViews() {
        refreshLayout = (SwipyRefreshLayout) findView(R.id.swipyrefreshlayout);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Only a pull from the top refreshes; the answer comes back through onWallet.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    WalletManager.refreshWallet();
                }
            }
        });

        balanceView = (TextView) findView(R.id.tvBalance);
        rechargeButton = findViewById(R.id.btnRecharge);
        withdrawButton = findViewById(R.id.btnWithdrawals);

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, WalletRechargeActivity.class));
            }
        });

        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdrawal is refused when the manager has no wallet. Otherwise the channel
                // label depends on whether the withdrawals type is 1, and the full balance goes to
                // the pay screen with pay type 2.
                WalletEntity entity = WalletManager.getWallet();
                if (entity == null) {
                    showToast("钱包还没开通");
                } else {
                    String pay_name = entity.getWithdrawals_type() == 1 ? "支付宝" : "微信";
                    PayInfo info = new PayInfo();
                    info.setMoney(entity.getMoney());
                    info.setPay_type(2);
                    info.setSubject("提现" + pay_name + entity.getWithdrawals_name());
                    info.setPrompt("提现金额" + moneyFormat.format(getMoneyInYuan()));
                    WalletManager.startPayActivity(info, false);
                }
            }
        });
    }

    private float getMoneyInYuan() {
        // Divides the stored amount by 100, so 12345 is shown as ￥123.45.
        return wallet.getMoney() / 100.0F;
    }

    @Override
    protected void loadData() {
        wallet = WalletManager.getWallet();
        // Shows the cached balance at once when there is one, then asks for fresh data either way.
        if (wallet != null) {
            balanceView.setText(moneyFormat.format(getMoneyInYuan()));
        }
        WalletManager.refreshWallet();
    }

    @Subscriber(
            tag = "onWallet"
    )
    public void onWallet(final WalletEntity entity) {
        this.wallet = entity;
        // Stops the pull-to-refresh spinner whether the refresh came from a pull or from loadData.
        refreshLayout.setRefreshing(false);

        balanceView.setText(moneyFormat.format(getMoneyInYuan()));
    }

    @Subscriber(
            tag = "onPaySuccess"
    )
    public void onPaySuccess(final BaseResponse response) {
        WalletManager.refreshWallet();
    }

    @Override
    public void onRightClick() {
        startActivity(
                new Intent(this, WalletRecordActivity.class)
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
