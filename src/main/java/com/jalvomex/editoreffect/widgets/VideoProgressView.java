/*
 * Shows the project's video parts as a horizontal RecyclerView timeline. Each part has a
 * PartShowHandler that loads previews on a single-thread executor and asks for an adapter refresh
 * when a load finishes. nowMove, the scroll offset in pixels that this view tracks, links
 * scrolling, playback and seeking. In preview, user scrolls add to nowMove and adjustNowPlayFrame
 * turns it into a frame number for the listener; during playback, setProgress scrolls the list to
 * follow the video. Deleting, adding, splitting and reordering parts edit the project list and
 * partShowList together, then re-scroll the list after posted delays while flags block unwanted
 * seeks. setActivity and setListener must be called before initialize, and release must be called
 * last.
 */
package com.jalvomex.editoreffect.widgets;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.activity.VideoActivity;
import com.jalvomex.editoreffect.widgets.adapters.PartAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.alriro.ffplayerlib.core.VideoPart;
import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * VideoProgressView
 * 视频播放进度界面显示
 */

public class VideoProgressView extends FrameLayout {
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private PartAdapter partAdapter;
    /**
     * Kept parallel to the project's part list: index i in one matches index i in the other.
     */
    private List<PartShowHandler> partShowList;
    private ExecutorService executorService;   //线程池 剪裁视频段信息预览的加载显示
    /**
     * Created on the constructing thread's Looper; loadListener posts adapter refreshes through
     * it.
     */
    private Handler handler = new Handler();
    private VideoProgressListener listener;
    private VideoProject project;
    /**
     * Pixels scrolled from the start of the first part; it is changed only by this class, so
     * scrolls made by other code are not tracked.
     */
    private int nowMove;

    private VideoActivity activity;

    private ItemTouchHelper touchHelper;

    /**
     * skipAUTOMove blocks only the seek in onScrolled during a split; delMoveFlag also stops
     * onScrolled from adding to nowMove while a deletion re-scrolls.
     */
    private boolean skipAUTOMove;
    private boolean delMoveFlag;

    public VideoProgressView(@NonNull Context context) {
        super(context);
        iniView();
    }

    public VideoProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_video_progress, this, true);
        executorService = Executors.newSingleThreadExecutor();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // During playback any touch on the list seeks back to nowMove; returning false
                // leaves normal scrolling to the RecyclerView.
                if (!activity.getPlayView().isPreview()) {
                    adjustNowPlayFrame(nowMove);
                }
                return false;
            }
        });

        //监听recyclerView move 事件 计算出应该移动到第几帧
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Time of the last seek; seeks run at most every 120 ms, while nowMove still adds
            // every dx.
            long lsatTime = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!delMoveFlag && activity.getPlayView().isPreview()) {
                    nowMove = nowMove + dx;
                    if (nowMove < 0) {
                        nowMove = 0;
                    }

                    if (System.currentTimeMillis() - lsatTime > 120) {
                        if (!skipAUTOMove && !delMoveFlag){
                            adjustNowPlayFrame(nowMove);
                        }
                        lsatTime = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    public void initialize(VideoProject project) {
        this.project = project;
        // Resets the tracked offset but does not scroll the list.
        nowMove = 0;
        partShowList = new ArrayList<>();
        for (VideoPart tmp : project.getVideoPartList()) {
            partShowList.add(new PartShowHandler(getContext(), tmp, executorService, loadListener));
        }

        partAdapter = new PartAdapter(getContext(), partShowList);
        recyclerView.setAdapter(partAdapter);

        // The listener is handed to the adapter here, so a later setListener does not reach item
        // clicks.
        partAdapter.setOnItemClickListener(listener);

        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public void delVideoPart(VideoPart videoPart) {

        boolean isLastDel = false;
        // Checked before project.delVideoPart, since the part's index is gone afterwards.
        if (project.indexOfPart(videoPart) == (project.getVideoPartSize() - 1)) {
            isLastDel = true;
        }
        // Set before scrolling back to zero, so onScrolled neither counts this scroll nor seeks;
        // it is cleared 800 ms later.
        delMoveFlag = true;
        if (partShowList.size() > 0) {
            recyclerView.scrollBy(-nowMove, 0);
        }
        project.delVideoPart(videoPart);

        // Sums the widths of the parts before the deleted one; e.g. widths 100, 200 and 150 with
        // the third deleted give 300. A part compared by identity and not found leaves the sum of
        // all widths.
        int moveTo = 0;
        for (Iterator<PartShowHandler> iterator = partShowList.iterator(); iterator.hasNext(); ) {
            PartShowHandler tmp = iterator.next();
            if (tmp.getVideoPart() == videoPart) {
                tmp.release();
                iterator.remove();
                break;
            }
            moveTo += tmp.getWidth();
        }

        // Deleting the last part returns the list to the start.
        if (isLastDel) {
            moveTo = 0;
        }

        final int finalMove = moveTo;
        partAdapter.notifyDataSetChanged();
        // getHandler is only non-null while the view is attached, so edits need an attached view;
        // the re-scroll and seek wait 400 ms for the refreshed layout.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowMove = finalMove;
                Log.i("MyData"," now move " + nowMove);
                if (nowMove != 0) {
                    recyclerView.scrollBy(nowMove,0);
                }
                adjustNowPlayFrame(nowMove);

            }
        }, 400);

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delMoveFlag = false;
            }
        }, 800);

    }

    public void addVideoPart(int pos, final VideoPart videoPart) {
        if (videoPart == null) return;

        project.addVideoPart(pos, videoPart);
        partShowList.add(pos, new PartShowHandler(getContext(), videoPart, executorService, loadListener));
        // Adapter positions are list indices plus one, because the adapter has one item before the
        // parts and one after them (see onMove).
        partAdapter.notifyItemInserted(pos + 1);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                partAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    /**
     * Appends only to partShowList; the project's list is not changed here.
     */
    public void addVideoPart(final VideoPart videoPart) {
        if (videoPart == null || partShowList == null) return;
        partShowList.add(partShowList.size(), new PartShowHandler(getContext(), videoPart, executorService, loadListener));
        // After the add, size equals the new index plus one, which is its adapter position.
        partAdapter.notifyItemInserted(partShowList.size());
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                partAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    public void updatePartShowHandler(int index) {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < partShowList.size()) {
            PartShowHandler showHandler = partShowList.get(index);
            showHandler.update();
        }
    }


    private PartShowHandler.LoadListener loadListener = new PartShowHandler.LoadListener() {
        @Override
        public void loadedFinish() {
            // Posts to the handler's thread because RecyclerView adapter notifications must run on
            // the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    partAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    public void addSplitVideoPart(int pos, final VideoPart videoPart) {
        if (videoPart == null) return;
        project.addVideoPart(pos, videoPart);
        partShowList.add(pos, new PartShowHandler(getContext(), videoPart, executorService, loadListener));
        partAdapter.notifyDataSetChanged();

        int moveX = 0;

        // Sums widths before pos; e.g. widths 100 and 200 with pos 2 give 300.
        for (int i = 0; i < pos; i++) {
            moveX += partShowList.get(i).getWidth();
        }

        notifyDataChanged();
        // Blocks seeking while the list jumps to zero and then to moveX; nowMove keeps adding
        // during these scrolls and is replaced by moveX after 250 ms.
        skipAUTOMove = true;
        recyclerView.scrollBy(-nowMove, 0);
        recyclerView.scrollBy(moveX, 0);
        final int newMove = moveX;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nowMove = newMove;
                skipAUTOMove = false;
            }
        }, 250);
    }

    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {

        //框架会回调这个方法来取得"移动的方式"，也就是看用户是要拖动还是滑动
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {//viewHolder是被拖或滑的对象
            // Holders that are not part items keep zero flags and cannot move; at the first
            // position a part moves only right, and at the last only left.
            int dragFlag = 0;
            int swipeFlag = 0;
            if (viewHolder instanceof PartAdapter.PartHolder) {
                PartAdapter.PartHolder holder = (PartAdapter.PartHolder) viewHolder;
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;

                if (holder.position == 0) {
                    dragFlag = ItemTouchHelper.RIGHT;
                } else if (holder.position == (partShowList.size() - 1)) {
                    dragFlag = ItemTouchHelper.LEFT;
                }
                swipeFlag = ItemTouchHelper.START | ItemTouchHelper.END;
                if (holder.position == 0) {
                    swipeFlag = ItemTouchHelper.END;
                } else if (holder.position == (partShowList.size() - 1)) {
                    swipeFlag = ItemTouchHelper.START;
                }
            }

            return makeMovementFlags(dragFlag, swipeFlag); //设定可滑动或拖动的方向，如果设为0则不可滑动或拖动
        }

        //当用户试图拖动一个对象而框架允许对象移动时会回调onMove()
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {//source用户拖动项目，target目前移动的位置
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // Adapter positions outside 1..count-2 are the items around the parts; returning true
            // without swapping leaves the lists unchanged.
            if (fromPosition < 1 || fromPosition > partAdapter.getItemCount() - 2 || toPosition < 1 || toPosition > partAdapter.getItemCount() - 2) {
                return true;
            }
            // Maps adapter positions to list indices; e.g. dragging position 2 onto 3 swaps parts
            // 1 and 2 in both lists.
            fromPosition = fromPosition - 1;
            toPosition = toPosition - 1;

            if (fromPosition < partShowList.size() && toPosition < partShowList.size()) {
                Collections.swap(project.getVideoPartList(), fromPosition, toPosition);
                Collections.swap(partShowList, fromPosition, toPosition);
                partAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            }

            // Reordering changes which frame lies under nowMove, so the seek is redone.
            adjustNowPlayFrame(nowMove);

            return true;
        }

        //当一个滑动的动作完成且被滑动的项目要被丢弃时，这个方法会被回调
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Delegates to the adapter; neither list is changed here.
            partAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press drag off, drags start only through movePart.
            return false;
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // A part can only be dropped onto another part.
            return current instanceof PartAdapter.PartHolder && target instanceof PartAdapter.PartHolder;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                partAdapter.showMovePart();
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                partAdapter.hideMovePart();
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }
    };

    public void clickFirstPart() {
        if (partAdapter != null && listener != null) {
            PartAdapter.PartHolder firstPart = partAdapter.clickFirstPart();
            if (firstPart != null) {
                listener.onItemClick(firstPart, project.getVideoPart(0), 0);
            }
        }
    }

    public void setActivity(VideoActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置视频播放进度
     *
     * @param progress
     */
    public void setProgress(double progress, int changeIndex) {
        // Acts only during playback and only scrolls forward; e.g. widths 100 and 200, changeIndex
        // 1 and half the part's length give 200, so with nowMove 150 the list scrolls 50.
        if (partShowList == null || activity == null || activity.getPlayView() == null) return;
        if (!activity.getPlayView().isPreview()) {
            if (changeIndex >= partShowList.size()) return;
            PartShowHandler showHandler = partShowList.get(changeIndex);

            // progress must share the unit of getLengthInTime for this ratio to hold.
            float timePro = (float) (progress / showHandler.getLengthInTime());
            float partMoveLength = showHandler.getWidth() * timePro;
            for (int i = 0; i < changeIndex; i++) {
                partMoveLength += partShowList.get(i).getWidth();
            }
            if ((partMoveLength - nowMove) >= 1) {
                int scrollX = Math.round(partMoveLength - nowMove);
                recyclerView.scrollBy(scrollX, 0);
                nowMove += scrollX;
            }
        }
    }

    /**
     * 纠正进度条显示位置，使其与当前播放进度对齐
     */
    public void alignmentProgress(double progress, int changeIndex) {
        // Works in both modes and scrolls either way; e.g. a target of 200 with nowMove 260
        // scrolls -60 and then sets nowMove to exactly 200.
        if (partShowList == null || activity == null || activity.getPlayView() == null) return;
        if (changeIndex >= partShowList.size()) return;
        PartShowHandler showHandler = partShowList.get(changeIndex);

        float timePro = (float) (progress / showHandler.getLengthInTime());
        float partMoveLength = showHandler.getWidth() * timePro;
        for (int i = 0; i < changeIndex; i++) {
            partMoveLength += partShowList.get(i).getWidth();
        }
        float needMove = partMoveLength - nowMove;
        if (Math.abs(needMove) >= 1) {
            int scrollX = Math.round(needMove);
            recyclerView.scrollBy(scrollX, 0);
            nowMove = Math.round(partMoveLength);
        }
    }

    public void setListener(VideoProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Extends the adapter's click listener so one object handles part clicks and frame seeks.
     */
    public interface VideoProgressListener extends PartAdapter.OnItemClickListener {

        //移动帧到第几帧
        void moveFrameNumber(int frameNumber);
    }

    public void moveToStart() {
        // Scrolls back by the tracked offset rather than to an adapter position.
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    public List<PartShowHandler> getPartShowList() {
        return partShowList;
    }

    public int getNowMove() {
        return nowMove;
    }

    public void movePart(PartAdapter.PartHolder holder) {
        touchHelper.startDrag(holder);
    }

    /**
     * 根据当前移动距离计算帧，并通知监听
     *
     * @param offset
     */
    private void adjustNowPlayFrame(int offset) {
        // Finds the part under the offset and scales its frame count. For example, widths 100 and
        // 200 with frames 30 and 60 and offset 150 give 30 + round(60 × 0.25) = 45. An offset
        // beyond every part gives no callback.
        if (partShowList == null) return;
        int move = 0;
        int nowFrame = 0;
        for (int i = 0; i < partShowList.size(); i++) {
            PartShowHandler tmp = partShowList.get(i);
            move += tmp.getWidth();
            // An offset exactly on a boundary maps to the end of the earlier part. For example,
            // offset 100 gives 30.
            if (move >= offset) {
                move -= tmp.getWidth();
                float scale = (float) (offset - move) / tmp.getWidth();
                nowFrame += Math.round(tmp.getFrameLength() * scale);

                if (nowFrame < 0) {
                    nowFrame = 0;
                }
                if (listener != null) {
                    listener.moveFrameNumber(nowFrame);
                }
                return;
            } else {
                nowFrame += tmp.getFrameLength();
            }
        }
    }

    public void cancelSelectPart() {
        partAdapter.hideSeletPart();
    }

    public void notifyDataChanged() {
        if (partAdapter != null) {
            partAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The executor is shut down and set to null, so release must be the last call; a second
     * release would fail at shutdown.
     */
    public void release() {
        if (partAdapter != null) {
            partAdapter.release();
        }
        if (partShowList != null) {
            for (PartShowHandler tmp : partShowList) {
                tmp.release();
            }
            partShowList.clear();
        }
        executorService.shutdown();
        executorService = null;
    }
}
