/*
 * Plain serializable record of one activity: its title, place and times, scope, charge, person
 * counts, audit and phone requirements, the related user and state codes. Each field has a getter
 * and setter pair that does no checking. The int constants name the scope, audit and state codes,
 * but the setters accept any int, so callers must pass one of them.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 活动
 */
public class ActivityEntity implements Serializable {
	/**
	 * The afinal Transient annotation keeps this constant from being mapped as a column.
	 */
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 活动范围：1、全国；2、本地；
	 */
	public static final int SCOPE_COUNTRY = 1;
	public static final int SCOPE_LOCAL = 2;
	
	/**
	 * 审核状态: 1、待审核；2、已审核；3、不通过；
	 */
	public static final int AUDIT_WAITINGVERIFICATION = 1;
	public static final int AUDIT_AGREE = 2;
	public static final int AUDIT_REFUSE = 3;
	
	/**
	 * 活动状态
	 */
	public static final int STATE_APPLY = 1;
	public static final int STATE_APPLY_CLOSED = 2;
	public static final int STATE_ONGOING = 3;
	public static final int STATE_END = 4;
	public static final int STATE_CANCEL = 5;
	
	
	/**
	 * Starts at -1 rather than 0, so an instance whose id was never set is distinguishable from id
	 * 0.
	 */
	private int Activity_Id = -1;
	private String Activity_Title;
	private String Activity_AddressLine;
	/**
	 * The start, end and enrolment close dates are stored and returned as the same Date
	 * references, not copies.
	 */
	private Date Activity_StartTime;
	private Date Activity_EndTime;
	private Date Activity_EnrollClosedDate;
	/**
	 * Type code with no constants in this class; its setter stores any int.
	 */
	private int Activity_Type;
	private String Activity_Content;
	private String Activity_City;
	private String Activity_Province;
	private String Activity_ImageUrl;
	private String Activity_SmallImageUrl;
	private String Activity_Url;
	/**
	 * Should hold a SCOPE_ code, but it defaults to 0, which matches neither SCOPE_COUNTRY nor
	 * SCOPE_LOCAL until set.
	 */
	private int Activity_Scope;
	private int Activity_Charge;
	
	// 限制人数
	private int Activity_LimitOfPerson;
	// 参与人数
	private int Activity_ParticipatedOfPerson;

	// 是否需要审核
	private boolean Activity_RequiredAudit;
	// 是否需要电话号码
	private boolean Activity_RequiredPhone;

	/**
	 * Related user record, null until set.
	 */
	private UserEntity User;

	/**
	 * Defaults to STATE_APPLY rather than 0.
	 */
	private int Activity_State = STATE_APPLY;
	// 申请状态
	private int Activity_ApplyState;
	// 浏览次数
	private int Activity_ViewCount;
	
	/**
	 * Pending, participated and limit counts are independent ints; nothing here keeps them
	 * consistent, so participants may exceed the limit.
	 */
	private int Activity_PendingOfPerson;

	public int getActivity_Id() {
		return Activity_Id;
	}

	public void setActivity_Id(int activity_Id) {
		Activity_Id = activity_Id;
	}

	public String getActivity_Title() {
		return Activity_Title;
	}

	public void setActivity_Title(String activity_Title) {
		Activity_Title = activity_Title;
	}

	public String getActivity_AddressLine() {
		return Activity_AddressLine;
	}

	public void setActivity_AddressLine(String activity_AddressLine) {
		Activity_AddressLine = activity_AddressLine;
	}

	public Date getActivity_StartTime() {
		return Activity_StartTime;
	}

	public void setActivity_StartTime(Date activity_StartTime) {
		Activity_StartTime = activity_StartTime;
	}

	public Date getActivity_EndTime() {
		return Activity_EndTime;
	}

	public void setActivity_EndTime(Date activity_EndTime) {
		Activity_EndTime = activity_EndTime;
	}

	public Date getActivity_EnrollClosedDate() {
		return Activity_EnrollClosedDate;
	}

	public void setActivity_EnrollClosedDate(Date activity_EnrollClosedDate) {
		Activity_EnrollClosedDate = activity_EnrollClosedDate;
	}

	public int getActivity_Type() {
		return Activity_Type;
	}

	public void setActivity_Type(int activity_Type) {
		Activity_Type = activity_Type;
	}

	public String getActivity_Content() {
		return Activity_Content;
	}

	public void setActivity_Content(String activity_Content) {
		Activity_Content = activity_Content;
	}

	public String getActivity_City() {
		return Activity_City;
	}

	public void setActivity_City(String activity_City) {
		Activity_City = activity_City;
	}

	public String getActivity_Province() {
		return Activity_Province;
	}

	public void setActivity_Province(String activity_Province) {
		Activity_Province = activity_Province;
	}

	public String getActivity_ImageUrl() {
		return Activity_ImageUrl;
	}

	public void setActivity_ImageUrl(String activity_ImageUrl) {
		Activity_ImageUrl = activity_ImageUrl;
	}

	public int getActivity_Scope() {
		return Activity_Scope;
	}

	/**
	 * Not checked against SCOPE_COUNTRY or SCOPE_LOCAL.
	 */
	public void setActivity_Scope(int activity_Scope) {
		Activity_Scope = activity_Scope;
	}

	public int getActivity_Charge() {
		return Activity_Charge;
	}

	public void setActivity_Charge(int activity_Charge) {
		Activity_Charge = activity_Charge;
	}

	public int getActivity_LimitOfPerson() {
		return Activity_LimitOfPerson;
	}

	public void setActivity_LimitOfPerson(int activity_LimitOfPerson) {
		Activity_LimitOfPerson = activity_LimitOfPerson;
	}
 

	public int getActivity_ParticipatedOfPerson() {
		return Activity_ParticipatedOfPerson;
	}

	public void setActivity_ParticipatedOfPerson(int activity_ParticipatedOfPerson) {
		Activity_ParticipatedOfPerson = activity_ParticipatedOfPerson;
	}

	public boolean isActivity_RequiredAudit() {
		return Activity_RequiredAudit;
	}

	public void setActivity_RequiredAudit(boolean activity_RequiredAudit) {
		Activity_RequiredAudit = activity_RequiredAudit;
	}

	public boolean isActivity_RequiredPhone() {
		return Activity_RequiredPhone;
	}

	public void setActivity_RequiredPhone(boolean activity_RequiredPhone) {
		Activity_RequiredPhone = activity_RequiredPhone;
	}

	public UserEntity getUser() {
		return User;
	}

	public void setUser(UserEntity user) {
		User = user;
	}

	/**
	 * Returns the raw state code, to be compared with the STATE_ constants.
	 */
	public int getActivity_State() {
		return Activity_State;
	}

	/**
	 * Accepts any int, including values outside STATE_APPLY through STATE_CANCEL.
	 */
	public void setActivity_State(int activity_State) {
		Activity_State = activity_State;
	}

	public int getActivity_ApplyState() {
		return Activity_ApplyState;
	}

	public void setActivity_ApplyState(int activity_ApplyState) {
		Activity_ApplyState = activity_ApplyState;
	}

	public int getActivity_ViewCount() {
		return Activity_ViewCount;
	}

	public void setActivity_ViewCount(int activity_ViewCount) {
		Activity_ViewCount = activity_ViewCount;
	}

	public int getActivity_PendingOfPerson() {
		return Activity_PendingOfPerson;
	}

	public void setActivity_PendingOfPerson(int activity_PendingOfPerson) {
		Activity_PendingOfPerson = activity_PendingOfPerson;
	}

	/**
	 * The small image URL is a separate field; neither image getter derives one URL from the
	 * other.
	 */
	public String getActivity_SmallImageUrl() {
		return Activity_SmallImageUrl;
	}

	public void setActivity_SmallImageUrl(String activity_SmallImageUrl) {
		Activity_SmallImageUrl = activity_SmallImageUrl;
	}

	public String getActivity_Url() {
		return Activity_Url;
	}

	public void setActivity_Url(String activity_Url) {
		Activity_Url = activity_Url;
	}
}
