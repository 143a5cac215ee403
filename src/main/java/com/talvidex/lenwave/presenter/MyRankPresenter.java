/*
 * Fills a single "my rank" row. The avatar comes from the signed-in user, the name is a fixed
 * string, and showMyRank writes the rank and a value whose number and unit depend on a type code.
 * convertValue, formatValue and getUnit share that code. Types 1 and 2 show the raw value with no
 * unit. Any other type treats the value as seconds and shows whole minutes.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.PicassoLoader;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.emoji.EmojiTextView;
import com.talvidex.lenwave.entities.RankingEntity;
import com.talvidex.lenwave.entities.UserEntity;

import java.text.DecimalFormat;
import java.util.List;

public class MyRankPresenter extends BasePresenter{

    private Context context;
    private View view;
    /**
     * The "#.0" pattern keeps one decimal place, so 3.14 becomes "3.1"; only type 2 uses it.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.0");
    private ImageView avatar;
    private TextView nameView;
    private EmojiTextView rankView;
    private TextView typeView;
    private TextView valueView;

    public MyRankPresenter(Context context, View view) {
        super(context);
        this.context = context;
        this.view = view;

        avatar = (ImageView) this.view.findViewById(R.id.avatar);
        nameView = (TextView) this.view.findViewById(R.id.tv_name);
        rankView = (EmojiTextView) this.view.findViewById(R.id.tv_rank);
        typeView = (TextView) this.view.findViewById(R.id.tv_type);
        valueView = (TextView) this.view.findViewById(R.id.tv_value);
    }

    public void showMyRank(int type, int rank, double value, List<RankingEntity> entities){
        UserEntity user = AuthSession.getUser();
        if (user != null) {
            PicassoLoader.loadRoundedAlt(user.User_Head, avatar);
        }
        nameView.setText(context.getString(R.string.me));

        // The colour and background are set again on each call. Ranks of zero or below show the
        // unranked text instead of the formatted position.
        rankView.setTextColor(context.getResources().getColor(R.color.colorText));
        rankView.setBackground(context.getResources().getDrawable(R.drawable.bg_rank_normal));

        // The value is converted before it is formatted. For a type other than 1 or 2, 150 seconds
        // becomes 2 minutes and prints "2" beside the minute unit.
        valueView.setText(formatValue(type, convertValue(type, (float)value)));
        typeView.setText(getUnit(type));

        // 我的名次
        if (rank > 0) {
            rankView.setText(String.format(context.getString(R.string.format_rank_my), rank));
        } else {
            rankView.setText(context.getString(R.string.rank_unRanked));
        }
    }

    public String getUnit(int type) {
        if (type == 1) {
            return "";
        } else if (type == 2) {
            return "";
        } else {
            return context.getString(R.string.minute);
        }
    }

    public String formatValue(int type, float value) {
        if (type == 1) {
            return "" + (int)value;
        } else if (type == 2){
            // Type 2 values of zero or below print as "0" without going through the decimal
            // pattern.
            return value > 0 ? ""  + decimalFormat.format(value) : "0";
        } else {
            return "" + (int)value;
        }
    }

    /**
     * 转换时长
     *
     * @param value 原始秒转换成分钟
     * @return 分钟
     */
    public float convertValue(int type, float value) {
        if (type == 1) {
            return value;
        } else if (type == 2){
            return value;
        } else {
            // The float quotient is cut to a whole number, so 119 seconds gives 1 and 59 gives 0.
            return (int) (value / 60);
        }
    }

}
