/*
 * Hosts a horizontally scrolling RecyclerView of cutout shapes, backed by a CutoutShapeAdapter
 * created at construction; callers only hook item clicks, through OnItemClickListner.
 */
package mobi.alriro.cutoutlayout.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.widget.adapter.CutoutShapeAdapter;

public class CutoutShapeLayout extends FrameLayout {
    private RecyclerView shapeList;
    private LinearLayoutManager layoutManager;
    private CutoutShapeAdapter adapter;

    public CutoutShapeLayout(Context context) {
        this(context, null);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Runs from the constructor, so the adapter exists before any listener is attached. The
     * inflated layout must contain a RecyclerView with id shape_list.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_shape, this, true);

        shapeList = (RecyclerView) findViewById(R.id.shape_list);

        // Horizontal orientation keeps the shape icons in a single scrolling row.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shapeList.setLayoutManager(layoutManager);
        adapter = new CutoutShapeAdapter(getContext());
        shapeList.setAdapter(adapter);
    }

    /**
     * Forwards the listener to the adapter, replacing any earlier one; the adapter calls it before
     * moving the selection marker.
     */
    public void OnItemClickListner(CutoutShapeAdapter.OnItemClickListener listener){
       if(adapter != null){
           adapter.setOnItemClickListener(listener);
       }
    }
}
