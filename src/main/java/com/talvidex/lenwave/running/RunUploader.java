/*
 * Uploads stored run records for the signed-in user. The constructor prepares the DAO by migrating
 * older records and resetting upload flags. startUpload runs an UploadTask that, until cancelled,
 * fetches un-uploaded records each minute and passes them one by one, 5 s apart, to uploadRun.
 * uploadRun sends the record's data file with a RunningUploadPresenter and marks the record
 * uploaded in the success callback.
 */
package com.talvidex.lenwave.running;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.db.dao.RunningInningFileDao;
import com.talvidex.lenwave.entities.RunningInningFileEntity;
import com.talvidex.lenwave.presenter.RunningUploadPresenter;
import com.talvidex.lenwave.utils.Validator;
import com.talvidex.lenwave.views.callback.RefreshCallback;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

public class RunUploader extends ContextWrapper {

    private RunningInningFileDao database;
    private UploadTask uploadTask;

    public RunUploader(Context base) {
        super(base);

        uploadTask = new UploadTask();

        database = new RunningInningFileDao(base);
        database.migrateLegacyInnings();
        database.resetUploadFlags();
    }

    private List<RunningInningFileEntity> loadPendingRuns() {
        // Returns null when nobody is signed in; the task loop treats that as nothing to do.
        if (!AuthSession.isLoggedIn()) {
            return null;
        }

        List<RunningInningFileEntity> entities = null;

        entities = database.getUnuploadedInnings(AuthSession.getUsername());

        return entities;
    }

    public void upload(RunningInningFileEntity inning) {
        uploadRun(inning);
    }

    public void uploadRun(final RunningInningFileEntity inning) {
        if (inning == null) {
            return;
        }

        // The data file is looked up by sno, so a record without one is skipped.
        if (Validator.isEmpty(inning.sno)) {
            return;
        }

        RunningUploadPresenter presenter;
        presenter = new RunningUploadPresenter(getBaseContext(), new RefreshCallback() {
            @Override
            public void onUploaded() {
                // isUploaded = 1 is saved only on success; on error nothing changes, so the record
                // stays as it was for a later pass.
                inning.isUploaded = 1;
                database.saveInning(inning);
            }

            @Override
            public void onError(String info) {

            }
        });

        File uploadFile = RunningInningFileHelper.getSportsDataFile(inning.sno);
        // Nothing is sent when no file exists for the record.
        if (uploadFile != null) {
            presenter.uploadFile(uploadFile);
        }
    }

    public void stopUpload() {
        if (uploadTask != null) {
            // cancel(true) also interrupts the worker thread, so a pending sleep ends early and
            // the loop exits at its next isCancelled check.
            uploadTask.cancel(true);
        }
    }

    @SuppressWarnings("unchecked")
    public void startUpload() {
        uploadTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    class UploadTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object[] objects) {
            while (!isCancelled()) {
                try {
                    List<RunningInningFileEntity> semaphores = loadPendingRuns();
                    if (semaphores != null) {
                        for (int i = 0; i < semaphores.size(); i++) {
                            uploadRun(semaphores.get(i));
                            Thread.sleep(5000);
                        }
                    }

                } catch (OutOfMemoryError e) {
                    // On OutOfMemoryError the pass is abandoned, a collection is requested, and
                    // the loop waits a minute before trying again.
                    System.gc();
                    System.runFinalization();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }
}
