/*
 * Holds one process-wide, ordered list of image paths, paired index by index with weakly held
 * bitmaps, plus a current position for whoever browses them. getInstance builds the single
 * instance from the first context passed and returns it to later callers, whatever context they
 * give. A bitmap may be collected once nothing else holds it, so getBitmap can return null for a
 * valid index. clear recycles the bitmaps still alive and resets the position to 0.
 */
package com.talvidex.lenwave.core.drawing;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageCache extends ContextWrapper{
	private static ImageCache instance;
	
	private List<String> paths;
	private List<WeakReference<Bitmap>> bitmaps;
	private int currentIndex;
	
	public ImageCache(Context base) {
		super(base);
		
		paths = new ArrayList<String>();
		bitmaps = new ArrayList<WeakReference<Bitmap>>();
	}
	
	public static ImageCache getInstance(Context base){
		
		if (instance == null){
			instance = new ImageCache(base);
		}
		
		return instance;
	}
	
	public int getPathCount(){
		return paths.size();
	}
	
	public int getBitmapCount(){
		return bitmaps.size();
	}
	
	public Bitmap getBitmap(int index){
		
		WeakReference<Bitmap> wBmp = bitmaps.get(index);
		Bitmap bmp = wBmp.get();
		if(bmp!=null){
			return bmp;
		}
		
		return null;
	}
	
	public String getPath(int index){
		return paths.get(index);
	}
	
	public int getCurrentIndex(){
		return currentIndex;
	}
	
	public void clear(){
		
		for (int i=getBitmapCount()-1;i>=0;i--){
			Bitmap bmp = getBitmap(i);
			if (bmp!=null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}
		this.bitmaps.clear();
		this.paths.clear();
		this.currentIndex=0;
	}
	
	
	/**
	 * Adds a picture (its file and its bitmap, held weakly) at the end.
	 */
	public void addImage(String path, Bitmap bitmap){
		paths.add(path);
		bitmaps.add(new WeakReference<Bitmap>(bitmap));
	}

	public void setCurrentIndex(int index){
		currentIndex = index;
	}
}
