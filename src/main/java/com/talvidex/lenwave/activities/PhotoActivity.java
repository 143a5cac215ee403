/*
 * Previews, full screen, the images held by the ImageCache singleton, and lets the user page
 * through them and delete some before confirming. onCreate copies the cached bitmaps and paths
 * into local lists, builds one ImageView per bitmap, and shows them in PhotoPagerAdapter starting
 * at the "ID" extra. A delete removes the current index from bitmaps, filePaths and views together
 * and records the file name. Deleting the only remaining image clears the cache and the image
 * directory at once and closes. The enter button writes photoCount back and deletes the recorded
 * files; the exit button closes without doing either.
 */
package com.talvidex.lenwave.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.core.TempImageManager;
import com.talvidex.lenwave.core.drawing.ImageCache;
import com.talvidex.lenwave.core.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends Activity{
    private ViewPager viewPager;
    /**
     * Stays null until addPhotoView creates it.
     */
    private ArrayList<View> views = null;
    private PhotoPagerAdapter adapter;
    /**
     * Set by the page listener; it is the index every delete removes.
     */
    private int currentIndex;
    private TempImageManager photoStore = new TempImageManager();
    private ImageCache drawingManager = ImageCache.getInstance(this);
    /**
     * Starts from the cache's current index and drops by one per delete; it reaches the cache only
     * through the enter button.
     */
    public int photoCount;
    RelativeLayout rootLayout;
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public List<String> filePaths = new ArrayList<String>();
    /**
     * Holds file names taken with FileUtils.fileName, not full paths; the files are removed only
     * when the user confirms with enter.
     */
    public List<String> deletedPaths = new ArrayList<String>();


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        rootLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
        rootLayout.setBackgroundColor(0x70000000);

        for(int i=0;i<drawingManager.getBitmapCount();++i){
            bitmaps.add(drawingManager.getBitmap(i));
        }
        for(int i=0;i<drawingManager.getPathCount();++i){
            filePaths.add(drawingManager.getPath(i));
        }
        photoCount = drawingManager.getCurrentIndex();
        Button bt_exit = (Button)findViewById(R.id.photo_bt_exit);
        bt_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoActivity.this.finish();
            }

        });
        Button bt_del = (Button)findViewById(R.id.photo_bt_del);
        bt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the last image skips the enter step: the cache and temp directory are
                // cleared immediately.
                if(views.size() == 1){
                    drawingManager.clear();
                    photoStore.clearImageDir();
                    PhotoActivity.this.finish();
                }
                else {
                    // The same index is removed from bitmaps, filePaths and views so the three
                    // lists stay aligned by position.
                    bitmaps.remove(currentIndex);
                    deletedPaths.add(FileUtils.fileName(filePaths.get(currentIndex)));
                    filePaths.remove(currentIndex);
                    photoCount--;
                    // Clears the pager's children so the adapter can add the remaining views
                    // again; getItemPosition returning POSITION_NONE forces every page to be
                    // rebuilt.
                    viewPager.removeAllViews();
                    views.remove(currentIndex);
                    adapter.setViews(views);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        Button bt_enter = (Button)findViewById(R.id.photo_bt_enter);
        bt_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the deletions: the cache's index becomes the reduced count, then each
                // recorded file is deleted.
                drawingManager.setCurrentIndex(photoCount);
                for (int i = 0;i< deletedPaths.size();i++)
                    photoStore.deleteImage(deletedPaths.get(i));
                PhotoActivity.this.finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // One ImageView per copied bitmap, in cache order, so view positions match filePaths
        // indices.
        for(int i=0;i<bitmaps.size();++i)
            addPhotoView(bitmaps.get(i));
        adapter = new PhotoPagerAdapter(views);
        viewPager.setAdapter(adapter);
        Intent intent = getIntent();
        // The starting page comes from the "ID" extra and defaults to the first image.
        int ID = intent.getIntExtra("ID", 0);
        viewPager.setCurrentItem(ID);
    }

    /**
     * Creates the views list on first use, then appends a black-backed ImageView that fills the
     * pager.
     */
    private void addPhotoView(Bitmap bitmap) {
        if(views == null)
            views = new ArrayList<View>();
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(0xff000000);
        iv.setImageBitmap(bitmap);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        views.add(iv);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            currentIndex=position;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    };


    /**
     * Caches the view count, so setViews must be called after the list changes, before
     * notifyDataSetChanged.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private ArrayList<View> pageViews ;
        private int viewCount;

        public PhotoPagerAdapter(ArrayList<View> views) {
            this.pageViews = views;
            viewCount = (views==null ? 0 : views.size());
        }

        public void setViews(ArrayList<View> views){
            this.pageViews=views;
            viewCount = (views==null ? 0 : views.size());
        }

        public int getCount() {
            return viewCount;
        }

        /**
         * Positions are taken modulo viewCount to index into pageViews.
         */
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager)view).removeView(pageViews.get(position % viewCount));
        }

        public Object instantiateItem(View view, int position) {
            // Any exception from addView is ignored; the view is returned either way.
            try {
                ((ViewPager)view).addView(pageViews.get(position % viewCount),0);
            } catch (Exception e) {
            }
            return pageViews.get(position % viewCount);
        }

        public void finishUpdate(View arg0) {

        }
        @Override
        public int getItemPosition(Object object)   {
            return POSITION_NONE;
        }
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so a page matches when it is the same object.
            return view == object;
        }

    }
}
