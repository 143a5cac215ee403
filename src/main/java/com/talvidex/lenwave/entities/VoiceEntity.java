/*
 * Serializable voice-pack record built on EntityBase: metadata, a download address and count, a
 * device type, used and downloaded flags, and a preview flag that afinal leaves out. Two methods
 * build local file locations in a voice folder inside the app directory, one named by Voice_ID and
 * one by Voice_Title. Each of them creates the folder if it is missing, on every call, before
 * returning a path.
 */
package com.talvidex.lenwave.entities;

import com.talvidex.lenwave.core.db.EntityBase;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.litesuits.orm.db.annotation.Ignore;

import java.io.File;
import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class VoiceEntity extends EntityBase implements Serializable {

	@Ignore
	@Transient
	private static final long serialVersionUID = 1L;

	public int Voice_ID;
	public long Voice_Size;
	public String Voice_Title;
	public String Voice_Description;
	public String Voice_Author;
	public String Voice_DownloadUrl;
	public int Voice_DownloadCount;
	public int Voice_DeviceType;
	public boolean Voice_isUsed;
	/**
	 * A stored flag only; neither path method checks it or whether the file exists.
	 */
	public boolean isDownloaded;

	@Transient
	public boolean isPreview;

	public int getVoice_ID() {
		return Voice_ID;
	}

	public void setVoice_ID(int voice_ID) {
		Voice_ID = voice_ID;
	}

	public long getVoice_Size() {
		return Voice_Size;
	}

	public void setVoice_Size(long voice_Size) {
		Voice_Size = voice_Size;
	}

	public String getVoice_Title() {
		return Voice_Title;
	}

	public void setVoice_Title(String voice_Title) {
		Voice_Title = voice_Title;
	}

	public String getVoice_Description() {
		return Voice_Description;
	}

	public void setVoice_Description(String voice_Description) {
		Voice_Description = voice_Description;
	}

	public String getVoice_Author() {
		return Voice_Author;
	}

	public void setVoice_Author(String voice_Author) {
		Voice_Author = voice_Author;
	}

	public String getVoice_DownloadUrl() {
		return Voice_DownloadUrl;
	}

	public void setVoice_DownloadUrl(String voice_DownloadUrl) {
		Voice_DownloadUrl = voice_DownloadUrl;
	}

	public int getVoice_DownloadCount() {
		return Voice_DownloadCount;
	}

	public void setVoice_DownloadCount(int voice_DownloadCount) {
		Voice_DownloadCount = voice_DownloadCount;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean downloaded) {
		isDownloaded = downloaded;
	}

	public int getVoice_DeviceType() {
		return Voice_DeviceType;
	}

	public void setVoice_DeviceType(int Voice_DeviceType) {
		this.Voice_DeviceType = Voice_DeviceType;
	}

	/**
	 * Returns a File path, not the file contents, and does not check that the file exists; for
	 * example, Voice_ID 12 gives <appDir>/voice/12.
	 */
	public File getPath() {
		File dir = new File(StoragePaths.getAppDir(), "voice");
		// mkdirs also creates any missing parent folders, and its boolean result is ignored, so a
		// failure still returns the path.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir.getAbsolutePath() + "/" + getVoice_ID());
	}
	/**
	 * Same folder, but the file is named by title; a null title yields a file named null through
	 * string concatenation.
	 */
	public File getTitlePath() {
		File dir = new File(StoragePaths.getAppDir(), "voice");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir.getAbsolutePath() + "/" + getVoice_Title());
	}

	public boolean isVoice_isUsed() {
		return Voice_isUsed;
	}

	public void setVoice_isUsed(boolean voice_isUsed) {
		Voice_isUsed = voice_isUsed;
	}
}
