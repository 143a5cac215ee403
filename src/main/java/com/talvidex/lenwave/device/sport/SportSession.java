package com.talvidex.lenwave.device.sport;

import com.talvidex.lenwave.device.bean.ActionBean;

/**
 * <p>SportSession
 * <p>描述：运动会话基类，由 Builder 按类型创建
 * <p>
 */
public class SportSession {
    protected int count;
    protected float calorie;
    protected int inningId;
    protected int duration;
    protected String guid;
    protected ActionBean action;

    /**
     * 指定模式的工厂方法
     */
    public static class Builder {
        private int type;

        public Builder setType(int t) {
            type = t;
            return this;
        }

        public SportSession build() {
            // Types 1 and 4 both get a DefaultSession. Type 3 and any unlisted type fall through
            // to the final return, so callers must handle a null session.
            if (type == 1) {
                return new DefaultSession();
            }

            if (type == 4) {
                return new DefaultSession();
            }

            // 类型3没有对应的会话
            if (type == 3) {

            }

            if (type == 2) {
                return new SegmentedSession();
            }

            return null;
        }
    }

    /**
     * deviceName is accepted but not stored. Call this before start() so SegmentedSession measures
     * from these totals.
     */
    public void init(int id, int count, float calorie, int duration, String guid, String deviceName) {
        this.count = count;
        this.calorie = calorie;
        this.duration = duration;
        this.inningId = id;
        this.guid = guid;
    }

    public void setAction(ActionBean action) {
        this.action = action;
    }

    /**
     * Does nothing here; SegmentedSession overrides it.
     */
    public void start() {

    }
}
