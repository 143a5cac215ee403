/*
 * Lists products attached to a competition plan, each with an image, a title, a sale price and a
 * buy button. Pressing buy opens MallGoodsDetailActivity, passing the article's url and id as the
 * "url" and "id" extras.
 */
package com.talvidex.lenwave.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.entities.ConcoursPlanArticle;
import com.talvidex.lenwave.shopping.activity.MallGoodsDetailActivity;

import java.text.DecimalFormat;

public class ConcoursArticleAdapter extends in.srain.cube.views.list.ListViewDataAdapter<ConcoursPlanArticle> {
	public java.util.ArrayList<ConcoursPlanArticle> getItems() { return getDataList(); }
	/**
	 * Drops trailing zeros and keeps at most two decimals, so 12.0 shows as 12, 12.5 as 12.5 and
	 * 3.456 as 3.46.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.##");

	private Context context;

    public ConcoursArticleAdapter(Context context) {
        setViewHolderClass(this, ArticleViewHolder.class);
		this.context = context;
    }

	private class ArticleViewHolder extends in.srain.cube.views.list.ViewHolderBase<ConcoursPlanArticle> {
		ImageView imageView;
		TextView titleView, priceView, buyButton;

		@Override
		public View createView(LayoutInflater layoutInflater) {
			View view = layoutInflater.inflate(R.layout.item_concours_article, null);

			imageView = (ImageView) view.findViewById(R.id.iv_image);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			priceView = (TextView) view.findViewById(R.id.tv_price);
			buyButton = (TextView) view.findViewById(R.id.bt_buy);

			return view;
		}

		@Override
		public void showData(int i, final ConcoursPlanArticle article) {
			PicassoLoader.loadPlain(article.getImage_url(), imageView);
			titleView.setText(article.getTitle());
			priceView.setText("￥" + priceFormat.format(article.getSale_price()));

			// The listener is replaced on every bind, so a recycled button always opens the
			// article now shown rather than the one the row was first built for.
			buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MallGoodsDetailActivity.class);
					String url = article.getUrl();
					intent.putExtra("url", url);
					intent.putExtra("id", article.getId());
					context.startActivity(intent);
				}
			});
		}
	}

}
