package com.talvidex.lenwave.device.sport;

/**
 * <p>DefaultSession
 * <p>描述：无任何效果，无分段记录数据。
 * <p>
 */
public class DefaultSession extends SportSession {
    /**
     * Keeps the base no-op start(), so only the totals set by init() are held.
     */
    public DefaultSession() {

    }
}
