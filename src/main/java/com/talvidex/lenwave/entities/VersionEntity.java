/*
 * Serializable description of an app release: a version string, a release note, a download address
 * and a required-update flag, each read and written through a getter and setter. The id field
 * carries afinal's @Id key but has no accessor, so code outside the class can neither read nor set
 * it.
 */
package com.talvidex.lenwave.entities;

import com.litesuits.orm.db.annotation.Ignore;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * app版本实体类
 */
public class VersionEntity implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;
	
	@Id
	private int id;
	
	// 新版本的版本号
	private String Application_Version;
	// 新版本的更新日志
	private String Application_Note;
	// 新版本的下载地址
	private String Application_DownloadUrl;
	// 是否强制更新
	private boolean Application_Required;

	public String getApplication_Version() {
		return Application_Version;
	}

	public void setApplication_Version(String application_version) {
		this.Application_Version = application_version;
	}

	public String getApplication_Note() {
		return Application_Note;
	}

	public void setApplication_Note(String application_note) {
		this.Application_Note = application_note;
	}

	public String getApplication_DownloadUrl() {
		return Application_DownloadUrl;
	}

	public void setApplication_DownloadUrl(String application_downloadUrl) {
		this.Application_DownloadUrl = application_downloadUrl;
	}

	/**
	 * A plain boolean, so it is false unless set, which is the Java default.
	 */
	public boolean isApplication_Required() {
		return Application_Required;
	}

	public void setApplication_Required(boolean application_required) {
		this.Application_Required = application_required;
	}

}
