package mobi.alriro.cutoutlayout.res;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The cutout shapes of the shape strip. Entry 0 is the freehand outline; entry n is a mask
 * (image shape/mask/n.png) whose outline CutoutView reads from shape/path/n.xml.
 */
public class ShapeManager implements WBManager {
    private static final String[] NAMES = {"freehand", "circle", "heart", "star", "square"};

    private static ShapeManager shapeManager;
    private List<WBImageRes> resList = new ArrayList<>();

    public static ShapeManager getInstance(Context context) {
        if (shapeManager == null)
            shapeManager = new ShapeManager(context.getApplicationContext());
        return shapeManager;
    }

    private ShapeManager(Context context) {
        for (int i = 0; i < NAMES.length; i++) {
            WBImageRes res = new WBImageRes();
            res.setContext(context);
            res.setName(NAMES[i]);
            res.setIconType(WBRes.LocationType.ASSERT);
            res.setIconFileName("shape/icon/" + i + ".png");
            if (i > 0) {
                res.setImageType(WBRes.LocationType.ASSERT);
                res.setImageFileName("shape/mask/" + i + ".png");
            }
            resList.add(res);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        for (WBImageRes res : resList) {
            if (res.getName().equals(name)) return res;
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return getRes(name) != null;
    }
}
