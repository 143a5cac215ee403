/*
 * Shows the user's saved addresses and lets them add, edit, delete or mark one as selected, with
 * every change sent through AddressPresenter. Presenter callbacks post messages to the handler,
 * which updates the list on the thread that created the activity. Adapter callbacks look up
 * entities in the adapter's own list by position. When the "from" extra is empty or names the
 * order screen, tapping a row returns that address as the activity result. EventBus links it to
 * other screens: an "update_address_list" event reloads the list, and leaving by back posts the
 * current list as "new_address_list".
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.adapter.AddressAdapter;
import com.talvidex.lenwave.shopping.entity.AddressEntity;
import com.talvidex.lenwave.shopping.entity.FreightEntity;
import com.talvidex.lenwave.shopping.presenter.AddressPresenter;
import com.talvidex.lenwave.shopping.view.AddressView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddressManagerActivity extends BaseActivity {

    private String fromSource;
    private TextView noAddressText;
    private TextView addNewAddressView;
    private ListView addressList;
    private AddressAdapter addressAdapter;
    private AddressPresenter addressPresenter;

    /**
     * Message code 0 carries a full address list to display, and code 1 carries one entity to drop
     * from the list; any other code is ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    showAddresses((List<AddressEntity>) msg.obj);
                    break;

                case 1:
                    removeAddress((AddressEntity) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manager);
        initViews();
        setupToolbar();
        EventBus.getDefault().register(this);
        // Views must be found before the adapter is attached to addressList. loadData runs last
        // because it creates the presenter that the adapter callbacks and the event subscriber
        // call.
        initAdapter();
        setClickListeners();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        fromSource = getIntent().getStringExtra("from");
        // The presenter is rebuilt on each loadData call and then asked for the list; the answer
        // arrives through showAddressList.
        initPresenter();
        addressPresenter.loadAddresses();
    }

    @Override
    protected void initViews() {
        super.initViews();
        noAddressText = (TextView) findView(R.id.tv_no_address);
        addNewAddressView = (TextView) findView(R.id.add_new_address);
        addressList = (ListView) findView(R.id.address_list);
    }

    private void setupToolbar() {
        initTitleBar(R.id.bar);
        getTitleBar().setTitleText(R.string.manager_address);
    }

    private void setClickListeners() {
        addNewAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddressManagerActivity.this, NewAddressActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        addressPresenter = new AddressPresenter(this, new AddressView() {
            @Override
            public void showAddressList(final List<AddressEntity> addressEntities) {
                // Posts rather than drawing directly, so showAddresses runs on the handler's
                // thread whatever thread the presenter reports from.
                handler.obtainMessage(0, addressEntities).sendToTarget();
            }

            @Override
            public void showAddress(AddressEntity addressEntity) {

            }

            @Override
            public void showAddressChecked(final AddressEntity addressEntity, boolean isSelected) {
                // Only a true isSelected changes the screen: the entity is posted with code 1 and
                // removed from the list. False reports are dropped.
                if (isSelected) {
                    handler.obtainMessage(1, addressEntity).sendToTarget();
                }
            }

            @Override
            public void showFreight(FreightEntity freightEntity) {

            }

            @Override
            public void showInfo(String message) {

            }

            @Override
            public void showNotice(String message) {
                ToastUtil.showToast(message);
            }

            @Override
            public void showFailure(String errorMessage) {
                ToastUtil.showToast(errorMessage);
            }

            @Override
            public void showError(String message) {
                ToastUtil.showToast(message);
            }
        });
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        addressAdapter = new AddressAdapter(this, new AddressAdapter.AddressActionListener() {
            @Override
            public void onSetDefault(int position, boolean isDefault) {
                // Clearing every flag first leaves at most the tapped row marked when isDefault is
                // true, and no row marked when it is false. The row is redrawn before the
                // presenter saves it, so the screen shows the change whatever the save outcome.
                clearSelection();
                AddressEntity addressEntity = addressAdapter.getList().get(position);
                addressEntity.Shipping_Selected = isDefault;
                addressAdapter.notifyDataSetChanged();
                addressPresenter.saveAddress(addressEntity);
            }

            @Override
            public void onDelete(int position) {
                // Only asks for confirmation here; the list itself changes later, when the
                // presenter reports back.
                AddressEntity addressEntity = addressAdapter.getList().get(position);
                confirmDelete(addressEntity);
            }

            @Override
            public void onEdit(int position) {
                AddressEntity addressEntity = addressAdapter.getList().get(position);
                Intent intent = new Intent(AddressManagerActivity.this, NewAddressActivity.class);
                // The edit screen gets the entity as an extra, and this screen doesn't wait for a
                // result; it reloads only when an "update_address_list" event arrives.
                intent.putExtra("addressEntity", addressEntity);
                startActivity(intent);
            }
        });
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps return an address only when Validator.isEmpty reports fromSource empty or
                // it equals OrderActivity.TAG; any other source makes the list view-only.
                if(!Validator.isEmpty(fromSource)) {
                    if (!fromSource.equals(OrderActivity.TAG)) {
                        return;
                    }
                }

                AddressEntity addressEntity = addressAdapter.getList().get(position);
                // Reuses the launching intent, so the caller gets back its own extras plus
                // "addressEntity", and then the activity closes.
                Intent intent = AddressManagerActivity.this.getIntent();
                intent.putExtra("addressEntity", addressEntity);
                AddressManagerActivity.this.setResult(RESULT_OK, intent);
                AddressManagerActivity.this.finish();
            }
        });
    }

    /**
     * 显示地址
     *
     * @param addresses : 地址
     */
    private void showAddresses(List<AddressEntity> addresses) {
        // The adapter list is cleared on both branches, so null or empty input leaves no stale
        // rows behind the empty-state text.
        addressAdapter.getList().clear();

        if (addresses != null && addresses.size() > 0) {
            addressList.setVisibility(View.VISIBLE);
            noAddressText.setVisibility(View.GONE);
            addressAdapter.getList().addAll(addresses);
            addressAdapter.notifyDataSetChanged();
        } else {
            noAddressText.setVisibility(View.VISIBLE);
            noAddressText.setText(getString(R.string.no_address));
            addressList.setVisibility(View.GONE);
        }
    }

    private void removeAddress(AddressEntity addressEntity) {
        if (addressEntity != null) {
            // List.remove(Object) matches by AddressEntity.equals; an entity not found leaves the
            // list unchanged.
            addressAdapter.getList().remove(addressEntity);
            addressAdapter.notifyDataSetChanged();

            // Passing the adapter's own list works only because it is already empty: showAddresses
            // clears that same list before reading it, so a non-empty list passed this way would
            // be wiped.
            if (addressAdapter.getList().size() == 0) {
                showAddresses(addressAdapter.getList());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the bus stops calling onUpdateList on this
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscriber(tag = "update_address_list")
    public void onUpdateList(Object object) {
        addressPresenter.loadAddresses();
    }

    @Override
    public void onBackPressed() {
        // Posts the adapter list as it stands, including Shipping_Selected flags changed here.
        // Leaving through a row tap calls finish() and posts nothing.
        EventBus.getDefault().post(addressAdapter.getList(), "new_address_list");
        super.onBackPressed();
    }

    /**
     * 清除所有地址选中
     */
    private void clearSelection() {
        // Resets the flag on every entity without notifying the adapter; callers redraw
        // afterwards.
        for (int i = 0; i < addressAdapter.getList().size(); i++) {
            addressAdapter.getList().get(i).Shipping_Selected = false;
        }
    }

    private void confirmDelete(final AddressEntity addressEntity) {
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Only the positive button acts; cancelling or dismissing the dialog does nothing.
                addressPresenter.deleteAddress(addressEntity);
            }
        }).build();
        dialog.setContent(getString(R.string.delete_address_warring));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

}
