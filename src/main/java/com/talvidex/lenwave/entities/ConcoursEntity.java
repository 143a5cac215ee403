/*
 * Carries one competition: its schedule, its registration window and fee, the lists of items,
 * groups and plans, and a link to a preceding competition. Besides plain accessors, it answers
 * derived questions. These are which group the user joined, whether registration awaits payment or
 * is done, and whether the event or its registration is open right now. The time checks read the
 * device clock on each call. They treat an end time of exactly local midnight as covering that
 * whole day.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 赛事
 *
 */
public class ConcoursEntity implements Serializable {
     
	  @Ignore
	  @Transient
	  private static final long serialVersionUID = 1L;
	
	
	/**
	 * code
	 */
	private String code;
	
	private int id;
	
	
	private String title;
	
	
	private String description;
	
	/**
	 * 开始时间
	 */
	private java.util.Date start_time;
	
	
	/**
	 * 结束时间
	 */
	private java.util.Date end_time;
	
	/**
	 * 报名开始时间
	 */
	private java.util.Date reg_start_time;
	
	/**
	 * 报名截止时间
	 */
	private java.util.Date reg_end_time;
	
	/**
	 * 报名人数
	 */
	private int reg_count;
	
	
	/**
	 * 赛事海报
	 */
	private String poster_url;
	
	private boolean is_free;
	
	/**
	 * 费用
	 */
	private int pay_fee;
	
	/**
	 * 报名状态
	 */
	private String reg_state;
	
	/**
	 * 比赛项目
	 */
	private List<ConcoursItemEntity> items;
	
	/**
	 * 比赛组别
	 */
	private List<ConcoursGroupEntity> groups;
	
	/**
	 * 赛事是否已经取消
	 * bool
	 */
	private boolean is_cancelled;
	
	/**
     *是否晋级
     */
	private boolean is_advanced;
	
	/**
	 * 晋级赛事
	 */
	private ConcoursEntity pre_concours;
	
	/**
	 * 比赛阶段
	 */
	private List<ConcoursPlan> plans;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public java.util.Date getStart_time() {
		return start_time;
	}

	public void setStart_time(java.util.Date start_time) {
		this.start_time = start_time;
	}

	public java.util.Date getEnd_time() {
		return end_time;
	}

	public void setEnd_time(java.util.Date end_time) {
		this.end_time = end_time;
	}

	public java.util.Date getReg_start_time() {
		return reg_start_time;
	}

	public void setReg_start_time(java.util.Date reg_start_time) {
		this.reg_start_time = reg_start_time;
	}

	public java.util.Date getReg_end_time() {
		return reg_end_time;
	}

	public void setReg_end_time(java.util.Date reg_end_time) {
		this.reg_end_time = reg_end_time;
	}

	public int getReg_count() {
		return reg_count;
	}

	public void setReg_count(int reg_count) {
		this.reg_count = reg_count;
	}

	public String getPoster_url() {
		return poster_url;
	}

	public void setPoster_url(String poster_url) {
		this.poster_url = poster_url;
	}

	public boolean isIs_free() {
		return is_free;
	}

	public void setIs_free(boolean is_free) {
		this.is_free = is_free;
	}

	public int getPay_fee() {
		return pay_fee;
	}

	public void setPay_fee(int pay_fee) {
		this.pay_fee = pay_fee;
	}

	public String getReg_state() {
		return reg_state;
	}

	public void setReg_state(String reg_state) {
		this.reg_state = reg_state;
	}

	public List<ConcoursItemEntity> getItems() {
		return items;
	}

	public void setItems(List<ConcoursItemEntity> items) {
		this.items = items;
	}

	public List<ConcoursGroupEntity> getGroups() {
		return groups;
	}

	public void setGroups(List<ConcoursGroupEntity> groups) {
		this.groups = groups;
	}

	public boolean isIs_cancelled() {
		return is_cancelled;
	}

	public void setIs_cancelled(boolean is_cancelled) {
		this.is_cancelled = is_cancelled;
	}

	
	public boolean isIs_advanced() {
		return is_advanced;
	}

	public void setIs_advanced(boolean is_advanced) {
		this.is_advanced = is_advanced;
	}

	public ConcoursEntity getPre_concours() {
		return pre_concours;
	}

	public void setPre_concours(ConcoursEntity pre_concours) {
		this.pre_concours = pre_concours;
	}

	public List<ConcoursPlan> getPlans() {
		return plans;
	}

	public void setPlans(List<ConcoursPlan> plans) {
		this.plans = plans;
	}

	@Override
	public boolean equals(Object obj) {
		// The same reference is equal even without an id; otherwise equality needs the same
		// concrete class and a matching positive id.
		if(this==obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ConcoursEntity that = (ConcoursEntity) obj;
        // An id of 0 or less never matches, so two distinct copies with id 0 differ, while two
        // copies with id 12 are equal.
        return ((getId()>0) &&(getId() == that.getId()));
	}
	
	
   /**
    * Scans groups in list order and returns the first whose isIs_joined() is true; returns null
    * when the list is null or empty, or when no group is joined.
    */
   public ConcoursGroupEntity getMyGroup(){
		if(this.getGroups()==null) return null;
		for(ConcoursGroupEntity entity : this.getGroups()){
			if(entity.isIs_joined()) return entity;
		}
		return null;
		
	}
	
	/**
	 * The literal is the receiver of equalsIgnoreCase, so a null reg_state yields false rather
	 * than throwing; isReg works the same way.
	 */
	public boolean isWaitPay(){
		return "WAIT_PAY".equalsIgnoreCase(this.getReg_state());
	}
	
	public boolean isReg(){
		return "REGISTERED".equalsIgnoreCase(this.getReg_state());
	}
	
	public boolean isInProgress(){
		// cur is read fresh on every call, so the answer changes over time and follows the device
		// clock.
		long cur = new java.util.Date().getTime();
		// start_time must be set; a null value throws here.
		long start = start_time.getTime();
		// A null end_time becomes 0, so cur<end fails and the event never counts as in progress.
		long end = end_time==null?0:end_time.getTime();
		//结束时间为当天0点时，将结束时间设定为下一天的0点
		if(end_time!=null&&end_time.getHours()==0&&end_time.getMinutes()==0&&end_time.getSeconds()==0){
			end  = end+86400*1000;
		}
		
		// Start is inclusive and end exclusive: at exactly the adjusted end this returns false,
		// while isEnded returns true.
		return start<=cur&&cur<end;
	}
	
	/**
	 * A missing end_time counts as ended. This uses the same midnight rule as isInProgress, read in
	 * the device's local time zone.
	 */
	public boolean isEnded(){
		if(end_time==null) return true;
		long end = end_time.getTime();
		//结束时间为当天0点时，将结束时间设定为下一天的0点
		if(end_time.getHours()==0&&end_time.getMinutes()==0&&end_time.getSeconds()==0){
			end  = end+86400*1000;
		}
		long cur = new java.util.Date().getTime();
		return cur>=end;
	}
	
	/**
	 * Both registration times must be set or this throws. The end time follows the same midnight
	 * rule as isInProgress.
	 */
	public boolean isRegistrationOpen(){
		long cur = new java.util.Date().getTime();
		long start = reg_start_time.getTime();
		long end = reg_end_time.getTime();
		//结束时间为当天0点时，将结束时间设定为下一天的0点
		if(reg_end_time.getHours()==0&&reg_end_time.getMinutes()==0&&reg_end_time.getSeconds()==0){
			end  = end+86400*1000;
		}
		
		// The window is half-open, as in isInProgress: open from reg_start_time up to, but not
		// including, the adjusted reg_end_time.
		return start<=cur&&cur<end;
	}

}
