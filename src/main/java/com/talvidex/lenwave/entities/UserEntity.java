/*
 * Serializable user profile built on EntityBase, with a public field plus a getter and setter for
 * each profile attribute. Identity rests only on User_UserName: equals and hashCode both use it,
 * so two objects with the same user name but different IDs or nicknames are equal and hash alike,
 * and a HashSet keeps only one of them. toString prints every field, including phone, address and
 * social handles, so its output carries the whole profile.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class UserEntity extends EntityBase implements Serializable {

	/**
	 * Marked for both litesuits and afinal so neither mapper stores it.
	 */
	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public String User_NickName;//姓名
	public String User_Head;// 用户头像;
	/**
	 * User_UserName is the only key for equals and hashCode; changing it on an object already held
	 * in a hash-based collection leaves that object filed under its old hash, where lookups no
	 * longer find it.
	 */
	public String User_UserName;//用户名，邮件
	/**
	 * User_ID plays no part in equality.
	 */
	public int User_ID;//用户ID
	public String User_Phone;//电话
	public int User_Sex;//性别
	public String User_Birth;//生日
	/**
	 * Height and weight are floats stored as given; no unit conversion happens here.
	 */
	public float User_Height;//身高
	public float User_Weight;//体重
	public String User_Address;//地址
	public int User_Exp;//经验值
	public String User_QQ;//QQ
	public String User_WeChart;//微信
	public int User_Hand;//惯用手
	public int User_Attention_Count;//关注数
	public int User_Concerned_Count;//被关注数
	public boolean User_IsFriend;//是否是好友
	public String User_Signature;//签名
	public int User_Talk_Count;//发言数
	public String User_Personalized_Photo;//个人照片
	public String User_SK;//用户极光ID
	public String User_countryCode;
	/**
	 * The setter stores the caller's Date object itself, so changing that Date later also changes
	 * this entity's value.
	 */
	public java.util.Date User_LastLoginTime;
	public String getUser_NickName() {
		return User_NickName;
	}
	public void setUser_NickName(String user_NickName) {
		User_NickName = user_NickName;
	}
	public String getUser_Head() {
		return User_Head;
	}
	public void setUser_Head(String user_Head) {
		User_Head = user_Head;
	}
	public String getUser_UserName() {
		return User_UserName;
	}
	public void setUser_UserName(String user_UserName) {
		User_UserName = user_UserName;
	}
	public int getUser_ID() {
		return User_ID;
	}
	public void setUser_ID(int user_ID) {
		User_ID = user_ID;
	}
	public String getUser_Phone() {
		return User_Phone;
	}
	public void setUser_Phone(String user_Phone) {
		User_Phone = user_Phone;
	}
	public int getUser_Sex() {
		return User_Sex;
	}
	public void setUser_Sex(int user_Sex) {
		User_Sex = user_Sex;
	}
	public String getUser_Birth() {
		return User_Birth;
	}
	public void setUser_Birth(String user_Birth) {
		User_Birth = user_Birth;
	}
	public float getUser_Height() {
		return User_Height;
	}
	public void setUser_Height(float user_Height) {
		User_Height = user_Height;
	}
	public float getUser_Weight() {
		return User_Weight;
	}
	public void setUser_Weight(float user_Weight) {
		User_Weight = user_Weight;
	}
	public String getUser_Address() {
		return User_Address;
	}
	public void setUser_Address(String user_Address) {
		User_Address = user_Address;
	}
	public int getUser_Exp() {
		return User_Exp;
	}
	public void setUser_Exp(int user_Exp) {
		User_Exp = user_Exp;
	}
	public String getUser_QQ() {
		return User_QQ;
	}
	public void setUser_QQ(String user_QQ) {
		User_QQ = user_QQ;
	}
	public String getUser_WeChart() {
		return User_WeChart;
	}
	public void setUser_WeChart(String user_WeChart) {
		User_WeChart = user_WeChart;
	}
	public int getUser_Hand() {
		return User_Hand;
	}
	public void setUser_Hand(int user_Hand) {
		User_Hand = user_Hand;
	}
	public int getUser_Attention_Count() {
		return User_Attention_Count;
	}
	public void setUser_Attention_Count(int user_Attention_Count) {
		User_Attention_Count = user_Attention_Count;
	}
	public int getUser_Concerned_Count() {
		return User_Concerned_Count;
	}
	public void setUser_Concerned_Count(int user_Concerned_Count) {
		User_Concerned_Count = user_Concerned_Count;
	}
	public boolean isUser_IsFriend() {
		return User_IsFriend;
	}
	public void setUser_IsFriend(boolean user_IsFriend) {
		User_IsFriend = user_IsFriend;
	}
	public String getUser_Signature() {
		return User_Signature;
	}
	public void setUser_Signature(String user_Signature) {
		User_Signature = user_Signature;
	}
	public int getUser_Talk_Count() {
		return User_Talk_Count;
	}
	public void setUser_Talk_Count(int user_Talk_Count) {
		User_Talk_Count = user_Talk_Count;
	}
	public String getUser_Personalized_Photo() {
		return User_Personalized_Photo;
	}
	public void setUser_Personalized_Photo(String user_Personalized_Photo) {
		User_Personalized_Photo = user_Personalized_Photo;
	}
	public String getUser_SK() {
		return User_SK;
	}
	public void setUser_SK(String user_SK) {
		User_SK = user_SK;
	}
	/**
	 * Compares names with String.equals, which is case-sensitive, so "Ann" and "ann" differ; every
	 * other field is ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null) {
			return false;
		}
		if(o instanceof UserEntity) {
			// Either User_UserName may be null. A null name only equals another null name.
			String otherName = ((UserEntity)o).getUser_UserName();
			return this.getUser_UserName() == null ? otherName == null : this.getUser_UserName().equals(otherName);
		}
		return false;
	}
	/**
	 * Hashes User_UserName, the field that equals compares.
	 */
	@Override
	public int hashCode() {
		// A null name hashes to 0, which matches equals, where two null names count as equal.
		return User_UserName == null ? 0 : User_UserName.hashCode();
	}
	public String getUser_countryCode() {
		return User_countryCode;
	}
	public void setUser_countryCode(String user_countryCode) {
		User_countryCode = user_countryCode;
	}
	public java.util.Date getUser_LastLoginTime() {
		return User_LastLoginTime;
	}

	public void setUser_LastLoginTime(java.util.Date user_LastLoginTime) {
		User_LastLoginTime = user_LastLoginTime;
	}

	@Override
	public String toString() {
		// Built by string concatenation: a null string field prints as the word null inside its
		// quotes, for example User_NickName='null', and the Date prints through its own toString.
		return "UserEntity{" +
				"User_NickName='" + User_NickName + '\'' +
				", User_Head='" + User_Head + '\'' +
				", User_UserName='" + User_UserName + '\'' +
				", User_ID=" + User_ID +
				", User_Phone='" + User_Phone + '\'' +
				", User_Sex=" + User_Sex +
				", User_Birth='" + User_Birth + '\'' +
				", User_Height=" + User_Height +
				", User_Weight=" + User_Weight +
				", User_Address='" + User_Address + '\'' +
				", User_Exp=" + User_Exp +
				", User_QQ='" + User_QQ + '\'' +
				", User_WeChart='" + User_WeChart + '\'' +
				", User_Hand=" + User_Hand +
				", User_Attention_Count=" + User_Attention_Count +
				", User_Concerned_Count=" + User_Concerned_Count +
				", User_IsFriend=" + User_IsFriend +
				", User_Signature='" + User_Signature + '\'' +
				", User_Talk_Count=" + User_Talk_Count +
				", User_Personalized_Photo='" + User_Personalized_Photo + '\'' +
				", User_SK='" + User_SK + '\'' +
				", User_countryCode='" + User_countryCode + '\'' +
				", User_LastLoginTime=" + User_LastLoginTime +
				'}';
	}
}
