/*
 * Stores one paired device: name, identity, MAC address, numeric type and level, owning user and
 * phone, firmware and software version numbers, a remark, last sync time and an authorization int.
 * Besides plain accessors, it answers a few questions from these fields. isGeneration tests the
 * level, isSpeedBall tests the type, and firmwareExists tests the two software version numbers.
 * toString maps the type to a display name from the R.array.device_type string resource, but only
 * when RegionUtils reports the China region.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.db.EntityBase;
import com.talvidex.lenwave.core.util.RegionUtils;

import java.io.Serializable;
import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Transient;

public class MyDeviceEntity extends EntityBase implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    public String Device_Name;
    public String Device_Identity;
    public String Device_MacAddress;
    public int Device_Type;
    public int Device_Level;
    public String Device_UserName;
    public String Device_PhoneID;
    public int Device_PhoneType;
	public int Device_FirmwareVersion;
    public int Device_SoftVersion;
    public int Device_SoftSubVersion;
    
    public String getDevice_Name() {
        return Device_Name;
    }

    public void setDevice_Name(String device_Name) {
        Device_Name = device_Name;
    }

    public String getDevice_Identity() {
        return Device_Identity;
    }

    public void setDevice_Identity(String device_Identity) {
        Device_Identity = device_Identity;
    }

    public String getDevice_MacAddress() {
        return Device_MacAddress;
    }

    public void setDevice_MacAddress(String device_MacAddress) {
        Device_MacAddress = device_MacAddress;
    }

    public int getDevice_Type() {
        return Device_Type;
    }

    public void setDevice_Type(int device_Type) {
        Device_Type = device_Type;
    }

    public int getDevice_Level() {
        return Device_Level;
    }

    public void setDevice_Level(int device_Level) {
        Device_Level = device_Level;
    }

    public String getDevice_UserName() {
        return Device_UserName;
    }

    public void setDevice_UserName(String device_UserName) {
        Device_UserName = device_UserName;
    }

    public String getDevice_PhoneID() {
        return Device_PhoneID;
    }

    public void setDevice_PhoneID(String device_PhoneID) {
        Device_PhoneID = device_PhoneID;
    }

    public int getDevice_PhoneType() {
        return Device_PhoneType;
    }

    public void setDevice_PhoneType(int device_PhoneType) {
        Device_PhoneType = device_PhoneType;
    }

    public int getDevice_FirmwareVersion() {
        return Device_FirmwareVersion;
    }

    public void setDevice_FirmwareVersion(int device_FirmwareVersion) {
        Device_FirmwareVersion = device_FirmwareVersion;
    }

    public int getDevice_SoftVersion() {
        return Device_SoftVersion;
    }

    public void setDevice_SoftVersion(int device_SoftVersion) {
        Device_SoftVersion = device_SoftVersion;
    }

    public int getDevice_SoftSubVersion() {
        return Device_SoftSubVersion;
    }

    public void setDevice_SoftSubVersion(int device_SoftSubVersion) {
        Device_SoftSubVersion = device_SoftSubVersion;
    }

    public String getDevice_Remark() {
		return Device_Remark;
	}

	public void setDevice_Remark(String device_Remark) {
		Device_Remark = device_Remark;
	}

	public String Device_Remark;

    public MyDeviceEntity() {
        super();
    }

	/**
	 * Returns true when Device_Level is 0 or negative; a level of 1 or higher gives false.
	 */
	public boolean isGeneration() {
		if (getDevice_Level() < 1)
			return true;
		else
			return false;
	}
	

	public Date getDevice_LastSyncTime() {
		return Device_LastSyncTime;
	}

	public void setDevice_LastSyncTime(Date device_LastSyncTime) {
		Device_LastSyncTime = device_LastSyncTime;
	}

	public Date Device_LastSyncTime;

	public int getDevice_RequiredAuthorization() {
		return Device_RequiredAuthorization;
	}

	public void setDevice_RequiredAuthorization(int device_RequiredAuthorization) {
		Device_RequiredAuthorization = device_RequiredAuthorization;
	}

	public int Device_RequiredAuthorization;
	
	/**
	 * Type 5 is the only value that makes this true.
	 */
	public boolean isSpeedBall(){
		return getDevice_Type() == 5;
	}
	
	/**
	 * Returns the display name looked up for Device_Type, not a dump of the fields, so the result
	 * can be an empty string.
	 */
	@Override
	public String toString() {
		return  getDeviceName(getDevice_Type());
	}

	// Entries of R.array.device_type are "<type>,<name>"
	private String getDeviceName(int deviceType){
        // Outside the China region no lookup happens and the name is always empty.
        if( !RegionUtils.isChinaRegion() ) return "";

		// Reads the resource through the application singleton, so SportApplication.getInstance()
		// must return an instance before toString is called.
		String resources[] = SportApplication.getInstance().getResources().getStringArray(R.array.device_type);
        for (int i = 0; i < resources.length; i++) {
            // Matching is by string prefix: for type 1, the first entry starting with "1" is
            // taken, and an entry for type 12 listed earlier would also match. The order of
            // entries in the array therefore matters.
            if (!resources[i].startsWith(deviceType + "")) continue;
            // Returns the text between the first and second comma. For example, the entry "3,Name"
            // gives "Name" for type 3. An entry with no comma would throw
            // ArrayIndexOutOfBoundsException.
            return resources[i].split(",")[1];
        }
		// Reached when no entry starts with the type number.
		return "";
	}

	/**
	 * Returns true if either the software version or the sub-version is positive. For example, 0
	 * and 2 give true, while 0 and 0 give false. Device_FirmwareVersion is not checked.
	 */
	public boolean firmwareExists(){
		return getDevice_SoftVersion() > 0 || getDevice_SoftSubVersion() > 0;
	}
}
