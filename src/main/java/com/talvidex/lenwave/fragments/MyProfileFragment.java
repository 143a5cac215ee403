/*
 * Runs the signed-in user's profile screen. initViews builds a static menu whose taps open app
 * screens, web pages, the weekly report and share flows, and registers with EventBus and a follow
 * broadcast receiver, both released in onDestroy. Avatar changes chain activity results: the
 * chooser launches camera or album, onActivityResult compresses the image and starts a crop, and
 * the crop result uploads through headerPresenter. cropWithUri is the state shared by that chain,
 * and it picks which crop screen runs and how its result is read. Badge events and the stored
 * weekly notification set the weekly dot and the title-bar message badge.
 */
package com.talvidex.lenwave.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.activities.AboutActivity;
import com.talvidex.lenwave.activities.BigHistoryActivity;
import com.talvidex.lenwave.activities.CropActivity;
import com.talvidex.lenwave.activities.DeviceBindActivity;
import com.talvidex.lenwave.activities.EditUserActivity;
import com.talvidex.lenwave.activities.FeedBackActivity;
import com.talvidex.lenwave.activities.IntegrationTaskActivity;
import com.talvidex.lenwave.activities.MyMessageActivity;
import com.talvidex.lenwave.activities.TitleWebActivity;
import com.talvidex.lenwave.activities.WalletActivity;
import com.talvidex.lenwave.activities.WebNavigator;
import com.talvidex.lenwave.activities.WebViewBrowser;
import com.talvidex.lenwave.core.ShareHelper;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.MessageDao;
import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.core.util.DeviceUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.ActivityInfoEntity;
import com.talvidex.lenwave.entities.MyDeviceEntity;
import com.talvidex.lenwave.entities.UserEntity;
import com.talvidex.lenwave.message.BadgeNode;
import com.talvidex.lenwave.message.MessageCenter;
import com.talvidex.lenwave.message.models.WeeklyNotification;
import com.talvidex.lenwave.pedometer.PedometerService;
import com.talvidex.lenwave.presenter.MinePresenter;
import com.talvidex.lenwave.presenter.SharePresenter;
import com.talvidex.lenwave.presenter.UserDetailPresenter;
import com.talvidex.lenwave.presenter.WeeklyReportPresenter;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.shopping.activity.AddressManagerActivity;
import com.talvidex.lenwave.utils.FileFromUri;
import com.talvidex.lenwave.views.FrozenToast;
import com.talvidex.lenwave.views.ItemInfo;
import com.talvidex.lenwave.views.ToastUtil;
import com.talvidex.lenwave.views.callback.ListActionCallback;
import com.talvidex.lenwave.views.callback.RunningInningErrorCallback;
import com.talvidex.lenwave.views.callback.UserActivityCallback;
import com.talvidex.lenwave.views.callback.WeeklyNotificationCallback;
import com.talvidex.lenwave.views.listviews.StaticLinearListView;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * MinePresenter is given this fragment as its ListActionCallback, so header actions come back
 * through openMessages, onEditUser and onChangePersonalizedPhoto.
 */
public class MyProfileFragment extends BaseFragment implements ListActionCallback {
    public static final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * Chooses the crop path. When true, cropImage runs and a bitmap comes back in the result
     * extras. When false, startCrop opens CropActivity and a file path comes back. Both use
     * request code 2361.
     */
    private boolean cropWithUri;
    private StaticLinearListView menuListView;
    private List<Map<String, Object>> menuItems = new ArrayList<>();
    /**
     * Created in initViews. refreshData, onActivityResult and onDestroy dereference it without a
     * null check, so they rely on initViews having run.
     */
    private MinePresenter headerPresenter;
    /**
     * Non-null only between registerNotificationReceiver and unregisterNotificationReceiver, which
     * nulls it so a second unregister does nothing.
     */
    private NotificationReceiver notificationReceiver;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Built on the first weekly tap and reused by later taps.
     */
    private WebViewBrowser shareDialog;

    @Override
    protected void initViews(View rootView) {
        // The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipyrefreshlayout);
        // The presenter binds itself to the header views inside rootView.
        headerPresenter = new MinePresenter(getActivity(), rootView, this);

        menuListView = (StaticLinearListView) rootView.findViewById(R.id.static_list_view);
        // Encoded once when the views are built and captured by the click listener below, which
        // appends it as the sn parameter of the agency pages.
        String authToken = URLEncoder.encode(AuthSession.getAuthToken());
        // Items appear in the order they are added, and the section divider after the address
        // entry splits the list into two groups.
        menuListView.addItem(new ItemInfo(R.string.wallet, R.mipmap.ico_wallet, "wallet", 1));
        menuListView.addItem(new ItemInfo(R.string.integration, R.mipmap.icon_point_task, "point_task", 2));
        menuListView.addItem(new ItemInfo(R.string.device_manager, R.mipmap.icon_device_manage, "device_manager", 2));
        menuListView.addItem(new ItemInfo(R.string.user_history, R.drawable.ic_user_history_record_icon, "user_history", 2));
        menuListView.addItem(new ItemInfo(R.string.mall_addressList, R.mipmap.ico_my_address, "my_address", 4));
        menuListView.addSectionDivider();
        menuListView.addItem(new ItemInfo(R.string.feedback, R.mipmap.icon_shake, "feedback", 2));
        menuListView.addItem(new ItemInfo(R.string.novice_help, R.mipmap.icon_novice_help, "novice_help", 2));
        menuListView.addItem(new ItemInfo(R.string.weekly, R.mipmap.icon_weekly, "weekly", 2));
        menuListView.addItem(new ItemInfo(R.string.mall_customer_service, R.mipmap.ico_customer_service, "customer_service", 2));
        menuListView.addItem(new ItemInfo(R.string.share_app, R.mipmap.ico_my_share, "share_app", 2));
        menuListView.addItem(new ItemInfo(R.string.about_us, R.mipmap.ico_my_about_us, "about_us", 2));
        menuListView.addItem(new ItemInfo(R.string.to_score, R.mipmap.icon_my_score, "to_score", 4));
        menuListView.setOnItemClickListener(new StaticLinearListView.ItemClickListener() {
            @Override
            public void onItemClick(View sender, ItemInfo item) {
                // Entries are told apart by their title string resource, not by the key string
                // given to ItemInfo.
                switch (item.getTitleRes()) {
                    case R.string.device_manager:
                        startActivity(new Intent(getActivity(), DeviceBindActivity.class));
                        break;
                    case R.string.about_us:
                        Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                        startActivity(aboutIntent);
                        break;
                    case R.string.feedback:
                        Intent feedIntent = new Intent(getActivity(), FeedBackActivity.class);
                        startActivity(feedIntent);
                        break;
                    case R.string.my_bonus:
                        new WebNavigator.WebLauncher(getContext()).open("https://store.sportsco.example/Agency/Bonus?sn=" + authToken);
                        break;
                    case R.string.my_members:
                        new WebNavigator.WebLauncher(getContext()).open("https://store.sportsco.example/Agency/Members?type=members&sn=" + authToken);
                        break;
                    case R.string.my_achievement:
                        new WebNavigator.WebLauncher(getContext()).open("https://store.sportsco.example/Agency/Achievement?sn=" + authToken);
                        break;
                    case R.string.my_agency:
                        new WebNavigator.WebLauncher(getContext()).open("https://store.sportsco.example/Agency/Members?type=Distributor&sn=" + authToken);
                        break;
                    case R.string.share_app:
                        fetchActivityAndShare();
                        break;
                    case R.string.novice_help:
                        Intent intentWeb = new Intent(getContext(), TitleWebActivity.class);
                        // The help page is chosen by the type name of the user's most recent
                        // device, so a badminton owner gets type=badminton.
                        intentWeb.putExtra("url", "http://files.sportsco.example/help/index.html?type=" + getDeviceTypeName());
                        getContext().startActivity(intentWeb);
                        break;
                    case R.string.to_score:
                        openAppMarket();
                        break;
                    case R.string.mall_customer_service:
                        new WebNavigator.WebLauncher(getContext()).open("http://files.sportsco.example/customer-service/help.html");
                        break;
                    case R.string.mall_addressList:
                        Intent intentAddress = new Intent(getContext(), AddressManagerActivity.class);
                        // Passes this fragment's simple class name as the "from" extra.
                        intentAddress.putExtra("from", TAG);
                        startActivity(intentAddress);
                        break;
                    case R.string.weekly:
                        // The dot is hidden and the category marked read before shareWeekly opens
                        // the report.
                        hideWeeklyBadge(item.getView());
                        shareWeekly();
                        break;
                    case R.string.wallet:
                        Intent intentWallet = new Intent(getContext(), WalletActivity.class);
                        startActivity(intentWallet);
                        break;
                    case R.string.integration:
                        Intent intentIntegration = new Intent(getContext(), IntegrationTaskActivity.class);
                        startActivity(intentIntegration);
                        break;
                    case R.string.user_history:
                        // The history screen gets the pedometer label as its "tag" extra.
                        startActivity(new Intent(getContext(), BigHistoryActivity.class).putExtra("tag", getContext().getString(R.string.pedometer)));
                        break;
                }
            }
        });
        getTitleBar().setup();
        // Listens for follow and unfollow broadcasts until onDestroy.
        registerNotificationReceiver();
        getTitleBar().setRightIcon(R.mipmap.ico_message);
        getTitleBar().setTitle(R.string.my);
        rootView.findViewById(R.id.bt_login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pedometer service is stopped only on devices reporting a step counter, and
                // this happens once the logout is confirmed.
                confirmLogout();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top only stops the spinner. Data is reloaded through
                // refreshData, not here.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshLayout.setRefreshing(false);
                }

            }
        });
        // Runs after the menu is filled because it looks up the weekly item to set its dot.
        loadWeeklyNotification();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myprofile;
    }

    @Override
    protected void refreshData() {
        // Reloads the header user and re-renders the menu rows. NotificationReceiver calls this
        // too.
        headerPresenter.refreshUser();
        menuListView.refreshItems();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The edit action goes through onEditUser, and its request code 100 reloads header images on
        // return.
        if (item.getItemId() == R.id.action_edit) {
            onEditUser();
            return true;
        }
        return false;
    }

    @Override
    public void openMessages() {
        startActivity(new Intent(getContext(), MyMessageActivity.class));
    }

    @Override
    public void onEditUser() {
        Intent intent = new Intent(getActivity(), EditUserActivity.class);
        // Request code 100 is matched in onActivityResult, where it reloads the header images.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onChangePersonalizedPhoto() {
        // Cleared before the chooser opens, so the camera or album result goes to CropActivity via
        // startCrop.
        cropWithUri = false;
        showAvatarDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is dropped for every request code, so a cancelled camera or
        // album starts no crop.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == 100) {
            headerPresenter.loadImages();
        } else if (requestCode == 5923) {
            // The returned "signature" extra is handed to the presenter to save.
            headerPresenter.saveSignature(data.getStringExtra("signature"));
        } else if (requestCode == 2344) {
            // The camera returns no data. The photo is read from the same fixed file that
            // takePhoto gave as EXTRA_OUTPUT.
            File imageFile = new File(StoragePaths.getAppDir(), "/avatar/" + "my.png");
            // The compressed and rotated copy, not the raw capture, is what gets cropped.
            File compressedImageFile = ImageUtils.compressAndRotate(getContext(), imageFile);
            if (cropWithUri) {
                cropImage(Uri.fromFile(compressedImageFile));
            } else {
                startCrop(compressedImageFile);
            }
        } else if (requestCode == 2337) {
            // The album returns a content URI, which is resolved to a file. If it can't be
            // resolved (null), the flow stops with no crop and no message.
            File imageFile = FileFromUri.getFileFromUri(getContext(), data.getData());
            if (imageFile == null) return;
            File compressedImageFile = ImageUtils.compressAndRotate(getContext(), imageFile);
            if (cropWithUri) {
                cropImage(Uri.fromFile(compressedImageFile));
            } else {
                startCrop(compressedImageFile);
            }
        } else if (requestCode == 2361 && data != null) {
            if (cropWithUri) {
                if (data != null) {
                    handleCropResult(data);
                }
            } else {
                // CropActivity returns the cropped file's path in "imagePath", and that file is
                // uploaded as the personalized photo.
                String imagePath = data.getStringExtra("imagePath");
                File imageFile = new File(imagePath);
                headerPresenter.uploadPersonalizedPhoto(imageFile);
            }
        }
    }

    /**
     * Shares an invite page with the day count in the title, so 12 days gives the title format
     * filled with 12. The invite link uses the user's SK, or nothing when no user is signed in.
     */
    private void shareActivityDays(int healthDays) {
        Resources res = getResources();
        // AuthSession.getUser is called twice, so the null check and the read rely on the session
        // not changing between them.
        String skStr = AuthSession.getUser() != null ? AuthSession.getUser().getUser_SK() : "";
        ShareHelper.shareWebWithImage(getActivity(), String.format(getString(R.string.format_share_title_default), healthDays), getString(R.string.share_content_default), "http://portal.sportsco.example/app/popularize?sk=" + skStr, "http://files.sportsco.example/applogo.png", new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                try {
                    // Only the reward count is acted on. A count of 0 or less shows no toast, and
                    // the success and failure callbacks are empty.
                    RunningInningErrorCallback callback = new RunningInningErrorCallback() {
                        @Override
                        public void onSuccess(String data) {

                        }

                        @Override
                        public void onFailure(String msg) {

                        }

                        @Override
                        public void onRewards(int count) {
                            if(count > 0){
                                FrozenToast.makeText(getActivity(), String.format(getActivity().getString(R.string.rewards), count)).show();
                            }
                        }
                    };
                    // Reports the share to SharePresenter under "share_dynamic" with three empty
                    // arguments. Then comes the completion toast and the milestone event.
                    new SharePresenter(getActivity(), callback).shareNow("share_dynamic", "", "", "");
                    ToastUtil.showToast(R.string.ssdk_oks_share_completed);
                    notifyMileStoneUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Shows the localized message, or toString when the throwable has none, so the
                // toast always has text.
                ToastUtil.showToast(throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage() : throwable.toString());

            }

            @Override
            public void onCancel(Platform platform, int i) {
                // Each of the three outcomes (complete, error, cancel) ends in a toast.
                ToastUtil.showToast(getString(R.string.ssdk_oks_share_canceled));
            }
        });
    }

    /**
     * CropActivity gets the path as a string and answers under 2361 with an "imagePath" extra.
     */
    private void startCrop(File imageFile) {
        Intent cropReq = new Intent(getContext(), CropActivity.class);
        cropReq.putExtra("imagePath", imageFile.toString());
        startActivityForResult(cropReq, 2361);
    }

    /**
     * Reads the bitmap that the system crop returns under the "data" key because return-data is
     * set. A missing bundle or bitmap means no upload.
     */
    private void handleCropResult(Intent data) {
        if (data == null) {
            return;
        }

        final Bundle extras = data.getExtras();
        if (extras != null) {
            final Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                headerPresenter.uploadAvatar(photo);
            }
        }
    }

    public void notifyMileStoneUpdate() {
        // Posts an empty Object tagged "updateMileStone". Subscribers match on the tag, not the
        // payload.
        EventBus.getDefault().post(new Object(), "updateMileStone");
    }

    /**
     * Asks the system crop activity for a 1:1 square scaled to 300 by 300 pixels, returned as a
     * bitmap in the extras rather than written to a file.
     */
    public void cropImage(Uri source) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2361);
    }

    private void showAvatarDialog() {
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.take_picture));
        items.add(getString(R.string.album));
        com.afollestad.materialdialogs.AlertDialogWrapper.Builder builder = new com.afollestad.materialdialogs.AlertDialogWrapper.Builder(getContext());
        // Tints the title, content and both action buttons with the theme color once the dialog is
        // shown. The cast assumes the wrapper shows a MaterialDialog.
        builder.setOnShowListener(shown -> {
            MaterialDialog md = (MaterialDialog) shown;
            md.getTitleView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getContentView().setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.POSITIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
            md.getActionButton(DialogAction.NEGATIVE).setTextColor(md.getContext().getResources().getColor(R.color.themeColor));
        });
        // -1 leaves no choice preselected. Index 0 is the camera, and any other index opens the
        // album.
        builder.setSingleChoiceItems(items.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takePhoto();
                } else {
                    pickFromAlbum();
                }

            }
        });
        builder.show();
    }

    /**
     * Writes the capture to the avatar folder's my.png, replacing the previous capture. If the
     * folder is missing and can't be created, the camera is never launched and no result arrives.
     */
    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(StoragePaths.getAppDir(), "/avatar");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File photo = new File(dir, "my.png");
        String filePath = Uri.fromFile(photo).toString();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(cameraIntent, 2344);
    }

    private void pickFromAlbum() {
        // Picks from the shared external image collection, and the result comes back under 2337.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 2337);
    }

    /**
     * Only the positive button has a callback, so cancel just closes the dialog.
     */
    private void confirmLogout() {
        MaterialDialog progressDialog = new MaterialDialog.Builder(getActivity())
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (DeviceUtils.hasStepCounter(MyProfileFragment.this.getContext())) {
                            stopPedometerService();
                        }
                        // Logout is signalled as an event tagged "logout". This fragment doesn't
                        // end the session itself.
                        EventBus.getDefault().post(new Object(), "logout");
                        dialog.dismiss();
                    }
                }).build();
        progressDialog.setContent(getString(R.string.login_out_confirm));
        progressDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
        progressDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
        progressDialog.show();
    }

    /**
     * The node's badge is reset only when the dot view is found, but the category is marked read
     * in the message store either way.
     */
    private void hideWeeklyBadge(View weeklyView) {
        ImageView view = (ImageView) weeklyView.findViewById(R.id.im_image_bag);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
            MessageCenter.getInstance().getNode("profile/weekly").resetBadge();
        }
        MessageDao.markAsRead("profile/weekly", AuthSession.getUsername());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases, in order, the EventBus registration, the receiver and the header presenter,
        // all of which initViews set up.
        EventBus.getDefault().unregister(this);
        unregisterNotificationReceiver();
        headerPresenter.unregister();
    }

    private void registerNotificationReceiver() {
        notificationReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talvidex.lenwave.action.ATTENTION");
        filter.addAction("com.talvidex.lenwave.action.CANCEL_ATTENTION");
        getContext().registerReceiver(notificationReceiver, filter);
    }

    private void unregisterNotificationReceiver() {
        if (notificationReceiver == null) return;
        getContext().unregisterReceiver(notificationReceiver);
        notificationReceiver = null;
    }

    /**
     * Routes a badge update by path. The weekly path sets the menu dot, the my_dynamic path goes
     * to the header presenter, and any path starting with "messages" sets the title-bar badge.
     */
    @Override
    public void onMessageEvent(BadgeNode node) {
        if (node.getPath() == "profile/weekly") {
            ItemInfo item = menuListView.findItemByTitle(R.string.weekly);
            if (item != null) {
                ImageView view = (ImageView) item.getView().findViewById(R.id.im_image_bag);
                // INVISIBLE rather than GONE keeps the row layout stable when the count drops to
                // zero.
                view.setVisibility(node.getTotalCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if (node.getPath() == "messages/dynamic/my_dynamic"){
            if(headerPresenter != null){
                headerPresenter.onMessageEvent(node);
            }
        }
        // Returns here only after the weekly and header handling, so a missing title bar skips
        // just the message badge.
        if(getTitleBar() == null) return;
        // Unread messages toggle the message badge in the title bar
        if (node.getPath().startsWith("messages")) {
            if (node.getTotalCount() > 0) {
                getTitleBar().showBadge();
            } else {
                getTitleBar().hideBadge();
            }
        }
    }

    /**
     * Shows the cached follow count again after a follow or unfollow broadcast, without a server
     * reload. PersonalFriendPresenter, which sends them, has already changed the count (the fan
     * count is not the user's to change).
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UserEntity user = AuthSession.getUser();
            // Broadcasts that arrive with nobody signed in are ignored. Both actions lead to the
            // same refreshData.
            if (user == null) return;
            if ("com.talvidex.lenwave.action.ATTENTION".equals(intent.getAction())) {
                refreshData();
            } else if ("com.talvidex.lenwave.action.CANCEL_ATTENTION".equals(intent.getAction())) {
                refreshData();
            }
        }
    }

    private void openAppMarket() {
        try {
            // If no app handles the market scheme, startActivity throws, and the catch shows the
            // "no app store" toast instead.
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(R.string.notappstore);
        }
    }

    private String getDeviceTypeName() {
        // Uses the signed-in user's latest device. No device, or a type outside 1 to 5, keeps the
        // default, so type 4 gives "tennis" and type 7 gives "rope-skipping".
        MyDeviceEntity device = MyDeviceDao.getLatestDevice(AuthSession.getUsername());
        String typeName = "rope-skipping";
        if (device != null) {
            switch (device.getDevice_Type()) {
                case 2:
                    typeName = "rope-skipping";
                    break;
                case 1:
                    typeName = "badminton";
                    break;
                case 3:
                    typeName = "pingpong";
                    break;
                case 4:
                    typeName = "tennis";
                    break;
                case 5:
                    typeName = "speed-ball";
                    break;
            }
        }
        return typeName;
    }

    private void stopPedometerService(){
        Intent serviceIntent = new Intent(getActivity(), PedometerService.class);
        // Stops PedometerService by intent. confirmLogout calls this only on devices with a step
        // counter.
        getActivity().stopService(serviceIntent);
    }
    private void shareWeekly() {
        // Saves the weekly icon as a PNG named by the current milliseconds under temp/share, so
        // the share sheet gets an image file. The bitmap is recycled after saving because only the
        // file is used afterwards.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_sports_weekly);
        File tempDir = new File(StoragePaths.getAppDir(), "temp/share");
        File file = ImageUtils.saveTempPng(System.currentTimeMillis() + ".png", tempDir.toString(), bitmap);
        if (bitmap != null) bitmap.recycle(); // Release memory for bitmap.
        // The timestamp parameter makes each new URL distinct.
        final String shareUrl = ServerUrls.getAppUrl() + "sport/weekly?uid=" + AuthSession.getUsername() + "&timestamp=" + new Date().getTime();
        if (shareDialog == null) {
            shareDialog = new WebViewBrowser.Builder(getActivity())
                    .setCenterAutoTitle(true)
                    .setUrl(shareUrl)
                    .setRightRes(R.mipmap.ab_share)
                    .setListener(new WebViewBrowser.ClickListener() {
                        @Override
                        public void onSecondary() {
                            // The right-hand share icon shares the weekly title, text, report URL
                            // and the saved PNG path.
                            ShareHelper.share(getActivity(), getString(R.string.weekly), getString(R.string.weekly_share_content), shareUrl, file.getAbsolutePath());
                        }

                        @Override
                        public void onPrimary() {
                        }
                    })
                    .build();
        }
        shareDialog.launch();
    }

    private void loadWeeklyNotification() {
        // A fetch is needed only when no report is stored for this user or the stored one is more
        // than a week past its end time.
        WeeklyNotification notification = MessageDao.findLatestNotification("profile/weekly", AuthSession.getUsername());
        if (notification == null || !isWeeklyValid(notification)) {
            new WeeklyReportPresenter(getActivity(), new WeeklyNotificationCallback() {
                @Override
                public void onNotificationLoaded(WeeklyNotification newNotification) {
                    // A fetched report is saved only if it is the first one or its end time
                    // differs from the stored one, so the same expired report is never stored
                    // twice. After saving, the weekly node's counts are cleared.
                    if (notification == null || !newNotification.getEndTime().equals(notification.endTime)) {
                        newNotification.setUserName(AuthSession.getUsername());
                        newNotification.setCategory("profile/weekly");
                        newNotification.setNotiTime(new Date());
                        MessageDao.saveNotification(newNotification);
                        MessageCenter.getInstance().getNode("profile/weekly").clear();
                        MessageCenter.getInstance().getNode("profile/weekly").clearAll();
                    }
                }

                @Override
                public void onError(String msg) {
                    // Do nothing.
                }
            }).loadWeeklyReport();
        }
        // Reads the node count at the moment this runs, not after the fetch above finishes, and
        // shows or hides the weekly dot to match.
        int unread = MessageCenter.getInstance().getNode("profile/weekly").getTotalCount();
        ItemInfo item = menuListView.findItemByTitle(R.string.weekly);
        if (item != null) {
            ImageView view = (ImageView) item.getView().findViewById(R.id.im_image_bag);
            view.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // A weekly report stays current for one week after its end time.
    private boolean isWeeklyValid(WeeklyNotification notification) {
        // Seven days is 7 × 24 × 3600 × 1000 = 604,800,000 ms, which fits in an int. A report that
        // ended three days ago passes, and one that ended eight days ago fails and triggers a
        // fetch.
        return DateUtils.parseSlashDate(notification.getEndTime()).getTime() + 7 * 24 * 3600 * 1000
                >= new Date().getTime();
    }

    /**
     * Loads the current user's detail and shares only once activity info arrives. A null result
     * shares nothing, and the user callback is ignored.
     */
    public void fetchActivityAndShare() {
        UserDetailPresenter detailPresenter = new UserDetailPresenter(getContext(), new UserActivityCallback() {
            @Override
            public void onUserLoaded(UserEntity user) {
            }

            @Override
            public void onActivityLoaded(ActivityInfoEntity activityInfo) {
                if (activityInfo != null) {
                    shareActivityDays(activityInfo.Activity_Days);
                }
            }
        });
        detailPresenter.loadUserDetail(AuthSession.getUser());
    }
}
