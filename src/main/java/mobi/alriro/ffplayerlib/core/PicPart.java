/*
 * Holds one picture of a project with its duration and orientation edits, and produces transformed
 * copies on request. getBitmap takes the bitmap held in memory, or else loads the named one from
 * BitmapIoCache, and passes it through rotation, then flip, then mirror. clone carries the picture
 * only by name.
 */
package mobi.alriro.ffplayerlib.core;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import mobi.alriro.lib.io.BitmapIoCache;

public class PicPart {
    private boolean mirror;
    private boolean flip;
    /**
     * With this default gap, a 1000 ms part yields 20 frames.
     */
    private double frameWaitTime =50f;
    private Bitmap bitmap;
    private long lengthInTime;
    private float scale=1;
    private int rotate=0;
    private String bmpName;
    public PicPart(Bitmap bitmap,long lengthInTime) {
        this.bitmap = bitmap;
        this.lengthInTime=lengthInTime;
        if(bitmap!=null){
            // Width over height, e.g. 1920x1080 gives about 1.778; a null bitmap leaves it at 1.
            scale= (float) bitmap.getWidth()/bitmap.getHeight();
        }
    }
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap() {
        // The cache is read only when no bitmap is held; with neither a bitmap nor a name, null is
        // returned.
        if(this.bitmap==null&&bmpName!=null){
            return creBmp(BitmapIoCache.getBitmap565(bmpName));
        }
        if(this.bitmap!=null)
            return creBmp(bitmap);
        return this.bitmap;
    }
    /**
     * Three createBitmap passes run in order: rotate, flip (vertical scale -1), mirror (horizontal
     * scale -1); a pass whose flag is off uses an identity matrix. A null input is returned as
     * null.
     */
    private Bitmap creBmp(Bitmap b){
        if(b!=null){
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            Bitmap tempbmp =Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),matrix,true);

            if(tempbmp!=null){
                Matrix fm = new Matrix();
                if(flip)
                    fm.setScale(1,-1);
                Bitmap flipbmp=Bitmap.createBitmap(tempbmp,0,0,tempbmp.getWidth(),tempbmp.getHeight(),fm,true);
                if(flipbmp!=null){
                    Matrix mm=new Matrix();
                    if(mirror)
                        mm.setScale(-1,1);
                    Bitmap mirrorbmp=Bitmap.createBitmap(flipbmp,0,0,flipbmp.getWidth(),flipbmp.getHeight(),mm,true);
                    return mirrorbmp;
                }

            }
        }
        return b;
    }

    public String getBmpName() {
        return bmpName;
    }

    /**
     * Scale is taken from the caller here rather than measured from a bitmap.
     */
    public void setBmpName(String bmpName,float scale) {
        this.bmpName = bmpName;
        this.scale=scale;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }
    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }
    public int getFrameLength(){
        // 1000/50 gives 20; 1025/50 = 20.5 rounds to 21.
        return (int) Math.round(lengthInTime/frameWaitTime);
    }

    public float getPicScale() {
        return scale;
    }
    /**
     * Only the held bitmap is recycled; copies handed out by getBitmap are left alone.
     */
    public void release(){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        // A single wrap step: 450 becomes 90 and -90 becomes 270, so inputs from -360 up to 719
        // land in 0 to 359.
        if (rotate>=360)rotate=rotate-360;
        if(rotate<0)rotate=rotate+360;
        this.rotate = rotate;
    }
    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isFlip() {
        return flip;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    @Override
    public PicPart clone(){
        // The in-memory bitmap is not copied, so a part without a bmpName clones into one whose
        // getBitmap returns null.
        PicPart part = new PicPart(null,lengthInTime);
        part.setBmpName(bmpName, scale);
        part.setMirror(mirror);
        part.setFlip(flip);
        part.setRotate(rotate);
        return part;
    }
}
