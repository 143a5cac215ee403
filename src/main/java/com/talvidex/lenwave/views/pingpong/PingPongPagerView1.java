/*
 * Shows the newest stroke of a session as an icon, a caption built from the action code and the
 * left/right and up/down flags, and speed and power readouts. Each constructor inflates the
 * layout, caches its four views and fills the icon list. After that, setValue sends the last entry
 * of the bean's detail list through four setters, and reset sends null through the same setters to
 * show placeholders.
 */
package com.talvidex.lenwave.views.pingpong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.bean.PingPongAction;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 第一个图标
 */

public class PingPongPagerView1 extends LinearLayout {

    /**
     * Kept for inflating the layout and for every string lookup in the setters.
     */
    private Context context;

    private TextView actionModeText;

    private TextView speedValueText;

    private TextView powerValueText;

    private ImageView actionImage;

    /**
     * Icon ids indexed by action code minus 2, so their order must follow the cases in
     * getActionName: code 2 maps to the first entry and code 7 to the sixth.
     */
    private List<Integer> imageResIds = new ArrayList<>();

    public PingPongPagerView1(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PingPongPagerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PingPongPagerView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the root's own layout params are dropped; addView then gives
        // it MATCH_PARENT on both axes.
        View view = LayoutInflater.from(context).inflate(R.layout.badminton_pager_view1, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        actionModeText = (TextView) view.findViewById(R.id.tv_action_mode);
        speedValueText = (TextView) view.findViewById(R.id.tv_speed_value);
        powerValueText = (TextView) view.findViewById(R.id.tv_power_value);
        actionImage = (ImageView) view.findViewById(R.id.iv_image);
        // Must run in every constructor, because setImage reads this list by index.
        initImageResIds();
    }

    private void initImageResIds(){
        // Clearing first keeps the list at exactly six entries even if it is filled again.
        imageResIds.clear();
        imageResIds.add(R.mipmap.icon_kousha_white2);
        imageResIds.add(R.mipmap.icon_diaoqiu_white2);
        imageResIds.add(R.mipmap.icon_gaoyuan_white2);
        imageResIds.add(R.mipmap.icon_tiaoqiu_white2);
        imageResIds.add(R.mipmap.icon_xiaoqiu_white2);
        imageResIds.add(R.mipmap.icon_pingchou_white2);
    }

    public void setValue(PingPongDataBean data) {
        // Only the last, newest action is shown; an empty list leaves whatever was displayed
        // before.
        if (data.getInning_Details().size() > 0) {
            PingPongAction action = data.getInning_Details().get(data.getInning_Details().size() - 1);
            setImage(action);
            setActionText(action);
            setSpeedValue(action);
            setPowerValue(action);
        }
    }

    /**
     * Null makes each setter show its placeholder: the icon_pingchou_white2 icon, an empty
     * caption, and zero speed and power.
     */
    public void reset() {
        setImage(null);
        setActionText(null);
        setSpeedValue(null);
        setPowerValue(null);
    }

    private void setImage(PingPongAction action) {
        if (action != null){
            // action codes start at 2, matching the first image
            int actionCode = action.Inning_Action;
            // Codes below 2 have no icon, so the current image is kept.
            if (actionCode < 2){
                return;
            }
            try {
                // Example: code 4 gives index 2, the third icon; codes above 7 give an index of 6
                // or more and are skipped, keeping the old image.
                if (imageResIds.size() >actionCode-2){
                    actionImage.setImageResource(imageResIds.get(actionCode - 2));
                }
            }catch (Exception e){e.printStackTrace();}
        }else{
            // The placeholder is the same icon as the last list entry.
            actionImage.setImageResource(R.mipmap.icon_pingchou_white2);
        }
    }

    private void setActionText(PingPongAction action) {
        if (action != null) {
            StringBuilder sb = new StringBuilder();
            // The name and its " - " are added only when the code is 2 to 7. For example, code 3
            // with LR 0 and UD 1 gives "<action_hang> - <forehand> - <down_hand>", and code 9 with
            // LR 1 and UD 0 gives "<backhand> - <up_hand>". Any nonzero flag picks the second
            // string.
            sb.append(Validator.isEmpty(getActionName(action.Inning_Action)) ? "" : getActionName(action.Inning_Action) + " - ");
            sb.append(action.getInning_Action_LR() == 0 ? context.getString(R.string.forehand) : context.getString(R.string.backhand)).append(" - ");
            sb.append(action.getInning_Action_UD() == 0 ? context.getString(R.string.up_hand) : context.getString(R.string.down_hand));
            actionModeText.setText(sb.toString());
        } else {
            actionModeText.setText("");
        }
    }

    /**
     * Maps codes 2 to 7 to string resources; any other code yields "", which setActionText uses to
     * drop the name.
     */
    private String getActionName(int actionCode) {
        String value = "";
        switch (actionCode) {
            case 2:
                value = context.getString(R.string.action_smash);
                break;
            case 3:
                value = context.getString(R.string.action_hang);
                break;
            case 4:
                value = context.getString(R.string.action_clear);
                break;
            case 5:
                value = context.getString(R.string.action_lift);
                break;
            case 6:
                value = context.getString(R.string.action_small);
                break;
            case 7:
                value = context.getString(R.string.action_smooth);
                break;
            default:
                break;
        }
        return value;
    }

    private void setSpeedValue(PingPongAction action) {
        if (action != null) {
            // Formatted as ": <speed> KM/H"; for example, a speed of 85 shows ": 85 KM/H".
            speedValueText.setText(": " + action.getInning_Speed() + " KM/H");
        } else {
            speedValueText.setText(": 0 KM/H");
        }
    }

    private void setPowerValue(PingPongAction action) {
        if (action != null) {
            // Same pattern in newtons; for example, a power of 40 shows ": 40 N".
            powerValueText.setText(": " + action.getInning_Power() + " N");
        } else {
            powerValueText.setText(": 0 N");
        }
    }
}
