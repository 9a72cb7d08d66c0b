/*
 * Lists one item per ShapeManager resource, showing its icon and a selection marker on the item at
 * selectPos. A click first notifies the external listener with the bound position. It then moves
 * the marker through setSelectPos, which rebinds the old and new items.
 */
package mobi.alriro.cutoutlayout.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mobi.alriro.cutoutlayout.R;
import mobi.alriro.cutoutlayout.res.ShapeManager;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class CutoutShapeAdapter extends RecyclerView.Adapter<CutoutShapeAdapter.ViewHolder>{
    private Context mContext;
    private ShapeManager shapeManager;
    /**
     * Starts at 0, so the first shape shows as selected before any click.
     */
    private int selectPos = 0;
    private OnItemClickListener listener;

    public CutoutShapeAdapter(Context context){
        this.mContext = context;
        shapeManager = ShapeManager.getInstance(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the view gets no layout params from a parent, so fixed ones are set: 80
        // dp wide and the parent's full height.
        View view = inflater.inflate(R.layout.item_shape,null,true);
        view.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(mContext,80),RecyclerView.LayoutParams.MATCH_PARENT));

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final WBRes res = shapeManager.getRes(position);
        holder.resImg.setImageBitmap(res.getIconBitmap());
        holder.selectImg.setVisibility(position == selectPos ? View.VISIBLE : View.INVISIBLE);
        // The tag carries the WBRes, so code holding the clicked view can read the resource from
        // it.
        holder.itemView.setTag(res);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // position is the value captured at bind time; the listener runs while the old
               // selection is still set.
               if (listener != null)
                   listener.itemClick(holder.itemView,position);
               setSelectPos(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return shapeManager.getCount();
    }

    public void setSelectPos(int pos){
        int preSelectPos = selectPos;
        selectPos = pos;
        // Both the old and new items are rebound so the old marker hides and the new one shows;
        // selecting the same position just rebinds it twice.
        notifyItemChanged(preSelectPos);
        notifyItemChanged(selectPos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.listener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void itemClick(View view, int pos);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView resImg;
        private ImageView selectImg;

        public ViewHolder(View itemView) {
            super(itemView);

            resImg = (ImageView) itemView.findViewById(R.id.img_res);
            selectImg = (ImageView) itemView.findViewById(R.id.img_select);
        }
    }
}
