/*
 * Caches talk responses as files under the app directory's cacheData/talk folder, one file per
 * key. saveTalk writes the raw text. loadTalk reads it back, parses it as a ResultEntity holding a
 * TalkResult and returns its talk list.
 */
package com.talvidex.lenwave.core.db;

import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.db.access.CacheDb;
import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.entities.ResultEntity;
import com.talvidex.lenwave.entities.TalkEntity;
import com.talvidex.lenwave.presenter.TalkPresenter;
import com.talvidex.lenwave.utils.Validator;

import java.io.File;
import java.util.List;

public class TalkCache {
    private static final DbAccessor cacheStore = new CacheDb();
    /**
     * Built once when the class loads, from StoragePaths, which sets up storage on its own first
     * use.
     */
    private static final String cacheDir = StoragePaths.getAppDir() + "/cacheData/talk";

    public static void saveTalk(String talk, String key) {
        if (Validator.isEmpty(talk)) {
            return;
        }
        // The folder is created on demand so that the first save for any key can write.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The key is used directly as the file name.
        String filePath = cacheDir + "/" + key;
        FileUtils.appendToFile(filePath, talk, false);
    }

    public static List<TalkEntity> loadTalk(String key) {
        String filePath = cacheDir + "/" + key;
        File file = new File(filePath);
        try {
            if (file.exists()) {
                String content = FileUtils.readFileText(filePath);
                // A missing file, any exception while reading or parsing, or a result without Data
                // all lead to a null return.
                ResultEntity<TalkPresenter.TalkResult> result = GsonProvider.getGson().fromJson(content,
                        new TypeToken<ResultEntity<TalkPresenter.TalkResult>>() {}.getType());
                if (result != null && result.Data != null) {
                    return result.Data.Talks;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
