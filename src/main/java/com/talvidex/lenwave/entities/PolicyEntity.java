/*
 * Wraps a single policy string in a Serializable object, as a public field plus a getter and
 * setter. The text is stored as given and never processed.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class PolicyEntity implements Serializable {
    @Ignore
    @Transient
    private static final long serialVersionUID = 1L;

    public String policy;


    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }
}
