package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.util.ActivityUtil;
import com.talvidex.lenwave.device.session.DeviceSession;
import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.fragments.BadmintonFragment;
import com.talvidex.lenwave.fragments.BadmintonGenerationFragment;
import com.talvidex.lenwave.fragments.DeviceFragment;
import com.talvidex.lenwave.fragments.PingPongFragment;
import com.talvidex.lenwave.fragments.RopeSkippingFragment;
import com.talvidex.lenwave.fragments.SpeedBallFragment;
import com.talvidex.lenwave.fragments.TenisFragment;
import com.talvidex.lenwave.views.ChoiceDialog;
import com.talvidex.lenwave.views.ToastUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 设备详情页面 对应多种设备
 */
public class DevicePlayActivity extends ServiceActivity {

    /**
     * 对应的设备实体对象
     */
    private MyDeviceEntity device;
    /**
     * 每种设备对应的不同Fragment操作
     */
    private DeviceFragment fragment;
    /**
     * 需要匹配的dialog
     */
    private MaterialDialog pairDialog;
    /**
     * 需要匹配的倒计时数字
     */
    private TextView countDownText;
    private int countDown = 21;//倒计时
    private ChoiceDialog switchModeDialog;//选择游戏模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_play);
        EventBus.getDefault().register(this);
        device = (MyDeviceEntity) getIntent().getSerializableExtra("device");
        registerReceivers();
        initViews();
        loadData();
    }

    /**
     * 注册页面需要接收的广播
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("bluetooth_authenticate");//权限验证广播
        filter.addAction("bluetooth_match");//匹配广播
        filter.addAction("bluetooth_Switch_mode_warring");//切换游戏模式
        registerReceiver(receiver, filter);
    }

    @Override
    protected void loadData() {
        super.loadData();
    }


    /**
     * 根据设备类型创建对应的Fragment (在onServiceBound调用)
     */
    private void createDeviceFragment() {
        if (device == null) {
            showDeviceNotFoundDialog();//找不到设备，弹出相应的提示Dialog
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("device", device);
        bundle.putSerializable("from", getIntent().getStringExtra("from"));
        if (device.isGeneration()) {
            fragment = new BadmintonGenerationFragment();//羽毛球二代
        } else if (device.getDevice_Type() == 1) {
            fragment = new BadmintonFragment();//羽毛球
        } else if (device.getDevice_Type() == 4) {
            fragment = new TenisFragment();//网球
        } else if (device.getDevice_Type() == 3) {
            fragment = new PingPongFragment();//乒乓球
        } else if (device.getDevice_Type() == 2) {
            fragment = new RopeSkippingFragment();//跳绳
        } else if (device.getDevice_Type() == 5) {
            fragment = new SpeedBallFragment();//动力球
        }
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Service绑定后创建设备页面
     */
    @Override
    protected void onServiceBound(Service service) {
        super.onServiceBound(service);
        createDeviceFragment();
    }

    /**
     * 设备退出,清除Singleton实例对象的值
     */
    private void closeDevice() {
        if (DeviceSession.getCurrentSession() != null) {
            DeviceSession.getCurrentSession().disconnectDevice();
            DeviceSession.getCurrentSession().dispose();
        }
        finish();
    }

    /**
     * 弹出匹配提示dialog
     */
    private void showPairDialog() {
        View pair_dialog_view = LayoutInflater.from(DevicePlayActivity.this).inflate(R.layout.pair_loading, null);
        pairDialog = new MaterialDialog.Builder(this).customView(pair_dialog_view, false).build();
        initPairViews(pair_dialog_view);
        pairDialog.show();
        /**
         * 匹配中不同步数据
         */
        if (DeviceSession.getCurrentSession() != null)
            DeviceSession.getCurrentSession().pauseSync();
    }

    /**
     * 设备匹配结果成功，失败
     *
     * @param errorCode
     */
    private void onMatchResult(int errorCode) {
        if (pairDialog != null) {
            if (errorCode == 0) {//0 表示匹配成功
                pairDialog.dismiss();
                ToastUtil.showToast(R.string.device_require_matching_success);
            } else {
                ToastUtil.showToast(R.string.device_require_matching_failure);
                pairDialog.dismiss();
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    /**
     * 权限认证失败后弹出的dialog框
     * onPositive  点击确认
     * onNegative  点击取消
     */
    private void showAuthenticateDialog() {
        if (pairDialog != null && pairDialog.isShowing()) pairDialog.dismiss();
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                showPairDialog();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                closeDevice();
            }
        }).build();
        dialog.setCancelable(false);
        dialog.setContent(getString(R.string.device_require_match));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        dialog.show();
    }

    /**
     * 不能找到设备的dialog框
     */
    private void showDeviceNotFoundDialog() {
        MaterialDialog dialog = new MaterialDialog.Builder(this).callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                finish();
            }
        }).build();
        dialog.setContent(getString(R.string.connect_bluetooth_notfound_device));
        dialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(2);
        handler.removeMessages(4);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
    }

    /**
     * 初始化匹配界面的控件
     */
    private void initPairViews(View view) {
        countDownText = (TextView) view.findViewById(R.id.tv_count_down);
        final TextView pairTxt = (TextView) view.findViewById(R.id.tv_msg);
        ImageView stopPair = (ImageView) view.findViewById(R.id.iv_stop_pair);
        final ImageView rotateImg = (ImageView) view.findViewById(R.id.iv_agree);
        playPairAnimation(rotateImg, pairTxt);

        stopPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceSession.getCurrentSession().disconnectDevice();
                DeviceSession.getCurrentSession().dispose();
                pairDialog.dismiss();
            }
        });

        handler.removeMessages(2);
        countDown = 21;
        countDownTick();
    }

    /**
     * 设置匹配中箭头动画
     *
     * @param rotateImg 旋转的箭头
     * @param pairTxt   匹配过程中对应的文案
     */
    private void playPairAnimation(final ImageView rotateImg, final TextView pairTxt) {
        final Animation alpha_from = AnimationUtils.loadAnimation(this, R.anim.alpha_from);
        final Animation alpha_to = AnimationUtils.loadAnimation(this, R.anim.alpha_to);
        alpha_from.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateImg.clearAnimation();
                animation.cancel();
                rotateImg.setImageResource(R.mipmap.pair_refuse_img);
                rotateImg.startAnimation(alpha_to);
                pairTxt.setText(getString(R.string.pair_refuse));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alpha_to.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rotateImg.clearAnimation();
                animation.cancel();
                rotateImg.setImageResource(R.mipmap.pair_agree_img);
                rotateImg.startAnimation(alpha_from);
                pairTxt.setText(getString(R.string.pair_agree));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateImg.startAnimation(alpha_from);//开始播放动画效果
    }

    /**
     * handler的消息语义
     * 1 关闭匹配dialog并退出设备
     * 2 更新剩余倒数时间
     * 4 关闭选择游戏模式dialog
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (pairDialog != null)
                    pairDialog.dismiss();
                closeDevice();
            } else if (msg.what == 2) {
                countDownTick();
            } else if (msg.what == 4) {
                dismissSwitchModeDialog();//选择游戏模式dialog消失
            }
        }
    };

    /**
     * 显示倒计时剩余的时间
     */
    private void countDownTick() {
        countDown--;
        countDownText.setText(countDown + "");
        if (countDown > 0) {
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * 收到切换模式提示广播后，弹出跳绳游戏模式选择dialog
     */
    private void showSwitchModeDialog() {
        if (switchModeDialog != null && switchModeDialog.isShowing()) {
            //防止重复弹出
            return;
        }
        //模式：1自由跳 2倒计时时间 3倒计时次数
        int playMode = ((RopeSkippingDevice) DeviceSession.getCurrentSession()).getSkipType();
        String modeOneString = "";//第一个选项文案
        String modeTwoString = "";//第二个选项文案
        int modeNumberOne = 0;//第一个选项模式
        int modeNumberTwo = 0;//第二个选项模式
        if (playMode == 3) {
            modeOneString = getString(R.string.countdown_time);
            modeTwoString = getString(R.string.free_jump);
            modeNumberOne = 2;
            modeNumberTwo = 1;
        } else if (playMode == 2) {
            modeOneString = getString(R.string.countdown_count);
            modeTwoString = getString(R.string.free_jump);
            modeNumberOne = 3;
            modeNumberTwo = 1;
        } else if (playMode == 1) {
            modeOneString = getString(R.string.countdown_time);
            modeTwoString = getString(R.string.countdown_count);
            modeNumberOne = 2;
            modeNumberTwo = 3;
        }
        switchModeDialog = new ChoiceDialog(DevicePlayActivity.this.getApplicationContext())
                .setTitleText(getString(R.string.switch_mode_dialog_title))
                .setContentText(getString(R.string.switch_mode_dialog_content))
                .setModeOne(modeOneString, modeNumberOne)
                .setModeTwo(modeTwoString, modeNumberTwo)
                .setListener(new ChoiceDialog.OnModeClickListener() {
                    @Override
                    public void onModeOneClick(int modeId) {
                        sendSwitchMode(modeId);
                    }

                    @Override
                    public void onModeTwoClick(int modeId) {
                        sendSwitchMode(modeId);
                    }
                });
        switchModeDialog.show();
        switchModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeMessages(4);//已关闭，取消自动关闭
            }
        });
        handler.sendEmptyMessageDelayed(4, 5000);//5秒后自动关闭
    }

    /**
     * dialog点击选择模式发送广播
     *
     * @param playMode
     */
    private void sendSwitchMode(int playMode) {
        Intent intent = new Intent("bluetooth_Switch_mode");
        intent.putExtra("playMode", playMode);//playMode传递参数
        sendBroadcast(intent);
        boolean isShowing = ActivityUtil.isActivityRunning(this, RopeSkippingDetailActivity.class.getName());
        if (!isShowing) {
            onSwitchDone(playMode);
        }
    }

    /**
     * 启动跳绳详情界面并传入相应模式  在onSwitchDone()调用
     */
    private void startRopeSkippingDetail(int playMode) {
        Intent intent = new Intent(this, RopeSkippingDetailActivity.class);
        intent.putExtra("playMode", playMode);//游戏模式
        intent.putExtra("start", 1);//开始跳绳对应标志
        startActivity(intent);
    }

    /**
     * 使得dialog消失
     */
    private void dismissSwitchModeDialog() {
        if (switchModeDialog != null && switchModeDialog.isShowing()) {
            switchModeDialog.dismiss();
        }
    }

    /**
     * 处理模式切换完成的事件
     *
     * @param playMode
     */
    @Subscriber(tag = "switch_mode_finish")
    public void onSwitchDone(int playMode) {
        if (DeviceSession.getCurrentSession() == null) return;
        int errorCode = ((RopeSkippingDevice) DeviceSession.getCurrentSession()).getCurrentGame();
        if (errorCode == 1) {
            startRopeSkippingDetail(playMode);//跳到跳绳详情界面
        }
    }

    /**
     * 解绑成功，界面消失
     */
    @Subscriber(tag = "unbind_ok")
    public void onUnbind(Intent intent) {
        finish();//解绑就退出
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("bluetooth_authenticate")) {//权限验证广播
                int errorCode = intent.getIntExtra("errorCode", -1);
                if (errorCode != 0) {
                    showAuthenticateDialog();
                }
            } else if (intent.getAction().equals("bluetooth_match")) {//匹配广播
                onMatchResult(intent.getIntExtra("errorCode", -1));
            } else if (intent.getAction().equals("bluetooth_Switch_mode_warring")) {//切换游戏模式
                if (device == null) return;
                if (device.getDevice_Type() == 2) {
                    showSwitchModeDialog();//跳绳设备弹出选择游戏模式dialog
                }
            }
        }
    };
}
