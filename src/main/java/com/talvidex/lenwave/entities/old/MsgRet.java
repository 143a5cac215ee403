/*
 * Serializable holder for one message: an integer type code with a title and content string.
 */
package com.talvidex.lenwave.entities.old;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class MsgRet implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;
	public int MsgType;
	public String MsgTitle;
	public String MsgContent;
}
