/*
 * Holds the process-wide sizing for the collage: the pixel size of the view area and the factor
 * from a 1000-unit layout space to pixels. Minimum sizes are given in layout units and converted
 * into pixels at construction. Calls must run in order: InitMaxShowSize, then CreateSingleton,
 * then getSingleton. The ratio constructor throws if the maximum size is unset, and getSingleton
 * throws if no instance exists. Static and instance helpers convert layout units to pixels and
 * view pixels to output pixels for export.
 */
package mobi.alriro.lib.collage;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * 拼接的配置文件<br>
 * 单例模式
 */
public class CollageConfig {

    /**
     * -1 means unset; the ratio constructor refuses to run while either value is -1.
     */
    private static float MaxShowHeight = -1;//最大可以展示的View的高度
    private static float MaxShowWidth = -1;//最大的可以展示的View的宽度

    /**
     * Replaced on every CreateSingleton call with a non-null context.
     */
    private static CollageConfig collageConfig = null;

    //基本尺寸单元
    public static  float LayoutSize = 1000;

    public static final int TouchOffset = 36;

    public static boolean isMinScreen() {
        return isMinScreen;
    }

    //是否为小尺寸屏幕
    private static boolean isMinScreen = false;

    private Context context;

    /**
     * Returns pixels once an instance is built, because construction multiplies the 72-unit
     * default by the screen scale.
     */
    public float getOtherMinDistance() {
        return otherMinDistance;
    }

    //控制其他Layout最小可以移动的距离
    private float otherMinDistance = 72;

    /**
     * Also converted to pixels at construction. For example, a 1600 px tall area gives 50 × 1.6 =
     * 80 px.
     */
    public float getLayoutMinSize() {
        return layoutMinSize;
    }

    //宫格的最小边长
    private float layoutMinSize = 50;

    public float getScreenWidth() {
        return screenWidth;
    }

    private float screenWidth;


    public float getScreenHeight() {
        return screenHeight;
    }

    private float screenHeight;

    /**
     * Pixels per layout unit, computed as screenHeight / LayoutSize; with the default LayoutSize
     * of 1000, an 800 px height gives 0.8.
     */
    private float screenScale = 1;// LayoutBase到实际像素的缩放比

    @Deprecated
    private CollageConfig(Context context) {
        this.context = context;
        isMinScreen = ScreenInfoUtil.screenWidth(context) <= 480;
        layoutMinSize = layout2screen(layoutMinSize);
        otherMinDistance = layout2screen(otherMinDistance);

        // The bottom bar reserves 90 dp on screens wider than 500 dp and 50 dp on the rest.
        int bottomHeight = 0;
        if (ScreenInfoUtil.screenWidthDp(context) > 500) {
            bottomHeight = ScreenInfoUtil.dip2px(context, 90);
        } else {
            bottomHeight = ScreenInfoUtil.dip2px(context, 50);
        }

        // 有虚拟按键时需要减去的高度
        int softKeysHeight = ScreenInfoUtil.HasSoftKeys(context)
                ? ScreenInfoUtil.dip2px(context, 50)
                : 0;
        // Each known package subtracts a fixed top height in dp (smaller on small screens) and the
        // bottom bar from the screen height. Any other package leaves this at 0 before the
        // soft-key subtraction.
        int useableScreen = 0;
        //如果换了主题或者应用程序名称发生了改变，都需要对下面一段程序进行重新设定


        //按应用设定显示的位置
        if ("mobi.alriro.collagequick".equals(context.getPackageName())) {
            if (isMinScreen()) {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 153)
                        - bottomHeight;
            } else {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 190)
                        - bottomHeight;
            }
        } else if ("club.magicphoto.bananacam".equals(context.getPackageName())) {
            //bananacam
            if (isMinScreen()) {//px 清晰度小于等于480为小屏幕
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 162)
                        - bottomHeight;
            } else {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 210)
                        - bottomHeight;
            }
        } else if ("mobi.alriro.fotocollage".equals(context.getPackageName())) {
            //fotocollage
            if (isMinScreen()) {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 153)
                        - bottomHeight;
            } else {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 190)
                        - bottomHeight;
            }
        } else if ("club.magicphoto.squarequicknew".equals(context.getPackageName())) {
            //squarequicknew
            if (isMinScreen()) {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 153)
                        - bottomHeight;
            } else {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 190)
                        - bottomHeight;
            }
        } else if ("club.magicphoto.quicksquare".equals(context.getPackageName())) {
            //quicksquare
            if (isMinScreen()) {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 153)
                        - bottomHeight;
            } else {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 190)
                        - bottomHeight;
            }
        } else if ("com.cmstudio.squarequick".equals(context.getPackageName())){
            //squarequick
            if (isMinScreen()) {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 153)
                        - bottomHeight;
            } else {
                useableScreen = ScreenInfoUtil.screenHeight(context)
                        - ScreenInfoUtil.dip2px(context, 190)
                        - bottomHeight;
            }
        }
        useableScreen -= softKeysHeight;

        // The area is square, with its side the smaller of the usable height and the screen width.
        if (useableScreen > ScreenInfoUtil.screenWidth(context)) {
            screenWidth = screenHeight = ScreenInfoUtil.screenWidth(context);
        } else {
            screenWidth = screenHeight = useableScreen;
        }

        screenScale = screenHeight / LayoutSize;
    }

    /**
     * A null context skips construction and returns whatever instance exists, which may be null.
     */
    public static CollageConfig CreateSingleton(Context context, float ratio) {
        if (context != null) {
            collageConfig = new CollageConfig(context, ratio);
        }
        return collageConfig;
    }

    private CollageConfig(Context context, float ratio) {
        this.context = context;
        if (MaxShowHeight == -1 || MaxShowWidth == -1) {
            throw new IllegalStateException("没有初始化显示的范围。在onCreate() 里面调用 InitMaxShowSize()");
        }

        // Marked small when the maximum width is at most 480 px; this overwrites the static flag
        // set by any earlier instance.
        isMinScreen = MaxShowWidth <= 480;


        // 有虚拟按键时需要减去的高度
        int bottomHeight = 0;
        if (ScreenInfoUtil.HasSoftKeys(context)) {
            bottomHeight = ScreenInfoUtil.dip2px(context, 50);
        }
        Log.i("MyData", "soft " + bottomHeight);
        // 50 dp is taken off the height when the device has soft keys.
        float useableScreen = MaxShowHeight - bottomHeight;


        // For a square, the side is the smaller of width and usable height. For example, 1080 wide
        // and 1600 usable gives 1080 × 1080.
        if (ratio == 1) {//正方形的押脚，长宽相等
            if (useableScreen > MaxShowWidth) {
                screenWidth = screenHeight = MaxShowWidth;
            } else {
                screenWidth = screenHeight = useableScreen;
            }
        } else {
            // ratio is width/height. E.g. 1080 wide, 1600 usable: 0.5 < 0.675 gives 800x1600,
            // while 2 gives 1080x540.
            if (ratio < MaxShowWidth/useableScreen) {//如果比例小于屏幕的显示比例
                screenHeight = useableScreen;
                screenWidth = screenHeight * ratio;
            } else {//比例大于屏幕的可显示比例，宽度紧押屏幕, 高紧押的情况
                screenWidth = MaxShowWidth;
                screenHeight = screenWidth / ratio;
            }

        }

        // Based on height only. For example, a 1600 px height gives 1.6 px per unit.
        screenScale = screenHeight / LayoutSize;
        // These conversions must follow the scale assignment above, or they would use the default
        // scale of 1.
        layoutMinSize = layout2screen(layoutMinSize);
        otherMinDistance = layout2screen(otherMinDistance);
    }


    /**
     * Throws NullPointerException when CreateSingleton has not yet produced an instance.
     */
    public static CollageConfig getSingleton() {
        if (collageConfig == null) {
            throw new NullPointerException("没有调用 CreateSingleton()");
        }
        return collageConfig;
    }

    /**
     * Must run before CreateSingleton; it only stores the bounds, and the next instance reads
     * them.
     */
    public static void InitMaxShowSize(int width, int height) {
        MaxShowWidth = width;
        MaxShowHeight = height;
    }

    /**
     * 换算Layout的长度到屏幕实际像素
     *
     * @param layout 换算值
     * @return 像素
     */
    public float layout2screen(float layout) {
        // For example, 500 units at a scale of 0.8 gives 400 px.
        return layout * screenScale;
    }

    /**
     * 换算Layout的长度到屏幕实际像素
     *
     * @param layout 换算值
     * @param sizeOfPx 像素
     *
     * @return 像素
     */
    public float layout2screen(float layout ,float sizeOfPx) {
        // Independent of the instance's scale: the given pixel size stands for the full
        // LayoutSize. For example, 500 units at 1080 px gives 540.
        return layout * (sizeOfPx / LayoutSize);
    }

    /**
     * 带缩放的屏幕像素compose到out指定像素
     *
     * @param screenValue 屏幕像素
     * @param outScale out指定像素缩放
     * @return  out指定像素
     */
    public float scalingValue(float screenValue, float outScale) {
        return screenValue * outScale;
    }

    /**
     * 带缩放的屏幕像素compose到out指定像素
     *
     * @param screenValue 屏幕像素
     * @param outSize 指定像素尺寸
     * @param screenSize 屏幕尺寸
     * @return out指定像素
     */
    public static float screen2out(float screenValue,float outSize,float screenSize) {
        // A screenSize of 0 makes the float division yield infinity or NaN instead of throwing.
        return screenValue * (outSize / screenSize);
    }

    /**
     * Scales the rect in place, the x edges by xScale and the y edges by yScale.
     */
    public void scalingRectF(android.graphics.RectF rectF, float xScale, float yScale) {
        rectF.left = scalingValue(rectF.left, xScale);
        rectF.right = scalingValue(rectF.right, xScale);
        rectF.top = scalingValue(rectF.top, yScale);
        rectF.bottom = scalingValue(rectF.bottom, yScale);
    }
}
