/*
 * Builds a list of media entries from the device media store, limited to files lying directly in
 * the app's save folder on external storage, and lets callers delete one entry. getList runs a
 * video query and then an audio query with the same path filter, and each cursor row is turned
 * into a VideoItemInfo by initVideoCursor or initAudioCursor, which append to one shared list.
 * Video rows are kept only when their MIME type is video/mp4, while audio rows are all kept. The
 * combined list is sorted newest first by SortComparator. Failures are printed and swallowed, so
 * the caller always receives a non-null list, possibly empty.
 */
package com.jalvomex.editoreffect.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.AppContext;

public class StudioInfoProvider {
    /**
     * Used for every content resolver query and for the scanner broadcast; getList returns an
     * empty list when it is null, but deleteVideoItemInfo needs it non-null.
     */
    private Context context;
    public StudioInfoProvider(Context context) {
        this.context=context;
    }
    public List<VideoItemInfo> getList() {
        List<VideoItemInfo> videoItemInfos=null;
        if(context!=null){
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                if(sdcard !=null){
                    // The folder root the selection matches against, built from the external
                    // storage absolute path and the save folder name.
                    String rootPath=sdcard.getAbsolutePath()+"/"+ AppContext.save_folder_name;
                    // only files directly inside the save folder, not in its subfolders
                    String selection =MediaStore.MediaColumns.DATA+" LIKE '"+rootPath+"%' AND "+MediaStore.MediaColumns.DATA+" NOT LIKE '"+rootPath+"/%/%'";
                    // A null projection returns every column, so the init methods can look each
                    // column up by name. Worked trace for a root R: a row whose DATA is R/a.mp4
                    // matches the first LIKE and does not match R/%/%, so it is kept, while
                    // R/sub/b.mp4 matches R/%/% and is dropped.
                    Cursor cursor=context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
                    if(cursor!=null){
                        // The list exists as soon as the video cursor is non-null, even when the
                        // cursor holds no rows.
                        videoItemInfos=new ArrayList<>();
                        cursor.moveToFirst();
                        // moveToFirst has already run; with zero rows the do-while would read from
                        // an invalid position, so the empty case only closes the cursor.
                        if (cursor.getCount () == 0) {
                            cursor.close();
                        } else {
                            // The do-while handles the row that moveToFirst positioned, then
                            // advances until moveToNext returns false.
                            do {
                                initVideoCursor(cursor,videoItemInfos);
                            } while (cursor.moveToNext());
                            cursor.close();
                        }
                    }
                    // Same selection, so the same folder rule applies; audio entries are appended
                    // after the video entries and only the later sort mixes them.
                    Cursor audio_cursor=context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
                    if(audio_cursor!=null){
                        // Still null here when the video query returned no cursor.
                        if(videoItemInfos==null){
                            videoItemInfos=new ArrayList<>();
                        }
                        audio_cursor.moveToFirst();
                        if (audio_cursor.getCount () == 0) {
                            audio_cursor.close();
                        } else {
                            do {
                                initAudioCursor(audio_cursor,videoItemInfos);
                            } while (audio_cursor.moveToNext());
                            audio_cursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a missing column from getColumnIndexOrThrow, ends the
                // scan; entries added before it stay in the list.
                e.printStackTrace();
            }
        }
        if(videoItemInfos==null){
            videoItemInfos=new ArrayList<>();
        }
        // Sorting only matters with two or more entries.
        if(videoItemInfos.size()>1){
            SortComparator comparator = new SortComparator();
            try {
                // If the comparator throws, for example on an added time that is not a number, the
                // error is printed and the list is returned as it stands.
                Collections.sort(videoItemInfos, comparator);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return videoItemInfos;
    }

    /**
     * Deletes the file at the item's path if it exists, then asks the media scanner to rescan that
     * file URI so the media store can drop the entry; the broadcast is sent even when the file was
     * already gone or delete returned false.
     */
    public void deleteVideoItemInfo(VideoItemInfo videoItemInfo) {
        File file =new File(videoItemInfo.getPath());
        if(file.exists()){
            file.delete();
        }
        //通知图库更新
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scannerIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Maps one video row to a VideoItemInfo. DATE_MODIFIED is in seconds and is scaled to
     * milliseconds, so 1500000000 becomes 1500000000000, stored as a decimal string for the
     * comparator.
     */
    private void initVideoCursor(Cursor cursor,List<VideoItemInfo> list) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        long dateAdd=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED))*1000;
        // Duration is read as an int and widened to long.
        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        VideoItemInfo videoItemInfo=new VideoItemInfo(id,title,album,artist,displayName,mimeType,path,size,duration);
        // The name is the text after the last slash, so a/b/c.mp4 gives c.mp4; a path with no
        // slash gives lastIndexOf -1 and keeps the whole path.
        videoItemInfo.setName(path.substring(path.lastIndexOf("/")+1,path.length()));
        videoItemInfo.setAddedTime(String.valueOf(dateAdd));
        videoItemInfo.setVideo(true);
        // Rows with any other MIME type are built and then discarded.
        if("video/mp4".equals(mimeType)){
            list.add(videoItemInfo);
        }
    }
    /**
     * Same mapping as initVideoCursor but from the audio columns, marked as not video and added
     * whatever its MIME type.
     */
    private void initAudioCursor(Cursor cursor,List<VideoItemInfo> list) {
        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        long dateAdd=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))*1000;
        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
        VideoItemInfo videoItemInfo=new VideoItemInfo(id,title,album,artist,displayName,mimeType,path,size,duration);
        videoItemInfo.setName(path.substring(path.lastIndexOf("/")+1,path.length()));
        videoItemInfo.setAddedTime(String.valueOf(dateAdd));
        videoItemInfo.setVideo(false);
        list.add(videoItemInfo);
    }

    private class SortComparator implements Comparator<VideoItemInfo>{

        @Override
        public int compare(VideoItemInfo o1, VideoItemInfo o2) {
            String date1=o1.getAddedTime();
            String date2=o2.getAddedTime();
            long d1=0L,d2=0L;
            if(date1!=null&&date2!=null){
                d1= Long.valueOf(date1);
                d2= Long.valueOf(date2);
            }
            if(d1>d2){
                return -1;
            }else if(d1<d2){
                return 1;
            }else{
                return 0;
            }
        }
    }
}
