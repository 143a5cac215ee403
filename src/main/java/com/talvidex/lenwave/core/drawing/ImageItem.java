/*
 * Serializable record of one image's paths, id and selection state.
 */
package com.talvidex.lenwave.core.drawing;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
	public String imageId;
}
