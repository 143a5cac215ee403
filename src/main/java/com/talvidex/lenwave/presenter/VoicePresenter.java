/*
 * Holds only a protected constructor that gives BasePresenter a null context, plus a one-field
 * PostParams type.
 */
package com.talvidex.lenwave.presenter;

import java.io.Serializable;

public class VoicePresenter extends BasePresenter {

    protected VoicePresenter() {
        super(null);
    }

    class PostParams implements Serializable {
        public int device_Type;
    }
}
