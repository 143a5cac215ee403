/*
 * Serializable record of one task: an id, device and type codes, a name, a tag, a target value and
 * a completion flag, held as public fields with no behavior.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class TaskEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public int Task_Id;
	public int Task_DeviceType;
	public int Task_Type;
	public String Task_Name;
	public String Task_Tag;
	public int Task_TargetValue;
	public boolean Task_Completed;
}
