/*
 * Carries one post through the image uploader: imagePaths lists local paths or http/https URLs,
 * tokenEntity supplies the upload token and URL domain, and images collects the uploaded results.
 */
package com.talvidex.lenwave.upload;

import com.talvidex.lenwave.core.TempImageManager;
import com.talvidex.lenwave.entities.ImageInfo;
import com.talvidex.lenwave.entities.TalkTokenEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TalkPost {

	public String text;
	public ArrayList<String> imagePaths;
	public String topic;
	
	public boolean sent;
	public String talkId;
	public String tag;

	
	public String content;
	public List<ImageInfo> images = new ArrayList<ImageInfo>();
	public int priority;
	public TalkTokenEntity tokenEntity;
	public String draftId;

	/**
	 * Deletes only the paths that begin, as text, with the temp image directory, leaving other
	 * files and URLs alone; an exception on one path is ignored and the loop goes on.
	 */
	public void deleteCachedImages() {

		if (imagePaths != null) {
			TempImageManager imageManager = new TempImageManager();
			for (int i = 0; i < imagePaths.size(); i++) {
				try {
					if (imagePaths.get(i).startsWith(imageManager
							.getImageDir().toString())) {
						File file = new File(imagePaths.get(i));
						file.delete();
					}
				} catch (Exception e) {

				}
			}
		}

	}
}
