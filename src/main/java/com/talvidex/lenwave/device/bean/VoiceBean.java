package com.talvidex.lenwave.device.bean;

/**
 * One voice rule of a pack: when condition holds, play voice, a ";"-separated list of files
 * (relative to the pack) and "[count]"/"[hour]"/"[minute]"/"[second]" number tokens, in
 * playOrder ("order", "shuffle", or none for the first file only).
 */
public class VoiceBean {
    private String voice;
    private String playOrder;
    private Condition condition;

    public String getVoice() {
        return voice;
    }

    public String getPlayOrder() {
        return playOrder;
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * where: "crit" or "count"; compare: "==", ">=", "<=", ">", "<", "%" or "!=" against value;
     * repeat false fires the rule once a day.
     */
    public static class Condition {
        private String where;
        private String compare;
        private String value;
        private boolean repeat;

        public String getWhere() {
            return where;
        }

        public String getCompare() {
            return compare;
        }

        public String getValue() {
            return value;
        }

        public boolean getRepeat() {
            return repeat;
        }
    }
}
