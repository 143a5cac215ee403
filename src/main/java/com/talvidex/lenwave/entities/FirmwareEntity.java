/*
 * Describes one firmware package as public fields: device type, hardware and software versions,
 * mode, download URL, file name, size and note. getPath maps the package to a file in a firmwares
 * folder under the app directory, creating the folder on demand. deleteFile removes that file if
 * present.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.storage.StoragePaths;

import java.io.File;
import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 固件
 * 
 */
public class FirmwareEntity implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * 标识
	 */
	public int Firmware_Id;

	/**
	 * 设备类型
	 */
	public int Firmware_DeviceType;

	/**
	 * 版本号
	 */
	public int Firmware_Version;

	/**
	 * 子版本号
	 */
	public int Firmware_SubVersion;
	
	
	/**
	 * 软件版本号
	 */
	public int Firmware_Software_Version;
	
	/**
	 * 子软件版本号
	 */
	public int Firmware_Software_SubVersion;
	
	/**
	 * 数据模式
	 */
	public int Firmware_Mode;

	/**
	 * 下载路径
	 */
	public String Firmware_DownloadUrl;

	/**
	 * 文件名称
	 */
	public String Firmware_FileName;

	/**
	 * 固件大小
	 */
	public int Firmware_Size;

	/**
	 * 固件描述
	 */
	public String Firmware_Note;

	/**
	 * 得到文件路径
	 * 
	 * @return
	 */
	public File getPath() {
		// mkdirs runs whenever the folder is missing and its result is ignored, so every caller,
		// deleteFile included, may create the folder.
		File dir = new File(StoragePaths.getAppDir(), "firmwares");
		if (!dir.exists())
			dir.mkdirs();
		return new File(dir.getAbsolutePath() + "/" + this.Firmware_FileName);
	}

	/**
	 * 删除本地文件
	 */
	public void deleteFile() {
		if (this.getPath().exists())
			this.getPath().delete();
	}
}
