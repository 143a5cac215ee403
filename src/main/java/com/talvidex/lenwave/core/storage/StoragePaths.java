/*
 * Holds the root and app directories. The static block fills them through StorageInitializer on
 * first use of this class, before any getter can return.
 */
package com.talvidex.lenwave.core.storage;

import com.talvidex.lenwave.SportApplication;

import java.io.File;

public class StoragePaths {

    protected static File rootDir;
    protected static File appDir;

    static {
        StorageInitializer.initStorage( SportApplication.getInstance());
    }

    public static File getRootDir() {
        return rootDir;
    }

    public static File getAppDir() {
        return appDir;
    }
}
