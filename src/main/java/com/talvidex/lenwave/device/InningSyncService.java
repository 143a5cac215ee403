/*
 * Uploads, in the background, the logged-in user's innings that the local database still marks as
 * not uploaded. One AsyncTask repeats a cycle: load pending innings into a synchronized queue,
 * upload them one by one five seconds apart, clear the queue and wait a minute. pendingInning
 * marks the inning being uploaded so removeInning can refuse to drop it. A successful upload is
 * written back to the database.
 */
package com.talvidex.lenwave.device;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.InningDao;
import com.talvidex.lenwave.entities.InningEntity;
import com.talvidex.lenwave.presenter.InningPresenter;
import com.talvidex.lenwave.utils.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InningSyncService extends ContextWrapper {

    private final String tag = InningSyncService.class.getSimpleName();

    private List<InningEntity> innings = Collections.synchronizedList(new ArrayList<InningEntity>());

    /**
     * One task per service; an AsyncTask can be executed only once, so startSync works a single
     * time per instance.
     */
    private final SyncTask syncTask = new SyncTask();

    private InningEntity pendingInning;

    public InningSyncService(Context context) {
        super(context);
        InningDao.hasNotUploaded();
    }

    public void startSync() {
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the task with interrupt; doInBackground leaves its loop at the next isCancelled
     * check.
     */
    public void stopSync() {
        if (syncTask != null) {
            syncTask.cancel(true);
        }
    }

    private List<InningEntity> loadInnings() {
        if (!AuthSession.isLoggedIn()) {
            return null;
        }
        return InningDao.findNotUploaded(AuthSession.getUsername());
    }

    /**
     * Keeps pendingInning set for the whole blocking upload, so removeInning refuses that inning
     * until it finishes; null or guid-less innings are not uploaded.
     */
    synchronized private void uploadPending(InningEntity inning) {
        pendingInning = inning;

        if (inning == null) {
            return;
        }

        if (Validator.isEmpty(inning.Inning_Guid)) {
            return;
        }

        uploadInning(this.pendingInning);
        pendingInning = null;
    }


    /**
     * An inning can be deleted unless it is being uploaded right now; it is also taken out of the
     * upload queue.
     */
    public boolean canDelete(InningEntity inning) {
        return removeInning(inning);
    }

    /**
     * Returns false only for the inning being uploaded; otherwise it removes the first queue entry
     * with the same guid and returns true whether or not one was found.
     */
    public boolean removeInning(InningEntity inning) {

        if (this.pendingInning != null && this.pendingInning.getInning_Guid().equals(inning.getInning_Guid())) {
            return false;
        }

        synchronized (innings) {
            for (int i = 0; i < innings.size(); i++) {
                InningEntity entity = innings.get(i);
                if (entity.getInning_Guid().equals(inning.getInning_Guid())) {
                    innings.remove(i);
                    return true;
                }
            }
        }

        return true;
    }

    class SyncTask extends AsyncTask<Object, Integer, Integer> {
        @Override
        protected Integer doInBackground(Object... params) {

            // Each cycle re-reads the database, so an inning whose upload failed is tried again
            // about a minute later.
            while (!isCancelled()) {
                try {
                    List<InningEntity> list = loadInnings();
                    if (list != null) {
                        innings.addAll(list);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    System.runFinalization();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (innings != null) {
                    int i = 0;
                    while (true) {
                        InningEntity inning;
                        synchronized (innings) {
                            if (innings.isEmpty()) {
                                break;
                            }
                            // Takes the head under the list lock but uploads outside it, so
                            // removeInning can still edit the queue meanwhile.
                            inning = innings.remove(0);
                        }
                        uploadPending(inning);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }

                }

                try {
                    // Clearing drops anything left by an interrupted pass; the next cycle reloads
                    // it.
                    innings.clear();
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }
    }


    private void uploadInning(final InningEntity inning) {
        InningPresenter presenter = new InningPresenter(this);

        try {
            presenter.uploadInning(inning);

            // Reached only if the upload call did not throw; a failure leaves the inning unmarked
            // for the next cycle.
            inning.Inning_Uploaded = 1;
            InningDao.setUploaded(inning, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the inning to the presenter's async upload without marking it uploaded here.
     */
    synchronized public void sendInning(InningEntity inning){
        if(inning == null){
            return;
        }

        InningPresenter presenter = new InningPresenter(this);

        try {
            presenter.uploadInningAsync(inning);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
