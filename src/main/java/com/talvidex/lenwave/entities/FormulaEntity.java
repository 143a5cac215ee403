/*
 * Stores one formula record for the local database through EntityBase: an id, an exercise type
 * code, and four expression strings for speed, power, calories and METs. The expressions are kept
 * only as text; nothing here parses or evaluates them. The TYPE_ constants number five sports from
 * 1 to 5, then walking, running and cycling from 100 to 102. Every field also has a getter and
 * setter pair.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 算法公式
 * 
 */
public class FormulaEntity extends EntityBase {
	
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * 羽毛球
	 */
	@Transient
	public static final int TYPE_BADMINTON = 1;

	/**
	 * 跳绳
	 */
	@Transient
	public static final int TYPE_ROPE_SKIPPING = 2;

	/**
	 * 乒乓球
	 */
	@Transient
	public static final int TYPE_PINGPANG = 3;

	/**
	 * 网球
	 */
	@Transient
	public static final int TYPE_TENIS = 4;

	/**
	 * 速度球
	 */
	@Transient
	public static final int TYPE_SPEED_BALL = 5;

	/**
	 * 奔跑
	 */
	@Transient
	public static final int TYPE_RUN = 101;

	/**
	 * 散步
	 */
	@Transient
	public static final int TYPE_WALK = 100;

	/**
	 * 自行车
	 */
	@Transient
	public static final int TYPE_CYCLE = 102;

	/**
	 * 标识
	 */
	public int Formula_Id;

	/**
	 * 运动类型
	 */
	public int Formula_ExerciseType;

	/**
	 * 速度计算公式
	 */
	public String Formula_SpeedExpression;

	/**
	 * 力量计算公式
	 */
	public String Formula_PowerExpression;

	/**
	 * 热量消耗计算公式
	 */
	public String Formula_CalorieExpression;

	/**
	 * 新陈代谢当量计算公式
	 */
	public String Formula_METsExpression;

	/**
	 * 标识
	 * 
	 * @return
	 */
	public int getFormula_Id() {
		// Each accessor reads or writes the public field of the same name, so direct field access
		// and these methods always agree.
		return Formula_Id;
	}

	public void setFormula_Id(int formula_Id) {
		this.Formula_Id = formula_Id;
	}

	/**
	 * 运动类型
	 * 
	 * @return
	 */
	public int getFormula_ExerciseType() {
		return Formula_ExerciseType;
	}

	public void setFormula_ExerciseType(int formula_ExecriseType) {
		this.Formula_ExerciseType = formula_ExecriseType;
	}

	/**
	 * 速度计算公式
	 * 
	 * @return
	 */
	public String getFormula_SpeedExpression() {
		return Formula_SpeedExpression;
	}

	public void setFormula_SpeedExpression(String formula_SpeedExpression) {
		this.Formula_SpeedExpression = formula_SpeedExpression;
	}

	/**
	 * 力量计算公式
	 * 
	 * @return
	 */
	public String getFormula_PowerExpression() {
		return Formula_PowerExpression;
	}

	public void setFormula_PowerExpression(String formula_PowerExpression) {
		this.Formula_PowerExpression = formula_PowerExpression;
	}

	/**
	 * 热量消耗计算公式
	 * 
	 * @return
	 */
	public String getFormula_CalorieExpression() {
		return Formula_CalorieExpression;
	}

	public void setFormula_CalorieExpression(String formula_CalorieExpression) {
		this.Formula_CalorieExpression = formula_CalorieExpression;
	}

	/**
	 * 新陈代谢当量计算公式
	 * 
	 * @return
	 */
	public String getFormula_METsExpression() {
		return Formula_METsExpression;
	}

	public void setFormula_METsExpression(String formula_METsExpression) {
		this.Formula_METsExpression = formula_METsExpression;
	}
	
}
