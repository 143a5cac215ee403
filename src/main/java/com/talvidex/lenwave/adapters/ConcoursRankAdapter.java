/*
 * Shows a competition score ranking in which each row carries a medal or a rank number, a score
 * with a times unit, and a strip of overlapping member avatars. showData rebuilds the avatar strip
 * through renderMembers on every bind and derives the displayed rank from the entry's index in the
 * adapter's own data list, not from the position argument. Entries scoring zero or less show a
 * dash in light grey instead of a rank.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.entities.ConcoursRankMember;
import com.talvidex.lenwave.entities.ConcoursScoreRank;
import com.talvidex.lenwave.views.imageviews.RoundedImageView;

import java.util.List;

public class ConcoursRankAdapter extends in.srain.cube.views.list.ListViewDataAdapter<ConcoursScoreRank> {
    public java.util.ArrayList<ConcoursScoreRank> getItems() { return getDataList(); }
    private Context context;

    public ConcoursRankAdapter(Context context) {
        setViewHolderClass(this, RankViewHolder.class);
    	this.context = context;
    }

    class RankViewHolder extends in.srain.cube.views.list.ViewHolderBase<ConcoursScoreRank> {
		ImageView medalView;
		TextView rankView, scoreView;
		FrameLayout membersLayout;

        @Override
        public View createView(LayoutInflater layoutInflater) {

            View view = layoutInflater.inflate(R.layout.item_concours_score_rank, null);
            medalView = (ImageView) view.findViewById(R.id.iv_rank);
			rankView = (TextView) view.findViewById(R.id.tv_rank);
			scoreView = (TextView) view.findViewById(R.id.tv_score);

            membersLayout = (FrameLayout) view.findViewById(R.id.rl_members);

            return view;
        }

        @Override
        public void showData(int i, ConcoursScoreRank rank) {
			// Clearing first drops avatars left on a recycled row; after this the child count is
			// zero, so the check below renders whenever the member list is non-null and non-empty.
			membersLayout.removeAllViews();

			if (rank.getMembers() != null && membersLayout.getChildCount() != rank.getMembers().size()) {
				renderMembers(rank);
			}

			if (rank.getScore() <= 0) {
				medalView.setVisibility(View.GONE);
				rankView.setVisibility(View.VISIBLE);
				rankView.setText("-");
				scoreView.setText("0 次");
				rankView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
				scoreView.setTextColor(context.getResources().getColor(R.color.colorLightGray));
			} else {
				// indexOf compares with equals and scans the list from the start, returning the
				// index of the first matching entry.
				int pos = ConcoursRankAdapter.this.getDataList().indexOf(rank);
				//奖牌
				medalView.setVisibility(pos <= 2 ? View.VISIBLE : View.GONE);
				// Indexes 0 to 2 show a medal and hide the number; from index 3 on, the number
				// shows as index plus one, so index 3 reads 4.
				rankView.setVisibility(pos > 2 ? View.VISIBLE : View.GONE);
				rankView.setText((pos + 1) + "");
				scoreView.setText(rank.getScore() + " 次");
				scoreView.setTextColor(context.getResources().getColor(R.color.colorText));
				rankView.setTextColor(context.getResources().getColor(R.color.colorText));

				// The medal image follows the index: 0 takes ico_no1, 1 takes ico_no2 and 2 takes
				// ico_no3.
				if (pos == 0) {
					//第一名
					medalView.setImageResource(R.mipmap.ico_no1);
				} else if (pos == 1) {
					//第二名
					medalView.setImageResource(R.mipmap.ico_no2);
				} else if (pos == 2) {
					medalView.setImageResource(R.mipmap.ico_no3);
				}
			}

        }

		/**
		 * Places up to five avatars, each 32 dp square, in the FrameLayout, each one 10 dp further
		 * right than the one before (left margins 0, 10, 20, 30 and 40 dp), so they overlap. When
		 * the total count exceeds five, a plus badge is added at a 50 dp margin, just past the
		 * fifth avatar's slot.
		 */
		private void renderMembers(ConcoursScoreRank rank) {
			List<ConcoursRankMember> members = rank.getMembers();
			int viewSize = DensityUtils.dpToPx(context, 32.0F);
			LayoutInflater inflater = LayoutInflater.from(context);

			if (members != null) {
				int count = Math.min(members.size(), 5);
				for (int i = 0; i < count; i++) {
					ConcoursRankMember member = members.get(i);
					View avatarView = inflater.inflate(R.layout.avatar, null);
					RoundedImageView imageView = (RoundedImageView)avatarView;
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewSize, viewSize);
					layoutParams.leftMargin = DensityUtils.dpToPx(context, 10 * i);
					membersLayout.addView(imageView, layoutParams);
					PicassoLoader.loadRoundedAlt(member.getAvatar_url(), imageView);
				}
			}

			// The badge depends on the rank's total count, not on the size of the members list, so
			// it can appear even when fewer than five avatars were drawn.
			if (rank.getTotal_count() > 5) {

				View plusView = inflater.inflate(R.layout.more_plus, null);
				TextView plusViewText = (TextView) plusView;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewSize, viewSize);
				layoutParams.leftMargin = DensityUtils.dpToPx(context, 50.0F);

				plusViewText.setText("+" + (rank.getTotal_count() % 99));

				membersLayout.addView(plusView, layoutParams);
			}
			// Requests a new layout pass so the FrameLayout measures the children just added.
			membersLayout.requestLayout();
		}

	}
}
