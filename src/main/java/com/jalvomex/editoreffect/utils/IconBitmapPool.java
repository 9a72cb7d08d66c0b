/*
 * Loads small cropped bitmaps for URIs on background threads and hands them to a listener on the
 * thread owning the handler, optionally caching them by URI string. Two separate caches exist: one
 * for the fixed gallery size of a sixth of the screen width, one for caller-given sizes. Caching
 * is decided at construction from the screen width: wide screens get a larger limit and narrow
 * ones skip caching entirely. Callers receive bitmaps only through the listener; the boolean
 * result says whether the request was dropped instead.
 */
package com.jalvomex.editoreffect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import com.jalvomex.editoreffect.application.RightVideoApplication;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class IconBitmapPool {
	private static IconBitmapPool pool;
	/**
	 * Entry count above which a cache is emptied; 128 by default, 256 on screens at least 1080
	 * pixels wide.
	 */
	private int poolSize=128;
	/**
	 * False on screens 540 pixels wide or less, where every request is cropped afresh and nothing
	 * is stored.
	 */
	private boolean isCache=true;
	/**
	 * Keyed by URI string; holds crops at bitmapSize for the first getBitmap overload.
	 */
	private final LinkedHashMap<String, Bitmap> map=new LinkedHashMap<String, Bitmap>();
	/**
	 * Cache of the sized overload, keyed by URI alone, so a hit returns whatever size first filled
	 * that entry.
	 */
	private final LinkedHashMap<String, Bitmap> map2=new LinkedHashMap<String, Bitmap>();
	/**
	 * Bound to the looper of the thread that first builds the pool, so the pool must first be
	 * obtained on a thread with a looper, normally the main one, for callbacks to arrive there.
	 */
	private Handler handler=new Handler();

	/**
	 * A sixth of the screen width, e.g. 180 on a 1080 pixel wide screen.
	 */
	private int bitmapSize=galleryMaxSize();
	
	public static IconBitmapPool getSingleton(){
		if(pool==null){
			pool=new IconBitmapPool();
		}
		return pool;
	}
	private IconBitmapPool(){
		int width = ScreenInfoUtil.screenWidth(RightVideoApplication.context);
		if(width>=1080){
			poolSize= 256;
		}else if(width<=540){
			isCache=false;
		}
	}

	/**
	 * Returns true only when the cache was over its limit and got emptied; the listener is then
	 * never called and the caller must request again.
	 */
	public synchronized boolean getBitmap(final Context context, final Uri imgUri, final OnBitmapCropListener listener){
		if(!isCache){
			new Thread(){
				public void run() {
					final Bitmap bitmap=SampleBitmapCrop.CropItemImage(
							context, imgUri, bitmapSize);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onBitmapCropFinish(bitmap);
						}
					});
				};
			}.start();
			return false;
		}
		// Over the limit both maps are emptied without recycling: views may still show the
		// bitmaps handed out.
		if(map.size()>poolSize){
			drop();
			return true;
		}else{
			final Bitmap bitmap=map.get(imgUri.toString());
			// A cached bitmap recycled by clear or clearMap counts as a miss and is cropped again.
			if(bitmap!=null&&!bitmap.isRecycled()){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onBitmapCropFinish(bitmap);
					}
				});
			}else{
				
				new Thread(){
					public void run() {
						final Bitmap bitmap=SampleBitmapCrop.CropItemImage(
								context, imgUri, bitmapSize);
						synchronized (map) {
							// A failed crop stores null, which the next lookup treats as a miss;
							// the listener receives null too.
							map.put(imgUri.toString(), bitmap);
						}
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onBitmapCropFinish(bitmap);
							}
						});
					};
				}.start();
				
			}
		}
		return false;
	}
	/**
	 * Same flow as the other overload but crops to size and uses the second cache; drop empties
	 * both caches, so passing either limit also discards the other's entries.
	 */
	public synchronized boolean getBitmap(final Context context, final Uri imgUri, final OnBitmapCropListener listener, final int size){
		if(!isCache){
			new Thread(){
				public void run() {
					final Bitmap bitmap=SampleBitmapCrop.CropItemImage(
							context, imgUri, size);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							listener.onBitmapCropFinish(bitmap);
						}
					});
				};
			}.start();
			return false;
		}
		if(map2.size()>poolSize){
			drop();
			return true;
		}else{
			final Bitmap bitmap=map2.get(imgUri.toString());
			if(bitmap!=null&&!bitmap.isRecycled()){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						listener.onBitmapCropFinish(bitmap);
					}
				});
			}else{
				
				new Thread(){
					public void run() {
						final Bitmap bitmap=SampleBitmapCrop.CropItemImage(
								context, imgUri, size);
						synchronized (map2) {
							map2.put(imgUri.toString(), bitmap);
						}
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onBitmapCropFinish(bitmap);
							}
						});
					};
				}.start();
				
			}
		}
		return false;
	}
	/**
	 * Recycles and removes only the gallery-size cache, leaving the sized cache intact; drawing a
	 * recycled bitmap throws, so views must stop using them first.
	 */
	public void clearMap(){
		synchronized (map) {
			Collection<Bitmap> collection=map.values();
			Iterator<Bitmap> iterator=collection.iterator();
			while(iterator.hasNext()){
				Bitmap tmp=iterator.next();
				if(tmp!=null&&!tmp.isRecycled()){
					tmp.recycle();
				}
			}
			map.clear();
		}
	}
	private void drop(){
		synchronized (map) {
			map.clear();
		}
		synchronized (map2) {
			map2.clear();
		}
	}
	/**
	 * Recycles and empties both caches.
	 */
	public void clear(){
		synchronized (map) {
			Collection<Bitmap> collection=map.values();
			Iterator<Bitmap> iterator=collection.iterator();
			while(iterator.hasNext()){
				Bitmap tmp=iterator.next();
				if(tmp!=null&&!tmp.isRecycled()){
					tmp.recycle();
				}
			}
			map.clear();
		}
		synchronized (map2) {
			Collection<Bitmap> collection=map2.values();
			Iterator<Bitmap> iterator=collection.iterator();
			while(iterator.hasNext()){
				Bitmap tmp=iterator.next();
				if(tmp!=null&&!tmp.isRecycled()){
					tmp.recycle();
				}
			}
			map2.clear();
		}
	}

	public boolean isCache() {
		return isCache;
	}

	private int galleryMaxSize() {
		return ScreenInfoUtil.screenWidth(RightVideoApplication.context)/6;
	}
}
