/*
 * Runs a single background thread, started when the singleton is first created, that every 5 s
 * saves each queued InningSet and then removes it from the queue. Each pass works on a snapshot of
 * the list, so tasks queued during a pass wait for the next one.
 */
package com.talvidex.lenwave.device;

import com.talvidex.lenwave.device.inning.InningSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上传数据的队列
 */
public class UploadQueue {
    private static UploadQueue instance;
    private Thread uploadThread;
    private List<UploadTask> uploadList;
    /**
     * Volatile so the worker thread sees a stop() made on another thread; once set, the thread
     * exits and is not restarted.
     */
    private volatile boolean stopped = false;

    private UploadQueue() {
        uploadList = Collections.synchronizedList(new ArrayList<UploadTask>());
        uploadThread = new UploadThread();
        uploadThread.start();
    }

    public static UploadQueue getInstance() {
        if (instance == null) {
            instance = new UploadQueue();
        }
        return instance;
    }


    class UploadThread extends Thread {
        @Override
        public void run() {
            while (!stopped) {
                if (uploadList.size() > 0) {
                    processQueue();
                }
                if (stopped) {
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processQueue() {
        UploadTask[] list = uploadList.toArray(new UploadTask[0]);
        for (int i = 0; i < list.length; i++) {
            // Each task is removed only after its save returns; a 100 ms pause separates saves,
            // and the stop flag is checked after each one.
            list[i].inning.save(list[i].force);
            uploadList.remove(list[i]);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) {
                break;
            }
        }
    }

    public void stop() {
        stopped = true;
    }

    class UploadTask {
        /**
         * Passed unchanged to InningSet.save.
         */
        private boolean force;
        private InningSet inning;
    }
}
