/*
 * Lists family members as profile rows showing avatar, nickname, height, age and weight.
 * createView inflates the row and caches its views in the ViewHolder, and showData fills them for
 * each member. Height and weight are shown as whole numbers, and age is derived from the stored
 * birth value. getItems exposes the base adapter's data list to callers under another name.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.FamilyMember;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

public class FamilyMemberListAdapter extends in.srain.cube.views.list.ListViewDataAdapter<FamilyMember> {
    public java.util.ArrayList<FamilyMember> getItems() { return getDataList(); }

    private Context context;
    
    public FamilyMemberListAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, ViewHolder.class);
    }

    class ViewHolder extends in.srain.cube.views.list.ViewHolderBase<FamilyMember> {
        private TextView nickNameView;
        private TextView modifyView;
        private TextView heightView;
        private TextView ageView;
        private TextView weightView;
        private RoundedImageView avatarView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_family_member, null);

            nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
            modifyView = (TextView)view.findViewById(R.id.tv_modify);
            heightView = (TextView) view.findViewById(R.id.tv_height);
            ageView = (TextView) view.findViewById(R.id.tv_old);
            weightView = (TextView) view.findViewById(R.id.tv_weight);
            // modifyView is looked up here, but showData does not set it, so its content comes
            // from the layout alone.
            avatarView = (RoundedImageView) view.findViewById(R.id.avatar);

            return view;
        }

        @Override
        public void showData(int i, FamilyMember familyData) {
            PicassoLoader.loadRoundedAlt(familyData.getHead(), avatarView);
            nickNameView.setText(familyData.getNickName());
            // The int cast drops the fraction, so a height of 172.9 shows as 172. The empty-string
            // prefix makes setText receive text rather than a resource id.
            heightView.setText(""+(int)familyData.getHeight());
            // Age in whole years from the birth value (as in ModifyFamilyMemberActivity), with
            // a trailing space appended.
            ageView.setText(DateUtils.yearsSince(Validator.parseDate(familyData.getBirth()))+" ");
            // Weight is truncated the same way, so 58.6 shows as 58.
            weightView.setText(""+(int)familyData.getWeight());
        }
    }

}
