/*
 * Hosts the five-tab home screen, swapping one fragment per tab in a single container and routing
 * app-wide events and unread badges to those fragments. onCreate registers with EventBus and
 * builds views before loadData touches the tabs. It then starts location, a delayed version check
 * and a settings request, creates or recovers the tab fragments, and seeds unread counts from the
 * local DAOs. Badge events arrive on a background EventBus thread and reach refreshBadges on the
 * main thread through uiHandler. Back presses are intercepted: during a device sync they are
 * refused, otherwise a second press within two seconds exits. release unregisters this activity
 * and each fragment from EventBus.
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.ActivityNotificationDao;
import com.talvidex.lenwave.core.db.MessageDao;
import com.talvidex.lenwave.core.db.TalkNotificationDao;
import com.talvidex.lenwave.core.GuideHelper;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.core.util.DensityUtils;
import com.talvidex.lenwave.core.version.VersionUpdater;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.Reward;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.fragments.BaseFragment;
import com.talvidex.lenwave.fragments.ConcoursFragment;
import com.talvidex.lenwave.fragments.DiscoveryFragment;
import com.talvidex.lenwave.fragments.MyProfileFragment;
import com.talvidex.lenwave.fragments.SportsFragment;
import com.talvidex.lenwave.fragments.TalksFragment;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.presenter.BindDevicePresenter;
import com.talvidex.lenwave.presenter.LoginPresenter;
import com.talvidex.lenwave.presenter.SettingsPresenter;
import com.talvidex.lenwave.services.SportService;
import com.talvidex.lenwave.shopping.activity.MallMainActivity;
import com.talvidex.lenwave.ui.TabControl;
import com.talvidex.lenwave.ui.TabItem;
import com.talvidex.lenwave.utils.UserGuideHelper;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.MyDeviceCallback;
import com.talvidex.lenwave.views.callback.PageActionCallback;
import com.talvidex.lenwave.views.popup2.GiftPopup;
import com.talvidex.lenwave.wallet.WalletManager;
import com.zhl.userguideview.UserGuideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 主页面
 */
public class MainActivity extends ServiceActivity {

  private TabControl tabControl;
  private TabItem sportsTab;
  private DeviceInfo deviceInfo;
  /**
   * Set by the first back press and cleared by message 4 two seconds later; while it is set,
   * another back press exits.
   */
  private boolean exitPending;
  private UserGuideView guideView;
  private UserGuideHelper guideOverlay;
  /**
   * Slots in tab order: discovery, talk, sports, concours, my. Tab index i therefore shows
   * tabs.get(i).
   */
  private ArrayList<FragmentSlot> tabs = new ArrayList<>();
  private HashMap<Integer, FragmentSlot> tabHolders = new HashMap<>();
  private HashMap<Integer, Integer> tabIndexMap = new HashMap<>();
  /**
   * Index of the sports tab in both tabControl and tabs.
   */
  private int sportsTabIndex = 2;

  /**
   * Message 4 ends the exit window. Message 1 carries a BadgeNode to apply on the main thread,
   * where this handler was created with the activity.
   */
  private Handler uiHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 4) {
        MainActivity.this.exitPending = false;
      } else if (msg.what == 1) {
        MainActivity.this.refreshBadges((BadgeNode) msg.obj);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_main);
    WalletManager.init(getApplicationContext());
    // Must run before loadData, which reads tab 3 from tabControl.
    initViews();
    loadData();
    initDataCenter();
    checkVersion();
    // Until this fills tabs, switchFragment returns early because every index is out of range of
    // the empty list.
    initFragments(savedInstanceState);

    startStartupTask();
    restoreUnreadCounts();
    checkGuide();

    bindDevice();
    checkProfileSetup();
  }


  @Override
  protected void initViews() {
    tabControl = (TabControl) findViewById(R.id.tabControl);
    guideView = (UserGuideView) findViewById(R.id.guideView);
    tabControl.setOnTabControlListener(new TabControl.OnTabControlListener() {
      @Override
      public void onTabSelected(int index) {
        try {
          switchFragment(index);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }


  @Override
  protected void loadData() {
    // Puts a fixed "new" badge on the concours tab. refreshBadges only rewrites index 4, so this
    // text stays.
    TabItem tabItem = this.tabControl.getTabAt(3);
    tabItem.setBadgeText("new");
    // The "autoLogin" extra refreshes the stored user's token; on failure the user is sent to the
    // login screen.
    if (getIntent().getBooleanExtra("autoLogin", false)) {
      autoLogin();
    }
  }

  /**
   * 显示
   */
  private void showRewardToast(int reward) {
    if (reward > 0) {
      FrozenToast.makeText(this,
              String.format(getString(R.string.rewards), reward)).show();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so later getIntent calls see it rather than the launching one.
    setIntent(intent);
    Uri uri = intent.getData();
    if (uri != null) {
      handleDeepLink(uri);
    }
    // The "redirect" extra names an action. The weekly report is marked read and shared, official
    // events open in a web dialog, and news opens as a page. Any other value goes to openAction.
    String action = intent.getStringExtra("redirect");
    if (!Validator.isEmpty(action)) {
      if (action.equals("com.talvidex.lenwave.action.SPORT_WEEK_REPORT")) {
        MessageDao.markAsRead("profile/weekly", AuthSession.getUsername());
        shareWeekly();
      } else if (action.equals("com.talvidex.lenwave.action.OFFICIAL_EVENT")) {
        showWebDialog(getExtraUrl(intent.getExtras()));
      } else if (action.equals("com.talvidex.lenwave.action.NEWS")) {
        openWebPage(getExtraUrl(intent.getExtras()));
      } else {
        openAction(action);
      }
    }
  }

  private void autoLogin() {
    LoginPresenter loginPresenter = new LoginPresenter(this, new PageActionCallback() {
      @Override
      public void onLoginSuccess(int rewards) {
        // Only a positive count shows a toast.
        showRewardToast(rewards);
        trackLoginEvent("自动登录", true, "success");
      }

      @Override
      public void onLoginFailure() {
        trackLoginEvent("自动登录", false, "failed");
        gotoLogin();
      }

    });
    String username = AuthSession.getUsername();
    loginPresenter.refreshToken(username);
  }

  @Override
  protected void onRefresh() {
    // Labels are set in the same index order as tabs.
    tabControl.getTabAt(0).setText(R.string.discovery);
    tabControl.getTabAt(1).setText(R.string.dynamic);
    tabControl.getTabAt(2).setText(R.string.sports);
    tabControl.getTabAt(3).setText(R.string.concours);
    tabControl.getTabAt(4).setText(R.string.my);
    showDevice(DeviceInfoHolder.getInstance().getCurrentDevice());
  }

  /**
   * Each tab reuses a fragment found by tag in the restored FragmentManager and flags it attached,
   * so switchFragment shows it instead of adding a second copy. Otherwise a new fragment is
   * created and only added on its first selection.
   */
  private void initFragments(Bundle savedInstanceState) {
    tabs.clear();
    FragmentSlot slot;
    BaseFragment fr;

    fr = findFragment(savedInstanceState, "discovery");
    if (fr == null) {
      fr = new DiscoveryFragment();
      slot = new FragmentSlot(fr, "discovery", false);
    } else {
      slot = new FragmentSlot(fr, "discovery", true);
    }
    tabs.add(slot);

    fr = findFragment(savedInstanceState, "talk");
    if (fr == null) {
      fr = new TalksFragment();
      slot = new FragmentSlot(fr, "talk", false);
    } else {
      slot = new FragmentSlot(fr, "talk", true);
    }
    tabs.add(slot);

    fr = findFragment(savedInstanceState, "sports");
    if (fr == null) {
      fr = new SportsFragment();
      slot = new FragmentSlot(fr, "sports", false);
    } else {
      slot = new FragmentSlot(fr, "sports", true);
    }
    tabs.add(slot);

    fr = findFragment(savedInstanceState, "concours");
    if (fr == null) {
      fr = new ConcoursFragment();
      slot = new FragmentSlot(fr, "concours", false);
    } else {
      slot = new FragmentSlot(fr, "concours", true);
    }
    tabs.add(slot);

    fr = findFragment(savedInstanceState, "my");
    if (fr == null) {
      fr = new MyProfileFragment();
      slot = new FragmentSlot(fr, "my", false);
    } else {
      slot = new FragmentSlot(fr, "my", true);
    }
    tabs.add(slot);
  }

  /**
   * Returns null on a fresh start, because the lookup only runs when savedInstanceState is
   * non-null.
   */
  private BaseFragment findFragment(Bundle savedInstanceState, String tag) {
    BaseFragment fragment = null;
    FragmentManager fm = this.getSupportFragmentManager();
    if (savedInstanceState != null) {
      fragment = (BaseFragment) fm.findFragmentByTag(tag);
    }
    return fragment;
  }

  @Subscriber(tag = "get_reward")
  public void onGetReward(int reward) {
    if (reward > 0) {
      showRewardToast(reward);
    }
  }

  private void showDevice(DeviceInfo device) {
    deviceInfo = device;
    // The device is only kept in deviceInfo; the sports tab always gets the same label and icon.
    sportsTab = tabControl.getTabAt(sportsTabIndex);
    sportsTab.setText(R.string.sports);
    sportsTab.setIcon(R.drawable.tab_menu_hisports);
  }


  @Override
  protected void onServiceBound(Service service) {
    super.onServiceBound(service);
    // Opens the sports tab once the sport service is bound.
    tabControl.setSelectedTab(sportsTabIndex);
    sportsTab = tabControl.getTabAt(sportsTabIndex);
  }


  @Override
  protected void onDestroy() {
    release();
    super.onDestroy();
  }

  private void switchFragment(int index) {
    if (tabs == null) return;
    // Indices outside the tab list are ignored.
    if (index < 0 || index >= tabs.size()) return;
    FragmentManager fm = this.getSupportFragmentManager();
    FragmentTransaction tran = fm.beginTransaction();

    // Hides every fragment already in the manager before showing the chosen one, so only one tab
    // is visible.
    for (FragmentSlot s : tabs) {
      if (s.attached) tran.hide(s.fragment);
    }
    FragmentSlot slot;
    slot = tabs.get(index);
    if (!slot.attached) {
      slot.attached = true;
      // The first selection adds the fragment under its tag, which is the tag findFragment looks
      // up after a restore.
      tran.add(R.id.fragment, slot.fragment, slot.tag);
      // commitAllowingStateLoss lets the switch proceed even after state has been saved, though
      // that change is then not in the saved state.
      tran.commitAllowingStateLoss();
    } else {
      tran.show(slot.fragment);
      tran.commitAllowingStateLoss();
    }
    slot.onSelected();
  }

  /**
   * Handles the back key and returns true to consume the press. During a sync it only shows a
   * toast. Otherwise the first press shows the exit prompt, and a second press within two seconds
   * calls exitApp and returns false.
   */
  @Override
  protected boolean shouldLockOrientation() {
    if (!this.isSyncing()) {
      if (!this.exitPending) {
        showExitPrompt();
        return true;
      }
      exitApp();
    } else {
      showSyncPrompt();
      return true;
    }
    return false;
  }

  private void release() {
    EventBus.getDefault().unregister(this);
    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.get(i).fragment != null) {
        tabs.get(i).fragment.releaseEventBus();
      }
    }
  }

  private void exitApp() {
    release();
    finish();
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) return shouldLockOrientation();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Handles back on key down at dispatch, using the same rule as onKeyDown.
    if ((event.getAction() == KeyEvent.ACTION_DOWN)
            && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
      return shouldLockOrientation();
    }
    return super.dispatchKeyEvent(event);
  }

  private void initDataCenter() {
    LocationService2 locationService = LocationService2.getInstance(this);
    locationService.startAmapLocation();
    locationService.start();
  }

  private void showSyncPrompt() {
    ToastUtil.showToast(R.string.sync_process_prompt);
  }

  private void showExitPrompt() {
    ToastUtil.showToast(R.string.exit_prompt);
    exitPending = true;
    // Clears exitPending after 2000 ms through message 4, closing the double-press window.
    uiHandler.sendEmptyMessageDelayed(4, 2000L);
  }

  /**
   * True only when the sport service is bound and its device manager reports running; any
   * exception counts as not syncing.
   */
  private boolean isSyncing() {
    if (getSportService() != null) {
      try {
        boolean running = SportService.getInstance().getDeviceManager().isRunning();
        if (running) {
          return true;
        }
      } catch (Exception e) {
        return false;
      }
    }
    return false;
  }

  private void checkVersion() {
    // Runs the update check 2 seconds after launch, on the main thread.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        new VersionUpdater(MainActivity.this).checkUpdate();
      }
    }, 2000);
  }

  /**
   * ASYNC mode delivers off the main thread, so the node is handed to uiHandler instead of
   * touching views here.
   */
  @Subscriber(tag = "badge", mode = ThreadMode.ASYNC)
  public void onBadge(BadgeNode node) {
    uiHandler.obtainMessage(1, node).sendToTarget();
  }

  /**
   * The profile tab badge is always recomputed from the "profile" node, whatever node arrived. The
   * arrived node is forwarded only to fragments already added.
   */
  public void refreshBadges(BadgeNode node) {
    BadgeNode badgeNode = MessageCenter.getInstance().getNode("profile");
    updateTabBadge(4, badgeNode);

    for (int i = 0; i < tabs.size(); i++) {
      if (tabs.get(i).fragment != null && tabs.get(i).attached) {
        tabs.get(i).fragment.onMessageEvent(node);
      }
    }
  }

  private void updateTabBadge(int index, BadgeNode node) {
    // Counts above 99 show "99+", so 150 becomes "99+" and 42 stays "42". A count of zero or less
    // clears the text without changing visibility. A positive count shows the badge only while the
    // node is not all read.
    int count = node.getTotalCount();
    String countStr = "" + count;
    TabItem tabItem = tabControl.getTabAt(index);
    if (count > 99) {
      countStr = "99+";
    }
    if (count > 0) {
      tabItem.setBadgeText(countStr);
      tabItem.setBadgeVisible(!node.isAllRead());
    } else {
      tabItem.setBadgeText("");
    }
  }

  private void startStartupTask() {
    SettingsPresenter task = new SettingsPresenter(this);
    task.requestSettings();
  }

  private void restoreUnreadCounts() {
    // 我的消息
    int nodeCount = (int) TalkNotificationDao.countUnreadTalkNotifications("messages/dynamic/my_dynamic", AuthSession.getUsername());
    if (nodeCount > 0) {
      BadgeNode node = MessageCenter.getInstance().getNode("messages/dynamic/my_dynamic");
      node.setCount(nodeCount);
    }
    // 动态跟贴
    nodeCount = (int) TalkNotificationDao.countUnreadTalkNotifications("messages/dynamic", AuthSession.getUsername());
    if (nodeCount > 0) {
      BadgeNode node = MessageCenter.getInstance().getNode("messages/dynamic");
      node.setCount(nodeCount);
    }
    // 活动
    nodeCount = (int) ActivityNotificationDao.countUnread("messages/activity", AuthSession.getUsername());
    if (nodeCount > 0) {
      BadgeNode node = MessageCenter.getInstance().getNode("messages/activity");
      node.setCount(nodeCount);
    }
    // 运动周报
    nodeCount = (int) MessageDao.countUnread("profile/weekly", AuthSession.getUsername());
    if (nodeCount > 0) {
      BadgeNode node = MessageCenter.getInstance().getNode("profile/weekly");
      node.setCount(nodeCount);
    }
  }

  private void checkGuide() {
    // If the guide was already shown, rewards appear after 2 seconds. Otherwise the guide view is
    // shown, and rewards wait until the guide finishes, which also records it as shown.
    if (GuideHelper.isAppUserGuideShown(this)) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          loadRewards();
        }
      }, 2000);
    } else {
      this.guideView.setVisibility(View.VISIBLE);
      guideOverlay = new UserGuideHelper(this, this.guideView, new UserGuideHelper.OnFinishListener() {
        @Override
        public void onFinish() {
          GuideHelper.setAppUserGuideShown(MainActivity.this);
          loadRewards();
        }
      });
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
        }
      }, 2000);

    }
  }

  private void loadRewards() {
    // Casts the application context to SportApplication to read its pending rewards.
    SportApplication application = (SportApplication) getApplicationContext();
    showRewardDialog(application.getRewards());
  }

  private void showRewardDialog(List<Reward> rewards) {
    if (rewards == null) {
      return;
    }
    // A null list returns without showing anything; a single reward opens a GiftPopup.
    if (rewards.size() == 1) {
      new GiftPopup(this, rewards.get(0)).show();
    } else if (rewards.size() > 1) {
    }
  }

  private void handleDeepLink(Uri deepLink) {
    // Opens the mall main screen only for a scheme beginning with "iptapp", a host beginning with
    // "mall" and a path beginning with "/home".
    if (deepLink.getScheme().startsWith("iptapp")) {
      String path = deepLink.getPath();
      if ((path.startsWith("/home")) && (deepLink.getHost().startsWith("mall"))) {
        startActivity(new Intent(this, MallMainActivity.class));
      }
    }
  }

  /**
   * 查询绑定设备的信息
   */
  private void bindDevice() {
    MyDeviceCallback callback = new MyDeviceCallback() {
      @Override
      public void onDevicesLoaded(List<MyDeviceEntity> devices) {
        // After devices load, posts an "internet_bind_device" event so subscribers can react; the
        // device list itself is not passed on.
        EventBus.getDefault().post(new Object(), "internet_bind_device");
      }

      @Override
      public void onDeviceResult(int ret) {

      }
    };
    BindDevicePresenter presenter = new BindDevicePresenter(this, callback);
    presenter.loadDevices();
  }

  private void checkProfileSetup() {
    // Skipped when offline. A logged-in user with no last-login time is sent to the simple profile
    // editor.
    if (!DensityUtils.isNetworkAvailable(this)) {
      return;
    }
    UserEntity userEntity = AuthSession.getUser();
    if (userEntity != null && userEntity.getUser_LastLoginTime() == null) {
      startActivity(new Intent(this, EditSimpleUserActivity.class));
    }
  }

  @Subscriber(tag = "switch_pager")
  public void switchTab(MyDeviceEntity device) {
    // Any "switch_pager" event jumps to the sports tab; the device argument is not used.
    sportsTabIndex = 2;
    tabControl.setSelectedTab(sportsTabIndex);
  }

  @Subscriber(tag = "logout")
  public void logout(Object eventBus) {
    // Logs out with no callback, then replaces this screen with the login screen.
    LoginPresenter presenter = new LoginPresenter(this, null);
    presenter.logout();

    Intent intent = new Intent(this, LoginActivity.class);
    startActivity(intent);
    finish();
  }


  /**
   * Pairs a tab fragment with its FragmentManager tag. attached is true once the fragment has been
   * added or was recovered from saved state.
   */
  static class FragmentSlot {
    BaseFragment fragment;
    String tag;
    boolean attached;

    public FragmentSlot(BaseFragment fragment, String tag, boolean attached) {
      this.fragment = fragment;
      this.tag = tag;
      this.attached = attached;
    }

    public void onSelected() {

    }
  }
}
