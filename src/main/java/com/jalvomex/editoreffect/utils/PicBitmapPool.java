/*
 * Holds the single most recent bitmap handed in so another part of the app can read it back; clear
 * recycles it.
 */
package com.jalvomex.editoreffect.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PicBitmapPool {
    private static PicBitmapPool pool;
    private final List<Bitmap> list=new ArrayList<Bitmap>();
    private int poolSize=1;

    public static PicBitmapPool getSingleton(){
        if(pool==null){
            pool=new PicBitmapPool();
        }
        return pool;
    }
    private PicBitmapPool(){ }

    /**
     * With a limit of one, each call removes the previous bitmap without recycling it, then stores
     * the new one.
     */
    public synchronized void setBitmap(Bitmap b){
        if(list.size()== poolSize)
            list.remove(0);
        synchronized (list) {
            list.add(b);
        }
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been set or after clear.
     */
    public synchronized Bitmap getBitmap(){
        return list.get(0);
    }

    public void clear(){
        synchronized (list) {
            for(Bitmap b:list)
                if(b!=null&&!b.isRecycled())
                    b.recycle();
            list.clear();
        }
    }

}
