package com.talvidex.lenwave.device.sport;

import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.Logger;
import com.talvidex.lenwave.entities.InningSegmentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * <p>SegmentedSession
 * <p>描述：每隔两秒，记录分段数据。最大跳绳频率为10秒中跳的次数
 * <p>
 */
public class SegmentedSession extends SportSession {
    private List<InningSegmentEntity> segments;

    private Date segmentStart;

    private int startCount;
    private float startCalorie;
    private int startDuration;

    private float checkpointCalorie;
    private int checkpointCount;
    private int checkpointDuration;

    private int maxJumpRate; // 最大跳绳频率
    private boolean timing;

    /**
     * Package-private so only Builder creates it. The Handler binds to the calling thread's
     * Looper, so construct this on a thread that has one.
     */
    SegmentedSession() {
        segments = Collections.synchronizedList(new ArrayList<InningSegmentEntity>());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A segment is saved only if jumps were added since the last checkpoint. Otherwise
                // the checkpoint stays where it is.
                if (msg.what == checkMessageWhat && checkpointCount < count) {
                    // 每隔两秒，跳绳次数大于检查点，保存分段数据，并设置新的检查点
                    saveSegment();
                    saveCheckpoint();
                }

                if (msg.what == rateMessageWhat) {
                    // Jumps in one 10 s window. For example, startCount 100 and count 135 give 35;
                    // the stored value keeps the highest window seen.
                    maxJumpRate = Math.max(count - startCount, maxJumpRate);
                    Logger.d(tag, "跳绳频率：" + maxJumpRate);

                    // Clears timing so the next start() opens a fresh 10 s window.
                    pauseTiming();
                }
            }
        };
    }

    @Override
    public void start() {
        // Keeps the first start time of the open segment. saveSegment clears it, so a segment
        // saved without a new start() gets a null start time.
        if (segmentStart == null) {
            segmentStart = new Date();
        }

        if (!timing) {
            startRateTimer();
        }

        // Replaces any pending check. Only the last call's 2 s timer fires, and the check does not
        // re-arm itself.
        scheduleCheck();
    }

    private void saveSegment() {
        InningSegmentEntity entity = new InningSegmentEntity();
        entity.setStartTime(segmentStart);
        // Deltas since the checkpoint. For example, checkpoint 40 and count 55 record 15 jumps.
        entity.setCount(this.count - checkpointCount);
        entity.setDuration(this.duration - checkpointDuration);
        entity.setCalorie(this.calorie - checkpointCalorie);
        entity.setInningId(inningId);
        entity.setEndTime(new Date());

        segments.add(entity);

        segmentStart = null;
    }

    private void saveCheckpoint() {
        checkpointCount = this.count;
        checkpointCalorie = calorie;
        checkpointDuration = this.duration;
    }

    private void scheduleCheck() {
        handler.removeMessages(checkMessageWhat);
        handler.sendMessageDelayed(handler.obtainMessage(checkMessageWhat), checkDelayMs);
    }

    private void startRateTimer() {
        timing = true;

        startCount = count;
        startCalorie = calorie;
        startDuration = duration;

        handler.removeMessages(rateMessageWhat);
        handler.sendMessageDelayed(handler.obtainMessage(rateMessageWhat), rateDelayMs);
    }

    private void pauseTiming() {
        timing = false;

        startCount = count;
        startCalorie = calorie;
        startDuration = duration;
    }

    private Handler handler;
    private final int checkMessageWhat = 2;
    private final int rateMessageWhat = 3;
    private final int checkDelayMs = 2 * 1000;
    private final int rateDelayMs = 10 * 1000;

    private final String tag = SegmentedSession.class.getSimpleName();
}
