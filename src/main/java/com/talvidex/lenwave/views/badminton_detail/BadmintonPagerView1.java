/*
 * Shows the latest badminton stroke as a custom LinearLayout that inflates its own layout and
 * keeps references to one image and three text views. setValue takes the last entry of the data
 * bean's Inning_Details list and passes it to four setters. Those setters fill in the stroke icon,
 * the stroke description, the speed and the power. reset sends null through the same four setters,
 * so each setter holds both the filled and the cleared form of its view.
 */
package com.talvidex.lenwave.views.badminton_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.device.bean.BadmintonAction;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.List;

/**
 * 羽毛球数据详情，第1页
 */
public class BadmintonPagerView1 extends LinearLayout {

    private Context context;
    private TextView actionModeView;
    private TextView speedValueView;
    private TextView powerValueView;
    private ImageView imageView;
    /**
     * Order matters: the entry at index k is the icon for action type k + 2, so this list must
     * line up with the cases in getActionName.
     */
    private List<Integer> imageResIds = new ArrayList<>(); //存储图片资源id的列表
    
    public BadmintonPagerView1(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    
    public BadmintonPagerView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public BadmintonPagerView1(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        this.context = context;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        // Inflating with a null root ignores the root layout params in the XML, so the child is
        // added with MATCH_PARENT on both axes to fill this container.
        View view  = LayoutInflater.from(context).inflate(R.layout.badminton_pager_view1, null, false);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        actionModeView = (TextView) view.findViewById(R.id.tv_action_mode);
        speedValueView = (TextView) view.findViewById(R.id.tv_speed_value);
        powerValueView = (TextView) view.findViewById(R.id.tv_power_value);
        imageView = (ImageView) view.findViewById(R.id.iv_image);
        
        //加载图片资源id
        loadImageIds();
    }
    
    /**
     * 加载图片资源id
     */
    private void loadImageIds(){
        // Clearing first keeps the list at exactly six entries even if this method runs more than
        // once.
        imageResIds.clear();
        imageResIds.add(R.mipmap.icon_kousha_white2);
        imageResIds.add(R.mipmap.icon_diaoqiu_white2);
        imageResIds.add(R.mipmap.icon_gaoyuan_white2);
        imageResIds.add(R.mipmap.icon_tiaoqiu_white2);
        imageResIds.add(R.mipmap.icon_xiaoqiu_white2);
        imageResIds.add(R.mipmap.icon_pingchou_white2);
    }
    
    /**
     * 设置数据
     */
    public void setValue(BadmintonDataBean dataBean){
        // An empty detail list leaves every view as it was; nothing is reset here.
        if(dataBean.getInning_Details().size() > 0 ){
            // Only the newest stroke, the last element of the list, is displayed.
            BadmintonAction action = dataBean.getInning_Details().get(dataBean.getInning_Details().size() - 1);
            setImage(action);
            setActionText(action);
            setSpeedValue(action);
            setPowerValue(action);
        }
    }
    
    /**
     * 重置
     */
    public void reset(){
        // Null tells each setter to show its default: the last icon in the list, an empty
        // description, and zero speed and power.
        setImage(null);
        setActionText(null);
        setSpeedValue(null);
        setPowerValue(null);
    }
    
    /**
     * 设置图片
     * @param action
     */
    private void setImage(BadmintonAction action){
        if(action != null){
            // Types 0 and 1 have no icon, so the image already on screen is kept.
            if (action.Inning_Action < 2) return ;
            try {
                // Types are shifted down by 2 to index the list, so type 2 maps to 0 and type 7
                // maps to 5; type 8 or above fails the size check and leaves the image unchanged.
                if(imageResIds.size() > (action.Inning_Action - 2)){ //注意动作的类型 从 2 开始计数
                    imageView.setImageResource(imageResIds.get(action.Inning_Action - 2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            // The default icon is the same resource as the last entry of imageResIds.
            imageView.setImageResource(R.mipmap.icon_pingchou_white2);
        }
        
    }

    /**
     * 设置动作文本
     * @param action
     */
    private void setActionText(BadmintonAction action){
        if(action != null){
            StringBuilder actionText = new StringBuilder();
            
            // The name and its " - " separator are left out when the type has no name. For
            // example, type 4 with LR 1 and UD 0 gives the clear-stroke text, then " - ", the
            // backhand text, " - " and the up-hand text.
            actionText.append(Validator.isEmpty(getActionName(action.Inning_Action))? "" : getActionName(action.Inning_Action) + " - ");
            
            // Only 0 counts as forehand; any other value is shown as backhand. The up/down check
            // below follows the same rule.
            if(action.getInning_Action_LR() == 0) 
                actionText.append(context.getString(R.string.forehand));
            else actionText.append(context.getString(R.string.backhand));
            actionText.append(" - ");
            
            if(action.getInning_Action_UD() == 0) 
                actionText.append(context.getString(R.string.up_hand));
            else actionText.append(context.getString(R.string.down_hand));
            actionModeView.setText(actionText.toString());
        }else{
            actionModeView.setText("");
        }
    }
    /**
     * 选择名称 挂网球，技术类型，杀球 高远球 吊球
     *
     * @param actionType
     * @return
     */
    private String getActionName(int actionType ) {
        // Types 0 and 1, and any value with no case, return an empty string. setActionText treats
        // that as "no name".
        String name = "";
        switch (actionType) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                 name = context.getString(R.string.action_smash);
                break;
            case 3:
                name = context.getString(R.string.action_hang);
                break;
            case 4:
                name = context.getString(R.string.action_clear);
                break;

            case 5:
                name = context.getString(R.string.action_lift);
                break;
            case 6:
                name = context.getString(R.string.action_small);
                break;
            case 7:
                name = context.getString(R.string.action_smooth);
                break;
                    }
              return name;
    }
    /**
     * 设置速度
     * @param action
     */
    private void setSpeedValue(BadmintonAction action){
        if(action != null){
            // The speed is printed as the bare value from the action, with no scaling or rounding,
            // after a leading ": ".
            speedValueView.setText(": " + action.getInning_Speed() + " KM/H");
        }else{
            speedValueView.setText(": " + 0 + " KM/H");
        }
    }
    
    /**
     * 设置力量
     * @param action
     */
    private void setPowerValue(BadmintonAction action){
        if(action != null){
            powerValueView.setText(": " + action.getInning_Power() + " N");
        }else{
            powerValueView.setText(": " + 0 + " N");
        }
    }
}
