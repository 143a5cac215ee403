/*
 * Declares a feedback body with content, app, phone and star-rating fields, plus a protected
 * constructor that passes a null context.
 */
package com.talvidex.lenwave.presenter;

import java.io.Serializable;

public class FeedBackPresenter extends BasePresenter {

    class PostParams implements Serializable{
        public String Content;
        public String AppName;
        public String AppVersion;
        public int PhoneType;
        public String PhoneModel;
        public int StarLevel;
    }

    protected FeedBackPresenter() {
        super(null);
    }
}
