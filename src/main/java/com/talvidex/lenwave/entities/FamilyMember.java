/*
 * Stores one family member's profile for the local database through EntityBase: nickname, real
 * name, sex, birth date, height, weight, role code and the bound account name. Birth is a plain
 * string and Role a bare int. Fields are public and also wrapped by getters and setters, which
 * read and write the same storage. Either route therefore sees the same values.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 家庭成员 
 *
 */
public class FamilyMember extends EntityBase implements Serializable{
  
	
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
     * 用户昵称
     */
    public String NickName;
    
    /**
     * 真实姓名
     */
    public String Name;
    
    
    /**
     * 性别
     */
    public int Sex;
    
    /**
     * 生日
     */
    public String Birth;
    
    /**
     * 身高
     */
    public float Height;
    
    /**
     * 体重
     */
    public float Weight;
    
    /**
     * 成员角色
     */
    public int Role;
    
    /**
     * 绑定档案用户名
     */
    public String Owner;
    
	/**
     * 头像地址
     */
	public String Head;
    
	/**
	 * 次数
	 */
	@Transient
	public int Count;
	
	
	/**
	 * 时长
	 */
	@Transient
	public int Duration;
	
	
	/**
	 * 热量
	 */
	@Transient
	public double Calories;
	
	
	/**
	 * 是否在对战
	 */
	@Transient
	public boolean Playing;


	/**
	 * Accessor names mirror the capitalized public fields, so getNickName reads NickName; setters
	 * store their argument without checks.
	 */
	public String getNickName() {
		return NickName;
	}


	public void setNickName(String nickName) {
		NickName = nickName;
	}


	public String getName() {
		return Name;
	}


	public void setName(String name) {
		Name = name;
	}


	public int getSex() {
		return Sex;
	}


	public void setSex(int sex) {
		Sex = sex;
	}


	public String getBirth() {
		return Birth;
	}


	public void setBirth(String birth) {
		Birth = birth;
	}


	public float getHeight() {
		return Height;
	}


	public void setHeight(float height) {
		Height = height;
	}


	public float getWeight() {
		return Weight;
	}


	public void setWeight(float weight) {
		Weight = weight;
	}


	public int getRole() {
		return Role;
	}


	public void setRole(int role) {
		Role = role;
	}


	public String getOwner() {
		return Owner;
	}


	public void setOwner(String owner) {
		Owner = owner;
	}


	public String getHead() {
		return Head;
	}


	public void setHead(String head) {
		Head = head;
	}


	public int getCount() {
		return Count;
	}


	public void setCount(int count) {
		Count = count;
	}


	public int getDuration() {
		return Duration;
	}


	public void setDuration(int duration) {
		Duration = duration;
	}


	public double getCalories() {
		return Calories;
	}


	public void setCalories(double calories) {
		Calories = calories;
	}


	public boolean isPlaying() {
		return Playing;
	}


	public void setPlaying(boolean playing) {
		Playing = playing;
	} 
	
	 
	 
	
    

    
}
