/*
 * Long-lived background service that, on creation, starts the app's Bluetooth scanner, inning sync
 * and run uploader, and handles talk-publishing events from the EventBus. onDestroy stops the
 * sync, the upload queue and the uploader, and unregisters from the EventBus. The running instance
 * and the scanner are kept in static fields so other code can reach them without binding; bound
 * clients get the instance through LocalBinder.
 */
package com.talvidex.lenwave.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.talvidex.lenwave.core.version.VersionChecker;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.InningSyncService;
import com.talvidex.lenwave.device.UploadQueue;
import com.talvidex.lenwave.entities.TalkTokenEntity;
import com.talvidex.lenwave.imageupload.TalkImageUploader;
import com.talvidex.lenwave.presenter.PublishTalkPresenter;
import com.talvidex.lenwave.receivers.ScreenReceiver;
import com.talvidex.lenwave.running.RunUploader;
import com.talvidex.lenwave.upload.TalkPost;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SportService extends Service{

    private final int processId;

    private static BluetoothScanner deviceManager;
    /**
     * Null until onCreate runs.
     */
    private static SportService instance;
    private UploadQueue sensorHub;
    private InningSyncService deviceMonitor;
    private RunUploader runningController;

    public SportService(){
        processId = android.os.Process.myPid();
    }

    public class LocalBinder extends Binder {
        public SportService getService() {
            return SportService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These fields are set only in onCreate, so this teardown relies on onCreate having
        // completed.
        runningController.stopUpload();
        deviceMonitor.stopSync();
        sensorHub.stop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        registerScreenReceiver();

        VersionChecker versionChecker = new VersionChecker(this, null);
        versionChecker.checkForUpdate();

		// This registration is what delivers "publish_talk" events to onPublishTalk; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		
        deviceManager = new BluetoothScanner(this);

        // The upload queue is a shared instance obtained rather than created here, yet onDestroy
        // still calls its stop.
        sensorHub = UploadQueue.getInstance();

        deviceMonitor = new InningSyncService(this);
        deviceMonitor.startSync();

        runningController = new RunUploader(this);
        runningController.startUpload();
    }

    private void registerScreenReceiver() {
        final IntentFilter screenBroadcast = new IntentFilter();
        screenBroadcast.addAction(Intent.ACTION_SCREEN_ON);
        screenBroadcast.addAction(Intent.ACTION_SCREEN_OFF);
        screenBroadcast.addAction(Intent.ACTION_USER_PRESENT);

        ScreenReceiver screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, screenBroadcast);
    }

    public static BluetoothScanner getDeviceManager() {
        return deviceManager;
    }

    public static SportService getInstance() {
        return instance;
    }

    /**
     * Handles a talk post in three steps. It requests an upload token at the post's priority, then
     * attaches the token and queues the post on the TalkImageUploader. Once the uploader reports
     * the post uploaded, it publishes the post through the same presenter. Exceptions thrown while
     * starting this chain are printed and the post goes no further.
     */
    @Subscriber(tag = "publish_talk")
    public synchronized void onPublishTalk(final TalkPost talkPost) {
        try {
            final PublishTalkPresenter presenter = new PublishTalkPresenter(this);
            presenter.requestUpToken(talkPost.priority, new PublishTalkPresenter.TokenCallback() {
                @Override
                public void onTokenReceived(final TalkTokenEntity tokenEntity) {
                    talkPost.tokenEntity = tokenEntity;
                    TalkImageUploader talkImageUploader = TalkImageUploader.getInstance(getApplicationContext());
                    talkImageUploader.setListener(new TalkImageUploader.UploadListener() {
                        @Override
                        public void onTalkUploaded(TalkPost talkPost) {
                            presenter.publishTalk(talkPost);
                        }
                    });
                    talkImageUploader.enqueue(talkPost);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public InningSyncService getDeviceMonitor() {
        return deviceMonitor;
    }

    /**
     * getRunningController and getRunningService return the same RunUploader; both return null
     * before onCreate.
     */
    public RunUploader getRunningController() {
        return runningController;
    }

    public RunUploader getRunningService() {
        return runningController;
    }

    /**
     * Returns the same object as getDeviceMonitor.
     */
    public InningSyncService getSession() {
        return deviceMonitor;
    }

}
