/*
 * Holds only a one-field name body and a protected constructor that passes a null context.
 */
package com.talvidex.lenwave.presenter;

import java.io.Serializable;

public class FamilyDeleteMemberPresenter extends BasePresenter {
    public class HttpPost implements Serializable{
        public String name;
    }
    protected FamilyDeleteMemberPresenter() { super(null); }
}
