/*
 * String helpers for splitting file names, plus small file operations. The operations rename over
 * an existing target, create nested directories under the app directory, read a text file into one
 * string, write or append text, delete a file, and build a time-based unique name. Errors in the
 * read, write and delete helpers are printed rather than thrown, giving null, no write or false.
 */
package com.talvidex.lenwave.core.util;

import com.talvidex.lenwave.core.storage.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileUtils {
    /**
     * 获取不带扩展名的文件名称
     *
     * @param filename 包含路径/扩展名的文件名称
     */
    public static String fileNameWithoutExtension(String filename) {
        // Cuts between the last '/' and the last '.', so a/b/name.txt gives name. A name with no
        // '.' makes the end index -1, and substring throws.
        return filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("."));
    }

    /**
     * 获取带扩展名的文件名称
     *
     * @param filename 包含路径/扩展名的文件名称
     */
    public static String fileName(String filename) {
        return filename.substring(filename.lastIndexOf("/") + 1);
    }

    /**
     * 获取文件扩展名称（不带.）
     */
    public static String fileExtension(String filename) {
        // With no '.', lastIndexOf returns -1 and the whole string comes back.
        return filename.substring(filename.lastIndexOf(".") + 1);
    }

    /**
     * 原文件不存在的时候不会向下执行
     */
    public static boolean renameFile(File oldFile, File newFile) {
        if (!oldFile.exists()) return false;
        // An existing target is deleted first so that renameTo can take its name.
        if (newFile.exists()) {
            newFile.delete();
        }
        boolean succeed = oldFile.renameTo(newFile);
        return succeed;
    }

    /**
     * 判断字符串是否为非空
     *
     * @param s 字符串
     * @return boolean 是否非空
     */
    public static boolean isNotBlank(String s) {
        if (null == s || s.trim().length() == 0) return false;
        return true;
    }

    /**
     * 创建目录没有则自动创建
     *
     * @return 创建的目录
     */
    public static File ensureDirectory(String dir) {
        // Only non-blank paths that contain a '/' or '\' are accepted; anything else throws
        // IllegalArgumentException.
        if (isNotBlank(dir) && (dir.contains("/") || dir.contains("\\"))) {
            File file = new File(dir);
            if (file.exists()) return file;
            StringBuilder builder = new StringBuilder(dir.length());
            String appDir = StoragePaths.getAppDir().getAbsolutePath();

            // Expects dir to start with the app directory path. The prefix is cut off by length,
            // so a shorter dir throws StringIndexOutOfBoundsException. For example,
            // appDir/logs/today creates appDir/logs and then appDir/logs/today.
            String currentDir = dir.substring(appDir.length(), dir.length());
            currentDir = currentDir.replace("\\", "/");
            String[] dirs = currentDir.split("/");
            builder.append(appDir);
            for (int pos = 0; pos < dirs.length; pos++) {
                String d = dirs[pos];
                // Skips the empty segments left by a leading or doubled separator.
                if (d.trim().length() == 0) continue;
                builder.append("/").append(d);
                File currDir = new File(builder.toString());
                // A single-level mkdir is enough here, because each parent was created in an
                // earlier pass of the loop.
                if (!currDir.exists()) currDir.mkdir();
            }
            file = new File(dir);
            return file;
        } else {
            throw new IllegalArgumentException("The path is unavailable");
        }
    }

    /**
     * read the text file into a string
     */
    public static String readFileText(String path) {
        try (FileInputStream fis = new FileInputStream(path);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String temp = null;
            StringBuilder builder = new StringBuilder("");
            // readLine strips line endings and none are added back, so the lines are joined with
            // no separator.
            while ((temp = br.readLine()) != null) {
                builder.append(temp);
            }
            return builder.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * write content to the given file
     */
    public static void appendToFile(
            final String file, final String content, boolean append) {
        final File logFile = new File(file);
        // When append is false, an existing file is deleted first so the write starts on an empty
        // file.
        if (!append && logFile.exists()) logFile.delete();
        try (RandomAccessFile raf = new RandomAccessFile(logFile, "rw")) {
            // Seeking to the current length puts the new bytes after any existing content.
            raf.seek(logFile.length());
            raf.write(content.getBytes());
            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * delete the file
     */
    public static boolean deleteFile(String file) {
        final File logFile = new File(file);
        boolean status = false;
        try {
            if (logFile.exists()) {
                status = logFile.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return status;
    }

    /**
     * 生成唯一的文件名,带扩展名
     */
    public static String generateUniqueName(String name) {
        StringBuilder builder = new StringBuilder();
        long millis = System.currentTimeMillis();
        // random lies between 10,000 and 99,999, because Math.random() * 9 + 1 falls in [1, 10).
        int random = (int) ((Math.random() * 9 + 1) * 10000);
        // 时间戳与随机数相加后作为文件名
        builder.append(millis + random).append(".");
        builder.append(fileExtension(name));
        return builder.toString();
    }
}
