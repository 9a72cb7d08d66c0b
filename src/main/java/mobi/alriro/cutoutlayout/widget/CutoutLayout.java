/*
 * Shows an editable image under a CutoutView overlay, sizes both to the image's on-screen area,
 * and builds the cut-out bitmap from the source bitmap and the image view's matrix. A delayed
 * sizeRunnable is posted at construction and on each setEditBitmap; it fills width and height with
 * the displayed image size and tells the overlay where the image sits inside the layout.
 * getResultBitmap and saveResultToNative both render through drawCutoutCanvas. Saving also bumps a
 * preference counter and stores the saved path under that count. The layout owns srcBitmap:
 * replacing it with a different bitmap, or calling dispose, recycles it.
 */
package mobi.alriro.cutoutlayout.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.view.CutoutView;
import mobi.alriro.lib.bitmap.output.save.SaveDIR;
import mobi.alriro.lib.bitmap.output.save.SaveDoneListener;
import mobi.alriro.lib.bitmap.output.save.SaveToSD;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

public class CutoutLayout extends FrameLayout{
    private ImageView imgEdit;
    private CutoutView cutoutView;
    /**
     * Owned by this layout and recycled when replaced by a different bitmap or on dispose.
     */
    private Bitmap srcBitmap;

    private ProgressBar progressBar;
    private View bgOfProgressBar;
    /**
     * Displayed image size in pixels after setCutoutViewSize, or the full layout size when no
     * drawable is set.
     */
    public int width;
    public int height;

    /**
     * Copied from the overlay only by getResultBitmap, and only when a source bitmap exists; null
     * until then.
     */
    private Path path;
    private Handler handler = new Handler();
    private Runnable sizeRunnable;

    public Path getPath() {
        return path;
    }

    public CutoutLayout(Context context) {
        this(context, null);
    }

    public CutoutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_cutout, this, true);

        imgEdit = (ImageView) findViewById(R.id.img_edit);
        cutoutView = (CutoutView) findViewById(R.id.cutout_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        bgOfProgressBar = findViewById(R.id.bg_progressbar);

        // Delayed by 300 ms so that layout has run first. Before that, getWidth(), getHeight() and
        // the image matrix can still be zero. setEditBitmap runs it again for each new image.
        sizeRunnable = new Runnable() {
            @Override
            public void run() {
               setCutoutViewSize();
               // After sizing, a height equal to the layout height means the image fills the
               // height, so the gap is horizontal. For a 1000x800 layout and a 600x800 image, the
               // x offset is (1000-600)/2 = 200. Otherwise the image fills the width, and the y
               // offset is half the leftover height.
               if(getHeight()==height){
                   cutoutView.setBitmapWidthAndHeight(true,(getWidth()-width)/2f,0);
               }else{
                   cutoutView.setBitmapWidthAndHeight(false,0,(getHeight()-height)/2f);
               }
            }
        };
        handler.postDelayed(sizeRunnable,300l);

    }

    public void setLocationParam(Activity activity){
        // Passes the overlay's window coordinates from getLocation.
        cutoutView.setLocationParram(activity,getLocation());
    }

    public void setEditBitmap(Bitmap b){
        // Only a different, still-live bitmap is recycled, so passing the currently shown bitmap
        // again does not recycle what is about to be displayed.
        if(srcBitmap!=null && srcBitmap!=b && !srcBitmap.isRecycled()){
            srcBitmap.recycle();
            srcBitmap = null;
        }

        srcBitmap = b;

        imgEdit.setImageBitmap(srcBitmap);
        // Sizing is re-posted because the new image can have a different aspect and scale.
        handler.postDelayed(sizeRunnable,300l);
    }

    public void setMaskBitmap(Bitmap mask){
        cutoutView.setMaskBitmap(mask);
    }

    public void setMaskBitmap(Bitmap mask,int type){
        cutoutView.setMaskBitmap(mask,type);
    }

    public void setDraw(boolean isDraw){
        cutoutView.setDraw(isDraw);
    }

    public boolean isDraw(){
        return cutoutView.isDraw();
    }

    public Bitmap getResultBitmap(){
        Bitmap resultBmp;
        if(srcBitmap != null){
            // The image matrix and the view size let the overlay map its drawing back onto the
            // source bitmap's pixels; the overlay's path is read only after drawing.
            resultBmp = cutoutView.drawCutoutCanvas(srcBitmap,imgEdit.getImageMatrix(),imgEdit.getWidth(),imgEdit.getHeight());
            path = cutoutView.getPath();
        }else{
            // Without a source bitmap, a small blank placeholder is returned so callers never get
            // null, and path keeps its previous value.
            resultBmp = Bitmap.createBitmap(20,20, Bitmap.Config.ARGB_8888);
        }

        return resultBmp;
    }

    public void saveResultToNative(){
        Bitmap bitmap;
        if(srcBitmap != null){
            bitmap = cutoutView.drawCutoutCanvas(srcBitmap,imgEdit.getImageMatrix(),imgEdit.getWidth(),imgEdit.getHeight());
        }else{
            bitmap = Bitmap.createBitmap(20,20, Bitmap.Config.ARGB_8888);
        }
        SaveToSD.saveImage(getContext(), bitmap, SaveDIR.APPDIR, Bitmap.CompressFormat.PNG, new SaveDoneListener() {
            @Override
            public void onSaveDone(String path, Uri uri) {
                // A missing or non-numeric stored count leaves c at 0, so the first save stores
                // count 1. Example: a stored "3" becomes 4, and the path is written under key "4"
                // in DIYPATH.
                int c = 0;
                try {
                    String cstr = PreferencesUtil.get(getContext(),DIYCOUNT,DIYCOUNT);
                    c = Integer.decode(cstr);
                }catch (Exception e){}
                c++;
                PreferencesUtil.save(getContext(),DIYCOUNT,DIYCOUNT,String.valueOf(c));
                PreferencesUtil.save(getContext(),DIYPATH,String.valueOf(c),path);
            }

            @Override
            public void onSavingException(Exception e) {
            }
       });
    }

    // 根据伸缩比例计算view应该显示的大小
    private void setCutoutViewSize() {
        // These are the fallback values when the image view has no drawable yet.
        width = getWidth();
        height = getHeight();

        if(imgEdit != null && imgEdit.getDrawable()!=null){
            int drawablewidth = imgEdit.getDrawable().getBounds().width();
            int drawableheight = imgEdit.getDrawable().getBounds().height();

            Matrix matrix = imgEdit.getImageMatrix();
            float[] matrixValues = new float[10];
            matrix.getValues(matrixValues);
            float scale_x = matrixValues[Matrix.MSCALE_X];
            float scale_y = matrixValues[Matrix.MSCALE_Y];

            // Displayed size is the drawable bounds times the matrix scale; for example, bounds of
            // 2000x1500 with scale 0.5 give 1000x750.
            width = (int) (drawablewidth * scale_x);
            height = (int) (drawableheight * scale_y);
        }

        // One centered LayoutParams instance is shared by both views, so the overlay lies exactly
        // over the image.
        LayoutParams lp = new LayoutParams(width,height);
        lp.gravity = Gravity.CENTER;
        cutoutView.setLayoutParams(lp);
        imgEdit.setLayoutParams(lp);
    }

    public int[] getLocation(){
       int[] location = new int[2];
       cutoutView.getLocationInWindow(location);
       return location;
    }

    public void setOnPointerMoveListener(CutoutView.OnPointerMoveListener listener){
        if(cutoutView != null){
            cutoutView.setOnPointerMoveListener(listener);
        }
    }

    public boolean isCutout(){
        if(cutoutView!=null){
         return cutoutView.isCutout();
        }
        // With no overlay, this reports true.
        return true;
    }

    public void dispose(){
        if(cutoutView != null){
            cutoutView.recycleMask();
        }

        if(srcBitmap!=null && !srcBitmap.isRecycled()){
            srcBitmap.recycle();
            srcBitmap = null;
        }
    }

    /**
     * Preference names used by saveResultToNative: DIYCOUNT holds the running save count, and
     * DIYPATH maps each count to its saved file path.
     */
    public static final String DIYCOUNT = "diycount";
    public static final String DIYPATH = "diypath";

}
