/*
 * Uploads the images of queued posts to Qiniu storage one post at a time and tells a listener as
 * each post ends. enqueue appends to a synchronized list and, when idle, sends message 1643, whose
 * handler calls uploadNext to start the head post. Posts with images run an ImageUploadTask on the
 * thread pool, and its per-image callbacks count toward completion. notifyDone then removes the
 * post, calls the listener and sends 1643 again, so the queue drains in order. state is 37 when
 * idle and 35 while busy, and setListener must precede the first finished post because finishTalk
 * calls the listener without a check.
 */
package com.talvidex.lenwave.imageupload;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talvidex.lenwave.core.net.FileDownloader;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.core.util.ImageUtils;
import com.talvidex.lenwave.entities.ImageInfo;
import com.talvidex.lenwave.services.ServerUrls;
import com.talvidex.lenwave.upload.TalkPost;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkImageUploader {
	
	private List<TalkPost> pending = Collections.synchronizedList(new ArrayList<TalkPost>());
	private Context context;

	private static TalkImageUploader instance;
	
	private UploadManager uploader;
	private int state;
	private ImageUploadTask task;
	private UploadListener listener;
	
	/**
	 * Bound to the Looper of the thread that builds the uploader, so that thread must have one; it
	 * acts only on message 1643.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1643){
				uploadNext();
			}
		}
	};
	
	public TalkImageUploader(Context context){
		this.context = context;
		this.pending.clear();
		// Qiniu's upload host (zone 0) follows the server setting, as the app's own roots do.
		Uri upload = Uri.parse(ServerUrls.root("https://upload.qiniup.com/"));
		Configuration config = new Configuration.Builder()
		        .chunkSize(512 * 1024)
		        .putThreshhold(1024 * 1024)
		        .connectTimeout(10)
		        .useHttps("https".equals(upload.getScheme()))
		        .responseTimeout(60)
		        .zone("upload.qiniup.com".equals(upload.getHost()) ? FixedZone.zone0 : new FixedZone(new String[]{upload.getAuthority()}))
		        .build();
		
		uploader = new UploadManager(config);
		this.state = 37;
	}
	
	/**
	 * Lazily creates one shared instance; later calls return it and ignore their context argument.
	 */
	public static TalkImageUploader getInstance(Context context){
		if(instance == null){
			instance = new TalkImageUploader(context);
		}
		return instance;
	}

	public void enqueue(TalkPost post){
		// A null post is ignored. Only an idle uploader starts work; a busy one picks the new post
		// up after the current post finishes.
		if(post == null) return;
		this.pending.add(post);
	
		if(this.state == 37){
			this.state = 35; // a second post enqueued before the start message runs waits its turn
			handler.obtainMessage(1643).sendToTarget(); // 开始上传
		}
	}
	
	private void uploadNext(){
		if(pending.size() > 0){
			this.state = 35;
			// The head is read but not removed; finishTalk removes it, so it stays at index 0
			// while its images upload.
			startUpload(this.pending.get(0));
		}else{
			this.state = 37; // 空闲
		}
	}
	
	private void startUpload(TalkPost talk){
		List<String> imagePaths = talk.imagePaths;
		// Posts without images finish at once, with no background task, and the next one starts.
		if(imagePaths == null || imagePaths.size() == 0){
			finishTalk(talk);
			handler.obtainMessage(1643).sendToTarget();
		}else{
			task = new ImageUploadTask(talk);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	private void finishTalk(TalkPost talk){
		this.pending.remove(talk);
		this.listener.onTalkUploaded(talk);
	}
	
	public void setListener(UploadListener listener){
		this.listener = listener;
	}
	
	public static interface UploadListener{
		public void onTalkUploaded(TalkPost talk);
	}
	
	/**
	 * Runs without params: the post comes from the constructor, and completion is signalled by
	 * upload callbacks rather than by the background result.
	 */
	class ImageUploadTask extends AsyncTask<TalkPost, TalkPost, TalkPost>{
		private TalkPost post;
		private int uploadedCount;
		private FileDownloader downloader = new FileDownloader();
		
		public ImageUploadTask(TalkPost post){
			this.post = post;
		}
		
		@Override
		protected TalkPost doInBackground(TalkPost... params) {
			return uploadImages(params);
		}
		
		@Override
		protected void onProgressUpdate(TalkPost... values) {
			notifyDone(values);
		}
		
		/**
		 * Runs off the main thread. URL paths are downloaded first and a failed download is
		 * skipped; the post completes once every path is skipped or its callback has arrived.
		 */
		protected TalkPost uploadImages(TalkPost... params){
			final List<String> imagePaths = this.post.imagePaths;
			this.post.images = new ArrayList<ImageInfo>();
			uploadedCount = 0;
			for(int i=0;i<imagePaths.size();i++){
				String path = imagePaths.get(i);
				
				File source;
				if(path.startsWith("http://") || path.startsWith("https://")){
					source = downloader.downloadSync(path);
				}else{
					source = new File(imagePaths.get(i));
				}
				
				if(source == null){
					// 下载失败则跳过该图片; it counts as done, like a failed upload, on the thread where
					// the upload callbacks count, so the post still completes.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if(++uploadedCount == imagePaths.size()){
								notifyDone(post);
							}
						}
					});
					continue;
				}
				
				// The compressed copy is uploaded under talk/images/ with a unique name, but width
				// and height are read from the original source.
				final File file = ImageUtils.compressAndRotate(context, source);
				final String relKey = "talk/images/" + FileUtils.generateUniqueName(file.getName());
				final ImageInfo imageInfo = ImageUtils.getImageInfo(source);
				uploader.put(file, relKey, post.tokenEntity.token, new UpCompletionHandler() {

					@Override
					public void complete(String key, com.qiniu.android.http.ResponseInfo info,
							JSONObject response) {
						// Every callback counts, success or failure, so a failed upload does not
						// stall the post. Only a non-null response with a key adds an ImageInfo,
						// and images are added in callback order, which need not follow path
						// order. For example, three paths with one failed download and one null
						// response finish with one image.
						uploadedCount ++;
						if(response != null){
							ImageInfo imageInfoOfServer = new ImageInfo();
							try {
								imageInfoOfServer.width = imageInfo.width;
								imageInfoOfServer.height = imageInfo.height;
								String resultKey = response.getString("key");
								imageInfoOfServer.url = post.tokenEntity.domain + resultKey;
								if(info != null){
									imageInfoOfServer.length = info.totalSize;
									imageInfoOfServer.ext = FileUtils.fileExtension(file.getName());
								}
								
								post.images.add(imageInfoOfServer);
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						if(uploadedCount == imagePaths.size()){
							notifyDone(post);
						}
					}
					
				}
				, null);
			}
			
			return null;
		}
		protected void notifyDone(TalkPost... params){
			finishTalk(params[0]);
			handler.obtainMessage(1643).sendToTarget();
		}
	}
}
