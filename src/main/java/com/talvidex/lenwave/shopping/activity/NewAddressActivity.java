/*
 * A form for creating a shipping address, or editing one passed in the "addressEntity" extra; mode
 * 1 means new and mode 2 means edit. loadData picks the mode and fills the form. The region row
 * opens LocalActivity and gets province, city and area back. The title bar's action button checks
 * the fields and hands a new AddressEntity to AddressPresenter. Presenter callbacks either post
 * "update_address_list" on the event bus and close the screen, or enable the action button again
 * so the user can retry. Deleting is offered only in edit mode, behind a confirmation dialog.
 */
package com.talvidex.lenwave.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.BaseActivity;
import com.talvidex.lenwave.shopping.entity.AddressEntity;
import com.talvidex.lenwave.shopping.entity.FreightEntity;
import com.talvidex.lenwave.shopping.presenter.AddressPresenter;
import com.talvidex.lenwave.shopping.view.AddressView;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.ToastUtil;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 新建收货信息或者修改收货信息页面(根据地址是否为NULL 判断是修改还是新建
 */
public class NewAddressActivity extends BaseActivity {

    private int mode = 1; // 1新增地址，2编辑地址

    private EditText receiverEdit, phoneEdit, addressEdit;
    private RelativeLayout regionLayout, defaultLayout;
    private TextView regionText, deleteButton;
    private ImageView defaultIcon;

    /**
     * Null in create mode; in edit mode its ID and zipcode are copied into the saved address.
     */
    private AddressEntity address; //传过来的地址
    /**
     * Tracks the checkbox; in edit mode the toggle also writes it into address.
     */
    private boolean defaultSelected = false; // 是否是默认地址

    /**
     * Set by fillForm or by the region picker; all three must be non-empty to save.
     */
    private String province, city, area;

    private AddressPresenter addressPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        initViews();
        setupTitleBar();
        bindClickListeners();
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // 判断地址是否为空，为空的话模式是增加;不为空的话模式是修改（传入的地址可以修改了）
        address = (AddressEntity) getIntent().getSerializableExtra("addressEntity");
        if (address != null) {
            // A passed address switches to edit mode and fills the fields from it.
            mode = 2;
            fillForm(address);
        } else {
            // A new address has nothing to delete, so the button is hidden.
            deleteButton.setVisibility(View.GONE);
        }
        getTitleBar().setTitleRes(mode == 2 ? R.string.modify_address : R.string.add_new_address);
        // The presenter is created last, after the mode is known; the save and delete handlers
        // rely on it existing.
        initPresenter();
    }

    @Override
    protected void initViews() {
        super.initViews();
        receiverEdit = (EditText) findView(R.id.et_receiver);
        phoneEdit = (EditText) findView(R.id.et_receiver_phone);
        addressEdit = (EditText) findView(R.id.et_address);
        regionLayout = (RelativeLayout) findView(R.id.rl_region);
        regionText = (TextView) findView(R.id.tv_region);
        deleteButton = (TextView) findView(R.id.tv_delete_address);
        defaultLayout = (RelativeLayout) findView(R.id.rl_set_default);
        defaultIcon = (ImageView) findView(R.id.iv_set_default);
    }

    private void setupTitleBar() {
        initTitleBar(R.id.bar);
        getTitleBar().setActionText(R.string.save);
    }

    private void bindClickListeners() {
        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 地址选取界面
                Intent intent = new Intent(NewAddressActivity.this, LocalActivity.class);
                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent, 101);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 删除按钮
                // Blocks deletion in create mode, even though the button is hidden then.
                if (mode == 1) return;
                confirmDelete(address);
            }
        });

        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultSelected = !defaultSelected;
                if (address != null) {
                    // Keeps the passed address in step, because saving in edit mode reads the flag
                    // from it rather than from defaultSelected.
                    address.Shipping_Selected = defaultSelected;
                }
                defaultIcon.setImageResource(defaultSelected ? R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
            }
        });
    }

    private void fillForm(AddressEntity address) {
        if (address != null) {
            receiverEdit.setText(address.Shipping_Recipient);
            phoneEdit.setText(address.Shipping_Phone);
            addressEdit.setText(address.Shipping_Address);
            area = address.Shipping_Area;
            city = address.Shipping_City;
            province = address.Shipping_Province;
            // The region text is the three parts joined by single spaces: province, city, area.
            regionText.setText(address.Shipping_Province + " " + address.Shipping_City + " " + address.Shipping_Area);
            defaultSelected = address.Shipping_Selected;
            defaultIcon.setImageResource(address.Shipping_Selected ? R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
        }
    }

    @Override
    public void onRightClick() { // 完成按钮
        super.onRightClick();

        String receiver = receiverEdit.getText().toString();
        String receiverPhone = phoneEdit.getText().toString();
        String receiverAddress = addressEdit.getText().toString();

        // The checks run in a fixed order and stop at the first failure, each with its own toast:
        // receiver, phone, phone length, street address, region.
        if (Validator.isEmpty(receiver)) { // 判断是否为空
            ToastUtil.showToast(getString(R.string.goods_Receiver2) + getString(R.string.append_null_warring));
            return;
        }
        if (Validator.isEmpty(receiverPhone)) {
            ToastUtil.showToast(getString(R.string.goods_Receiver_phone) + getString(R.string.append_null_warring));
            return;
        }
        // Only the length is checked: a 10-digit number fails, and any 11 characters pass.
        if (receiverPhone.length() != 11) {
            ToastUtil.showToast(getString(R.string.phone_format_error));
            return;
        }
        if (Validator.isEmpty(receiverAddress)) {
            ToastUtil.showToast(getString(R.string.goods_Receiver_address) + getString(R.string.append_null_warring));
            return;
        }

        if (Validator.isEmpty(province) || Validator.isEmpty(city) || Validator.isEmpty(area)) {
            ToastUtil.showToast(getString(R.string.goods_Receiver_region) + getString(R.string.append_null_warring));
            return;
        }

        // Stays disabled until the presenter answers, so more taps do nothing meanwhile; the
        // failure, error and notice callbacks enable it again.
        getTitleBar().getActionButton().setEnabled(false);
        AddressEntity newAddress = new AddressEntity();
        newAddress.Shipping_Area = area;
        newAddress.Shipping_City = city;
        newAddress.Shipping_Address = receiverAddress;
        newAddress.Shipping_Province = province;
        newAddress.Shipping_Phone = receiverPhone;
        newAddress.Shipping_Recipient = receiver;
        newAddress.Shipping_Selected = defaultSelected;
        // In edit mode, the ID and zipcode tie the save to the existing record.
        if (mode == 2) {
            newAddress.Shipping_Selected = address.Shipping_Selected;
            newAddress.Shipping_ID = address.Shipping_ID;
            newAddress.Shipping_Zipcode = address.Shipping_Zipcode;
        }
        addressPresenter.saveAddress(newAddress);
    }

    private void setRegion(String province, String city, String area) {
        this.province = province;
        this.city = city;
        this.area = area;

        regionText.setText(province + " " + city + " " + area);
    }

    private void initPresenter() {
        addressPresenter = new AddressPresenter(this, new AddressView() {

            @Override
            public void showAddress(AddressEntity address) {
                // On success, shows a toast, tells listeners to reload their address lists, and
                // leaves the screen.
                Toast.makeText(NewAddressActivity.this,
                        getString(R.string.add_address_success), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new Object(), "update_address_list");
                onBackPressed();
            }

            @Override
            public void showAddressList(List<AddressEntity> addresses) {
            }

            @Override
            public void showAddressChecked(AddressEntity address, boolean isChecked) {
                // This result also refreshes the lists and leaves the screen, but without a toast.
                EventBus.getDefault().post(new Object(), "update_address_list");
                onBackPressed();
            }

            @Override
            public void showFailure(String msg) {
                Toast.makeText(NewAddressActivity.this, msg, Toast.LENGTH_SHORT).show();
                getTitleBar().getActionButton().setEnabled(true);
            }

            @Override
            public void showError(String errorString) {
                // Errors enable saving again but show no message.
                getTitleBar().getActionButton().setEnabled(true);
            }

            @Override
            public void showInfo(String infoString) {
            }

            @Override
            public void showFreight(FreightEntity freight) {
            }

            @Override
            public void showNotice(String noticeString) {
                Toast.makeText(NewAddressActivity.this, noticeString, Toast.LENGTH_SHORT).show();
                getTitleBar().getActionButton().setEnabled(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed pick from LocalActivity with code 101 changes the region; a cancel
        // keeps the old one.
        if (RESULT_OK == resultCode && requestCode == 101) {
            province = data.getStringExtra("province");
            city = data.getStringExtra("city");
            area = data.getStringExtra("area");
            setRegion(province, city, area);
        }
    }

    /**
     * The address is deleted only on the positive button; cancelling leaves it untouched.
     */
    private void confirmDelete(final AddressEntity entity) {
        MaterialDialog warningDialog = new MaterialDialog.Builder(this)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        addressPresenter.deleteAddress(entity);
                    }
                })
                .build();

        warningDialog.setContent(getString(R.string.delete_address_warring));
        warningDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        warningDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        warningDialog.show();
    }
}
