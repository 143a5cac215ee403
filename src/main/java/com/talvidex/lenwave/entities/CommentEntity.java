/*
 * Serializable comment record holding its author, the user replied to (null when unset), the time
 * and the text as public fields.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 评论
 * 
 */
public class CommentEntity  implements Serializable{
	@Transient
	private static final long serialVersionUID = 1L;

	public int Comment_Id;
	public UserEntity Comment_User;
	public UserEntity ReplyTo_User;
	public Date Comment_Time;
	public String Comment_Content;
}
