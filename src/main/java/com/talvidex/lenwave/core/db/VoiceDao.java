/*
 * Reads and writes voice settings in the sport database. For each device type, a row with Voice_ID
 * -1 holds the default, and a row with another id and Voice_isUsed 1 is the active choice.
 */
package com.talvidex.lenwave.core.db;

import com.talvidex.lenwave.core.db.access.DbAccessor;
import com.talvidex.lenwave.core.db.access.SportDb;
import com.talvidex.lenwave.entities.VoiceEntity;

/**
 * Voice configuration access.
 */
public class VoiceDao {

    private static final DbAccessor dao = new SportDb();

    /**
     * The boolean result of the save is discarded.
     */
    public static void saveVoice(VoiceEntity voice) {
        dao.saveOrUpdate(voice);
    }

    public static VoiceEntity findDefaultVoice(int deviceType) {
        return dao.queryFirst(VoiceEntity.class,
                "[Voice_DeviceType] = " + deviceType + " and [Voice_ID]=-1");
    }

    public static VoiceEntity findActiveVoice(int deviceType) {
        return dao.queryFirst(VoiceEntity.class,
                "[Voice_DeviceType] = " + deviceType
                        + " and [Voice_ID] <> -1 and [Voice_isUsed] = 1");
    }
}
