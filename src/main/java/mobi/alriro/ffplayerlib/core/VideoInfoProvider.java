/*
 * Reads the device's external video media store into VideoItemInfo objects, and deletes video
 * files. getList queries the store with an optional selection and keeps only rows whose MIME type
 * is video/mp4. It then sorts them newest first by their date-taken value, using the inner
 * comparator. deleteVideoItemInfo deletes a file on disk and then broadcasts a media-scan request
 * for its path. Both methods depend on the Context given to the constructor.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoInfoProvider {

	/**
	 * Supplies the content resolver for queries and sends the scan broadcast. If it is null,
	 * getList skips the query and returns null.
	 */
	private Context context;
	/**
	 * 初始化内容提供者
	 * 
	 * @param context
	 *            上下文对象
	 */
	public VideoInfoProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * Passes a null selection, so every row in the external video table is read; rows are still
	 * limited to mp4 afterwards.
	 */
	public List<VideoItemInfo> getList(){
		return getList(null);
	}
	
	
	
	public void deleteVideoItemInfo(VideoItemInfo itemInfo) {
		File file=new File(itemInfo.getPath());
		if(file.exists()){
			file.delete();
		}
		// The scan broadcast is sent even when the file did not exist, so the media store is asked
		// to recheck the path either way.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri vcontentUri = Uri.fromFile(file);
		mediaScanIntent.setData(vcontentUri);
		context.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * 获取手机现有的媒体文件
	 * 
	 * @return List集合，里面含有VideoItemInfo对象
	 */
	@SuppressWarnings("resource")
	public List<VideoItemInfo> getList(String select) {
		// Stays null when the context is null or the query returns no cursor.
		List<VideoItemInfo> list = null;
		if (null != context) {
			ContentResolver resolver = context.getContentResolver();
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			try {
				Cursor cursor = resolver.query(uri, null, select, null, null);
				if (null != cursor) {
					list = new ArrayList<VideoItemInfo>();
					cursor.moveToFirst();
					
					// An empty result returns null rather than an empty list. A non-empty result
					// with no mp4 rows returns an empty list.
					if(cursor.getCount()==0){
						cursor.close();
						return null;
					}
						
					do {
						int idindex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
						int id = cursor.getInt(idindex);
						int titleindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE);
						String title = cursor.getString(titleindex);
						int albumindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ALBUM);
						String album = cursor.getString(albumindex);
						int artistindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST);
						String artist = cursor.getString(artistindex);
						int display_nameindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
						String display_name = cursor.getString(display_nameindex);
						int mime_typeindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE);
						String mime_type = cursor.getString(mime_typeindex);
						int pathindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
						String path = cursor.getString(pathindex);
						int date_takenindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_TAKEN);
						String date_taken = cursor.getString(date_takenindex);
						int durationindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
						long duration = cursor.getInt(durationindex);
						int sizeindex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
						long size = cursor.getLong(sizeindex);
						
						VideoItemInfo videoItemInfo = new VideoItemInfo(id, title, album, artist, display_name, mime_type, path, size, duration);
						// The name is whatever follows the last slash, e.g. /sdcard/DCIM/a.mp4
						// gives a.mp4. A path with no slash is used whole, since lastIndexOf gives
						// -1 and the substring starts at 0.
						videoItemInfo.setName(path.substring(path.lastIndexOf("/")+1,path.length()));
						// The date-taken string becomes the added time, which is the only key the
						// comparator sorts on.
						videoItemInfo.setAddedTime(date_taken);
						videoItemInfo.setVideo(true);
						
						// Only rows that are exactly video/mp4 are kept; every other row is read
						// and then dropped.
						if("video/mp4".equals(mime_type)){
							list.add(videoItemInfo);
						}
						
					} while (cursor.moveToNext());
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(null!=list){
			SortComparator comparator = new SortComparator();
			// If Long.valueOf cannot parse a date string, the exception leaves the sort early and
			// is printed. The list is then returned in whatever order the sort left it.
			try {
				Collections.sort(list,comparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	/**
	 * 内部类，排序
	 * 
	 */
	private class SortComparator implements Comparator<VideoItemInfo> {
		@Override
		public int compare(VideoItemInfo videoItemInfo1, VideoItemInfo videoItemInfo2) {
			String addedTime1 = videoItemInfo1.getAddedTime();
			String addedTime2 = videoItemInfo2.getAddedTime();
			long time1 = 0;
			long time2 = 0;
			if(null!=addedTime1 && null!=addedTime2){
				time1 = Long.valueOf(addedTime1);
				time2 = Long.valueOf(addedTime2);
			}else{
				return 0;
			}
			if (time1 > time2) {
				return -1;
			} else if (time1 < time2) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
