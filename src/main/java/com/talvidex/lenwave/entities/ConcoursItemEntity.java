/*
 * Describes one item within a competition: its title, the count limits on attempts and on attempts
 * used in scoring, the device type and parameter string it runs with, and the user's registration
 * state, score and rank on it. State is private, with plain accessors. isReg is the only derived
 * answer, and it mirrors ConcoursEntity.isReg for a single item.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 赛事项目
 *
 */
public class ConcoursItemEntity implements Serializable {
     
	    @Ignore
	    @Transient
		private static final long serialVersionUID = 1L;
		
	    private int id;
		
		private String title;
		
		/**
		 * 执行动作中参与成绩计算的最大次数
		 */
		private int usage_count;
		
		/**
		 * 可参赛机会数
		 */
		private int chance_count;
		
		private boolean is_app;
		
		private String params;
		
		/**
		 * 设备类型
		 */
		private int device_type;
		
		/**
		 * 报名状态
		 */
		private String reg_state;
		
		/**
		 *用户该项目的成绩，未报名为0 
		 */
		private int score;
		
		/**
		 * 用户该项目排名
		 */
		private int rank;
		
		/**
		 * 执行动作-项目ID
		 */
		private int execItemId;

		

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getUsage_count() {
			return usage_count;
		}

		public void setUsage_count(int usage_count) {
			this.usage_count = usage_count;
		}

		public int getChance_count() {
			return chance_count;
		}

		public void setChance_count(int chance_count) {
			this.chance_count = chance_count;
		}

		public boolean isIs_app() {
			return is_app;
		}

		public void setIs_app(boolean is_app) {
			this.is_app = is_app;
		}

		public String getParams() {
			return params;
		}

		public void setParams(String params) {
			this.params = params;
		}

		public int getDevice_type() {
			return device_type;
		}

		public void setDevice_type(int device_type) {
			this.device_type = device_type;
		}

		public String getReg_state() {
			return reg_state;
		}

		public void setReg_state(String reg_state) {
			this.reg_state = reg_state;
		}

		/**
		 * Returns the stored score unchanged; per the field note, an unregistered user reads 0
		 * here.
		 */
		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public int getRank() {
			return rank;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}
		
		/**
		 * Compares against REGISTERED ignoring case; a null reg_state yields false instead of
		 * throwing, because the literal is the receiver.
		 */
		public boolean isReg(){
			return "REGISTERED".equalsIgnoreCase(this.getReg_state());
		}

		/**
		 * execItemId is a separate field from id, and nothing in this class links or checks the
		 * two.
		 */
		public int getExecItemId() {
			return execItemId;
		}

		public void setExecItemId(int execItemId) {
			this.execItemId = execItemId;
		}
		
		
		
		
}
