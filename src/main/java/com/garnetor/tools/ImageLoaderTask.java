/*
 * Loads drawables by URL or local path, returning cached ones at once and otherwise fetching them
 * on a pool of five threads. Each fetched drawable is stored in a soft-reference cache and handed
 * to the caller's ImageCallback on the handler's thread. Remote images are decoded from
 * ImageSaveTask's stream and also saved to a folder in the app's data directory.
 */
package com.garnetor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.garnetor.common.DataValidityUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载类
 */
public class ImageLoaderTask {
    /**
     * Soft references let the garbage collector reclaim images; an entry whose referent was
     * cleared counts as a miss and is loaded again. Pool threads write it, so the map is
     * synchronized.
     */
    public Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the looper of the thread that constructs this object; callbacks run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * 给定图片路径获取图片
	 * 
	 * @param imageUrl 图片路径
	 * @param imageCallback 回调函数
	 * @return drawable 图片，未缓存时返回null并异步加载
	 */
	public Drawable loadDrawable(final String imageUrl, 
			final ImageCallback imageCallback) {

		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			// A cache hit returns the drawable directly and the callback is not called.
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		final Runnable runnable = new Runnable() {
			public void run() {

				try {

					final Drawable drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, new SoftReference<Drawable>(
							drawable));
					handler.post(new Runnable() {
						public void run() {
							imageCallback.imageLoaded(drawable);
						}
					});

				} catch (Exception e) {
					// The rethrown exception is held by the Future that submit returns, which is
					// discarded, so the callback never runs for that URL.
					throw new RuntimeException(e);
				}

			}

		};
		executorService.submit(runnable);

		// Null means the image will arrive through the callback; two calls for the same URL before
		// it loads both start a fetch.
		return null;
	}

	/**
	 * 根据图片的路径加载出图片
	 * 
	 * @param imageUrl 图片路径
	 */
	protected Drawable loadImageFromUrl(String imageUrl) {
		Drawable drawable = null;
		if ((imageUrl.indexOf("http://") >= 0) || (imageUrl.indexOf("HTTP://") >= 0)) {
			//网络地址就在网上去拿数据
			try {
				InputStream imgStream = ImageSaveTask.getImageStream(imageUrl);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(imgStream); // 从Stream转换成Bitmap，注意stream已无
				} finally {
					imgStream.close();
				}

				String imageName = DataValidityUtil.CutImageName(imageUrl);
				String myPath = "/data/data/com.garnetor.jinblog/images/";
				
				// Any URL containing "head" anywhere is saved into the head/y0 subfolder instead.
				if (imageUrl.indexOf("head") >= 0) {
					myPath = "/data/data/com.garnetor.jinblog/images/head/y0/";
				}
				
				ImageSaveTask.saveFile(bitmap, myPath , imageName);	//保存到本地   

                return new BitmapDrawable(bitmap);	//再由Bitmap对象创建drawable对象
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		else
		{
			//本地路径就在本地拿
			drawable = Drawable.createFromPath(imageUrl);
		}
		return drawable;

	}

	public interface ImageCallback {
		/**
		 * 回调函数，设置Drawable对象
		 */
		public void imageLoaded(Drawable imageDrawable);
	}
}
