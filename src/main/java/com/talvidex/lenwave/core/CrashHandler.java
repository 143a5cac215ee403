/*
 * Installs itself as the process-wide handler for uncaught exceptions and turns each crash into a
 * report. On a crash it gathers the app version and the Build fields into one shared Properties,
 * adds the exception text and stack trace, and writes it all to a timestamped .cr file. It then
 * sends every .cr file through BugReportPresenter, deleting each one sent, and ends the process.
 * install also sends .cr files already on disk from earlier runs.
 */
package com.talvidex.lenwave.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.presenter.BugReportPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeSet;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;

    private Context context;

    /**
     * Shared by every crash in this process; each new crash overwrites values stored under the
     * same keys.
     */
    private Properties crashInfo = new Properties();

    private Thread.UncaughtExceptionHandler defaultHandler;

    private File crashDir;

    private CrashHandler(Context context) {
        this.context = context;
        crashDir = new File(StoragePaths.getAppDir(), "crash");
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The constructor keeps the previous default handler before replacing it; the report pass that
     * follows picks up .cr files saved by a crash in an earlier run.
     */
    public static void install(Context context) {
        instance = new CrashHandler(context);
        instance.reportCrashFiles(context);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // Waits 3000 ms, then kills its own process and calls System.exit(10); an interrupted
            // wait is only logged and the shutdown still goes ahead.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "Error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * The current exception is saved as a .cr file with the device info, then every .cr file on
     * disk is reported.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        ex.printStackTrace();

        collectDeviceInfo(context);
        saveCrashInfo(ex);
        reportCrashFiles(context);

        return true;
    }

    /**
     * Records versionName ("not set" when absent) and versionCode as strings, then every field
     * declared on Build under its own name; a field that cannot be read is logged and skipped, and
     * the loop goes on.
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "not set" : pi.versionName;
                String versionCode = pi.versionCode + "";
                this.crashInfo.put("versionName", versionName);
                this.crashInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "Error while collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        int fieldCount = fields.length;
        for (int i = 0; i < fieldCount; i++) {
            Field field = fields[i];
            try {
                field.setAccessible(true);
                this.crashInfo.put(field.getName(), field.get(null).toString());

                Log.d("CrashHandler", field.getName() + " : " + field.get(null).toString());
            } catch (Exception e) {
                Log.e("CrashHandler", "Error while collect crash info", e);
            }
        }
    }

    /**
     * Stores everything in crashInfo as crashDir/<current millis>.cr, creating the folder first if
     * needed; a write failure is printed and that crash goes unsaved.
     */
    private void saveCrashInfo(Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        crashInfo.put("EXCEPTION_MESSAGE", ex.toString());
        crashInfo.put("STACK_TRACE", trace.toString());
        crashDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(crashDir, System.currentTimeMillis() + ".cr"))) {
            crashInfo.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Visits the .cr names in sorted order, and since names are millisecond counts, files with the
     * same digit count go oldest first. A file is deleted only when sendCrashReport returns
     * normally, and that method catches its own IOExceptions.
     */
    private void reportCrashFiles(Context context) {
        String[] crFiles = listCrashFiles(context);
        if ((crFiles != null) && (crFiles.length > 0)) {
            TreeSet<String> sortedCrFiles = new TreeSet<String>();
            sortedCrFiles.addAll(Arrays.asList(crFiles));
            for (String fileName : sortedCrFiles) {
                File cr = new File(this.crashDir, fileName);
                try {
                    sendCrashReport(cr);
                    cr.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the crash folder is missing, otherwise the bare names ending in .cr.
     */
    private String[] listCrashFiles(Context context) {
        if (!this.crashDir.exists()) {
            return null;
        }
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".cr");
            }
        };
        return this.crashDir.list(filter);
    }

    /**
     * Reads a .cr file back into Properties and passes its message, stack trace and versionName to
     * a new BugReportPresenter; a key missing from the file arrives as null.
     */
    private void sendCrashReport(File cr) {
        Properties prop = new Properties();
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(cr);
            prop.load(fin);

            new BugReportPresenter(context)
                    .reportBug(prop.getProperty("EXCEPTION_MESSAGE"), prop.getProperty("STACK_TRACE"), prop.getProperty("versionName"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null) fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
