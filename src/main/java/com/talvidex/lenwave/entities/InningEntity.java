/*
 * Holds one recorded session: calories, count, duration, start and end time strings, a yyyy-MM-dd
 * date string, device and owner identifiers, game and mode settings, a numeric state and an upload
 * flag. Each value is a public field and also has a getter and setter. The class extends
 * EntityBase, and its two static members carry the afinal @Transient annotation. Beyond storage it
 * gives two answers: isStopped reads Inning_State, and isToday compares Inning_Date with the
 * current date rendered by the shared static formatter.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

public class InningEntity extends EntityBase implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * All InningEntity instances share this one formatter, and getmDateFormat hands it out. Its
     * yyyy-MM-dd pattern is the exact text form isToday expects in Inning_Date.
     */
    @Transient
    private static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public double Inning_Calorie;
    public int Inning_Count;
    public int Inning_Duration;
    public String Inning_StartTime;
    public String Inning_EndTime;
    public int Inning_DeviceType;
    public int Inning_Index;
    /**
     * isToday compares this as plain text, so it must use the zero-padded yyyy-MM-dd form. A value
     * with no leading zero on a single-digit month or day never matches.
     */
    public String Inning_Date;
    /**
     * Kept as an int, not a boolean. isInning_Uploaded and getInning_Uploaded both return this
     * same value.
     */
    public int Inning_Uploaded;

    public String Inning_Guid;
    public String Inning_PhoneId;
    public String userName;
    public String Device_Model;
    public int Inning_DeviceLevel;

    public int Inning_Game;
    public int Inning_Mode;
    public int Inning_ModeArgs;

    /**
     * isStopped treats 4, 5 and 8 as stopped. This class gives no meaning to any other value.
     */
    public int Inning_State;

    public String Inning_FamilyName;
    public String Inning_DeviceUUID;

    public InningEntity() {
        super();
    }

    public double getInning_Calorie() {
        return Inning_Calorie;
    }

    public void setInning_Calorie(double inning_Calorie) {
        Inning_Calorie = inning_Calorie;
    }

    public int getInning_Count() {
        return Inning_Count;
    }

    public void setInning_Count(int inning_Count) {
        Inning_Count = inning_Count;
    }

    public int getInning_Duration() {
        return Inning_Duration;
    }

    public void setInning_Duration(int inning_Duration) {
        Inning_Duration = inning_Duration;
    }

    public int getInning_DeviceType() {
        return Inning_DeviceType;
    }

    public void setInning_DeviceType(int inning_DeviceType) {
        Inning_DeviceType = inning_DeviceType;
    }

    public int getInning_Index() {
        return Inning_Index;
    }

    public void setInning_Index(int inning_Index) {
        Inning_Index = inning_Index;
    }

    public String getInning_Date() {
        return Inning_Date;
    }

    public void setInning_Date(String inning_Date) {
        Inning_Date = inning_Date;
    }

    /**
     * Despite the is-prefix, this returns the raw int, the same value getInning_Uploaded returns.
     */
    public int isInning_Uploaded() {
        return Inning_Uploaded;
    }

    public void setInning_Uploaded(int inning_Uploaded) {
        Inning_Uploaded = inning_Uploaded;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getInning_Uploaded() {
        return Inning_Uploaded;
    }

    public String getInning_Guid() {
        return Inning_Guid;
    }

    public void setInning_Guid(String inning_Guid) {
        Inning_Guid = inning_Guid;
    }

    public String getInning_PhoneId() {
        return Inning_PhoneId;
    }

    public void setInning_PhoneId(String inning_PhoneId) {
        Inning_PhoneId = inning_PhoneId;
    }

    public String getDevice_Model() {
        return Device_Model;
    }

    public void setDevice_Model(String device_Model) {
        Device_Model = device_Model;
    }

    public int getInning_DeviceLevel() {
        return Inning_DeviceLevel;
    }

    public void setInning_DeviceLevel(int inning_DeviceLevel) {
        Inning_DeviceLevel = inning_DeviceLevel;
    }

    public int getInning_Mode() {
        return Inning_Mode;
    }

    public void setInning_Mode(int inning_Mode) {
        Inning_Mode = inning_Mode;
    }

    public int getInning_ModeArgs() {
        return Inning_ModeArgs;
    }

    public void setInning_ModeArgs(int inning_ModeArgs) {
        Inning_ModeArgs = inning_ModeArgs;
    }

    public int getInning_Game() {
        return Inning_Game;
    }

    public void setInning_Game(int inning_Game) {
        Inning_Game = inning_Game;
    }

    public int getInning_State() {
        return Inning_State;
    }

    public void setInning_State(int inning_State) {
        Inning_State = inning_State;
    }

    public String getInning_FamilyName() {
        return Inning_FamilyName;
    }

    public void setInning_FamilyName(String inning_FamilyName) {
        Inning_FamilyName = inning_FamilyName;
    }

    public String getInning_DeviceUUID() {
        return Inning_DeviceUUID;
    }

    public void setInning_DeviceUUID(String inning_DeviceUUID) {
        Inning_DeviceUUID = inning_DeviceUUID;
    }

    public String getInning_StartTime() {
        return Inning_StartTime;
    }

    public void setInning_StartTime(String inning_StartTime) {
        Inning_StartTime = inning_StartTime;
    }

    public String getInning_EndTime() {
        return Inning_EndTime;
    }

    public void setInning_EndTime(String inning_EndTime) {
        Inning_EndTime = inning_EndTime;
    }

    public String getInning_CheckInfo() {
        return Inning_CheckInfo;
    }

    public void setInning_CheckInfo(String inning_CheckInfo) {
        Inning_CheckInfo = inning_CheckInfo;
    }

    /**
     * toString does not include this field.
     */
    public String Inning_CheckInfo;


    public static SimpleDateFormat getmDateFormat() {
        return mDateFormat;
    }

    /**
     * Returns true only for state 4, 5 or 8. For example, state 5 gives true and state 3 gives
     * false.
     */
    public boolean isStopped(){
        return Inning_State == 4 || Inning_State == 5 || Inning_State == 8;
    }

    /**
     * Formats the current date with the shared yyyy-MM-dd formatter and compares it with
     * Inning_Date, ignoring case. A null Inning_Date gives false, because equalsIgnoreCase(null)
     * returns false. The formatter uses the device's default time zone, so "today" follows that
     * zone.
     */
    public boolean isToday() {
        return mDateFormat.format(new Date()).equalsIgnoreCase(getInning_Date()) ;
    }

    @Override
    public String toString() {
        // Lists every field except Inning_CheckInfo. String values are wrapped in single quotes;
        // numbers are printed bare.
        return "InningEntity{" +
                "Inning_Calorie=" + Inning_Calorie +
                ", Inning_Count=" + Inning_Count +
                ", Inning_Duration=" + Inning_Duration +
                ", Inning_StartTime='" + Inning_StartTime + '\'' +
                ", Inning_EndTime='" + Inning_EndTime + '\'' +
                ", Inning_DeviceType=" + Inning_DeviceType +
                ", Inning_Index=" + Inning_Index +
                ", Inning_Date='" + Inning_Date + '\'' +
                ", Inning_Uploaded=" + Inning_Uploaded +
                ", Inning_Guid='" + Inning_Guid + '\'' +
                ", Inning_PhoneId='" + Inning_PhoneId + '\'' +
                ", userName='" + userName + '\'' +
                ", Device_Model='" + Device_Model + '\'' +
                ", Inning_DeviceLevel=" + Inning_DeviceLevel +
                ", Inning_Game=" + Inning_Game +
                ", Inning_Mode=" + Inning_Mode +
                ", Inning_ModeArgs=" + Inning_ModeArgs +
                ", Inning_State=" + Inning_State +
                ", Inning_FamilyName='" + Inning_FamilyName + '\'' +
                ", Inning_DeviceUUID='" + Inning_DeviceUUID + '\'' +
                '}';
    }
}
