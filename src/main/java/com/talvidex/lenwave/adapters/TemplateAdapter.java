/*
 * Shows share templates in a horizontal strip where position 0 is always a take-picture tile and
 * later positions are template thumbnails. The holder registered in the constructor binds each
 * cell and uses the outer context to draw the selection border.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.ShareTemplateEntity;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;

public class TemplateAdapter extends ListViewDataAdapter<ShareTemplateEntity> {
    public java.util.ArrayList<ShareTemplateEntity> getList() { return getDataList(); }
    private Context context;

    public TemplateAdapter(Context context) {
        this.context = context;
        setViewHolderClass(this, TemplateHolder.class);
    }

    class TemplateHolder extends ViewHolderBase<ShareTemplateEntity> {
        private ImageView templateImage;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_hor_temp_list, null);
            templateImage = (ImageView) view.findViewById(R.id.iv_temp);
            return view;
        }

        @Override
        public void showData(int index, ShareTemplateEntity item) {
            // Position 0 ignores its item and only sets the take-picture icon, so the first entry
            // of the data list serves as that tile.
            if (index == 0) {
                templateImage.setImageResource(R.mipmap.icon_share_take_pic);
            } else {
                // A selected template gets the blue stroke background and an unselected one has
                // its background cleared, so a reused cell doesn't keep an old border; the small
                // image URL is then loaded into the same view.
                if (item.isSelected) {
                    templateImage.setBackground(context.getResources().getDrawable(R.drawable.bg_blue_stroke));
                } else {
                    templateImage.setBackground(null);
                }
                PicassoLoader.loadPlain(item.getSmallImageUrl(), templateImage);
            }
        }
    }

}
