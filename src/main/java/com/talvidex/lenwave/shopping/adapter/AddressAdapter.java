/*
 * Renders shipping addresses as list rows and forwards each row's default, edit and delete taps to
 * a caller-supplied listener by position. Each row holder inflates the address item layout once
 * and caches its views. On every bind it fills the recipient, the phone and a formatted full
 * address, then rewires the three click targets. The adapter keeps no selection state of its own.
 * The listener receives the position and the requested default flag and decides what changes, so
 * the caller must refresh the list before a new flag shows.
 */
package com.talvidex.lenwave.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.shopping.address.AddressFormatter;
import com.talvidex.lenwave.shopping.entity.AddressEntity;

public class AddressAdapter extends in.srain.cube.views.list.ListViewDataAdapter<AddressEntity> {
    /**
     * Exposes the backing list so callers can read or edit entries at the positions the listener
     * reports.
     */
    public java.util.ArrayList<AddressEntity> getList() { return getDataList(); }

    private Context context;
    private AddressActionListener listener;

    public AddressAdapter(Context context, AddressActionListener listener) {
        this.context = context;
        this.listener = listener;
        // The holder is an inner class, so the adapter is passed with it; holders reach the
        // context and listener through that enclosing instance.
        setViewHolderClass(this, AddressViewHolder.class);
    }

    public interface AddressActionListener {
        /**
         * value is the opposite of the row's current Shipping_Selected flag, so true asks to make
         * the address the default.
         */
        void onSetDefault(int position, boolean value);

        void onEdit(int position);

        void onDelete(int position);
    }

    class AddressViewHolder extends in.srain.cube.views.list.ViewHolderBase<AddressEntity> {

        private TextView nameText;
        private TextView phoneText;
        private TextView detailText;
        private TextView defaultText;
        private ImageView defaultImage;
        private LinearLayout setDefaultLayout;
        private LinearLayout editLayout;
        private LinearLayout deleteLayout;

        @Override
        public View createView(LayoutInflater inflater) {
            View rootView = inflater.inflate(R.layout.item_address_list, null);

            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
            detailText = (TextView) rootView.findViewById(R.id.tv_detail);
            defaultText = (TextView) rootView.findViewById(R.id.tv_default_text);
            defaultImage = (ImageView) rootView.findViewById(R.id.tv_default_img);
            setDefaultLayout = (LinearLayout) rootView.findViewById(R.id.ll_set_default);
            deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
            editLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit);

            return rootView;
        }

        @Override
        public void showData(final int position, final AddressEntity addressEntity) {
            nameText.setText(addressEntity.Shipping_Recipient);
            phoneText.setText(addressEntity.Shipping_Phone);
            detailText.setText(AddressFormatter.formatAddress(addressEntity.Shipping_Province,
                    addressEntity.Shipping_City, addressEntity.Shipping_Area, addressEntity.Shipping_Address));
            // Captured at bind time: a tap on an unselected row (false) sends true, and a tap on
            // the current default row sends false.
            final boolean isSelected = addressEntity.Shipping_Selected;
            defaultText.setText(context.getString(isSelected ? R.string.default_address : R.string.set_as_default));
            defaultImage.setImageResource(isSelected ? R.mipmap.icon_box_selected : R.mipmap.icon_box_unselected);
            // Listeners are replaced on every bind, so a recycled view reports the position it now
            // shows, not the one it was created for.
            setDefaultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSetDefault(position, !isSelected);
                }
            });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(position);
                }
            });
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(position);
                }
            });
        }
    }

}
