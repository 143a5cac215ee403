/*
 * Serializable record of one participant in an activity: id, apply state, note, phone, role and
 * user, plus a showSelectView flag. The constants name the audit and role codes, but the int
 * fields accept any value without checks.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 参加者
 */
public class AttendanceEntity implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * 审核状态: 1、待审核；2、已审核；3、不通过；
	 */
	public static final int AUDIT_WAITINGVERIFICATION = 1;
	public static final int AUDIT_AGREE = 2;
	public static final int AUDIT_REFUSE = 3;
	
	/**
	 * 参与角色: 1、创建者；2、参与者；
	 */
	public static final int ROLE_ADMINISTRATOR = 1;
	public static final int ROLE_MEMBER = 2;
	
	
	/**
	 * Defaults to 0, unlike ActivityEntity, whose id starts at -1.
	 */
	private int Attendance_Id;
	/**
	 * 申请状态
	 */
	private int Attendance_ApplyState;
	private String Attendance_Note;
	private String Attendance_Phone;
	/**
	 * Should hold a ROLE_ code; the default 0 matches neither role until set.
	 */
	private int Attendance_Role;
	private UserEntity User;

	/**
	 * Starts false and is not marked Transient, so it is serialized along with the data fields.
	 */
	private boolean showSelectView = false;

	public int getAttendance_Id() {
		return Attendance_Id;
	}

	public void setAttendance_Id(int attendance_Id) {
		Attendance_Id = attendance_Id;
	}

	public int getAttendance_ApplyState() {
		return Attendance_ApplyState;
	}

	public void setAttendance_ApplyState(int attendance_ApplyState) {
		Attendance_ApplyState = attendance_ApplyState;
	}

	public String getAttendance_Note() {
		return Attendance_Note;
	}

	public void setAttendance_Note(String attendance_Note) {
		Attendance_Note = attendance_Note;
	}

	public int getAttendance_Role() {
		return Attendance_Role;
	}

	public void setAttendance_Role(int attendance_Role) {
		Attendance_Role = attendance_Role;
	}

	public UserEntity getUser() {
		return User;
	}

	public void setUser(UserEntity user) {
		User = user;
	}

	public boolean isShowSelectView() {
		return showSelectView;
	}

	public void setShowSelectView(boolean showSelectView) {
		this.showSelectView = showSelectView;
	}

	public String getAttendance_Phone() {
		return Attendance_Phone;
	}

	public void setAttendance_Phone(String attendance_Phone) {
		Attendance_Phone = attendance_Phone;
	}
}
