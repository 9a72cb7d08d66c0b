/*
 * Builds the page's image Uris once in onCreate from MediaStore and shows them in a 4-column
 * RecyclerView of MyPickerImageView cells. The selection is not owned here: it is the host
 * GalleryPicActivity's uriList, held by reference, so changes the host makes appear once it calls
 * showSelection. Taps go through onTap, which hands removal to the host strip's adapter and
 * additions to the MediaSelectedListener. Thumbnails come asynchronously from IconBitmapPool, and
 * each cell remembers its Uri so that late answers for a reused cell are dropped. release clears
 * the cells' bitmaps before the host recycles the pool.
 */
package com.jalvomex.editoreffect.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.utils.IconBitmapPool;
import com.jalvomex.editoreffect.widgets.MyPickerImageView;
import com.jalvomex.editoreffect.widgets.adapters.GallerySelectedListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.MediaSelectedListener;

/**
 * One page of GalleryPicActivity: the images of one folder, or of every folder ("all"), newest
 * first and over 100000 bytes as the host's folder list counts them, in a grid of numbered cells.
 * The selection is the host's strip (its uriList), which every page marks and numbers: a tap on a
 * photo in the strip takes it out as a tap on it in the strip does; a tap on another photo, while
 * the strip holds fewer than maxSelect, is reported on its own to the listener, the host activity
 * unless one is given.
 */
public class GalleryFragment extends Fragment {
    /**
     * Argument keys, so folder and limit come back from the arguments when the page is created.
     */
    private static final String FOLDER_KEY = "folder";
    private static final String MAX_SELECT_KEY = "max_select";

    /**
     * The page's Uris in query order, newest first; grid positions index this list.
     */
    private final List<Uri> uris = new ArrayList<>();
    /**
     * The host's own list, not a copy; a Uri's index in it plus one is the number its cell shows.
     */
    private List<Uri> selected;
    /**
     * Set directly by newInstance rather than kept in the arguments, so a recreated fragment has
     * none and onCreate falls back to the host.
     */
    private MediaSelectedListener listener;
    private int maxSelect;
    private RecyclerView grid;

    /** The options are not kept: the page picks photos, and shows the host's strip as selected. */
    public static GalleryFragment newInstance(MediaOptions options, String folder, int maxSelect,
                                              MediaSelectedListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putString(FOLDER_KEY, folder);
        args.putInt(MAX_SELECT_KEY, maxSelect);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance and a GalleryPicActivity host; any other host
        // throws ClassCastException on the cast.
        maxSelect = getArguments().getInt(MAX_SELECT_KEY);
        selected = ((GalleryPicActivity) getActivity()).uriList;
        loadImages(getArguments().getString(FOLDER_KEY));
        if (listener == null) {
            listener = (MediaSelectedListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new RecyclerView(getContext());
        // Four thumbnails per row.
        grid.setLayoutManager(new GridLayoutManager(getContext(), 4));
        grid.setAdapter(new GridAdapter());
        return grid;
    }

    /** A tap takes a photo in the strip out of it, or reports another one while the strip has room. */
    private void onTap(int position) {
        Uri uri = uris.get(position);
        // For a photo already chosen, clicking the strip's item at the same index runs the strip's
        // own removal path, so the host and every page update just as they do for a tap in the
        // strip.
        if (selected.contains(uri)) {
            ((GallerySelectedListAdapter) ((RecyclerView) getActivity().findViewById(R.id.gallery_recycler_view))
                    .getAdapter()).performItemClick(selected.indexOf(uri));
        } else if (selected.size() < maxSelect) {
            // With the strip full the tap does nothing; e.g. with maxSelect 5 and 5 chosen,
            // nothing is reported. Only the new photo is reported, never the whole selection.
            listener.onHasSelected(Collections.singletonList(new MediaItem(MediaItem.PHOTO, uri)));
        }
    }

    /** Marks and numbers the cells again after the host's strip changed. */
    public void showSelection() {
        // Rebinds every cell so that marks and numbers follow the host's list; the view must
        // already have been created for grid to exist.
        grid.getAdapter().notifyDataSetChanged();
    }

    private void loadImages(String folder) {
        // Only rows over 100000 bytes, newest DATE_ADDED first; column 0 is _ID and column 1 is
        // the file path.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + ">?", new String[]{"100000"},
                MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            // A photo belongs to the folder when its parent directory equals folder exactly, e.g.
            // /sdcard/DCIM/Camera/a.jpg under /sdcard/DCIM/Camera; "all" takes every row, and rows
            // without a path only then.
            if ("all".equals(folder) || (path != null && folder.equals(new File(path).getParent()))) {
                // A content Uri built from the row id, not the file path, so it matches the Uris
                // the strip holds.
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        cursor.close();
    }

    /** Lets go of the thumbnails, which the host recycles with the icon pool. */
    public void release() {
        if (grid != null) {
            // Only cells attached to the grid are cleared; cells that have scrolled off keep
            // whatever they last showed.
            for (int i = 0; i < grid.getChildCount(); i++) {
                ((ImageView) grid.getChildAt(i)).setImageBitmap(null);
            }
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return uris.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyPickerImageView cell = new MyPickerImageView(getContext(), null);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final MyPickerImageView cell = (MyPickerImageView) holder.itemView;
            final Uri uri = uris.get(position);
            // indexOf gives -1 for a photo not chosen, so its number is 0; the first one chosen
            // shows 1.
            cell.setSelected(selected.contains(uri));
            cell.setNumber(selected.indexOf(uri) + 1);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the cell is clicked rather than captured at bind
                    // time.
                    onTap(holder.getLayoutPosition());
                }
            });
            // If the cell was last bound to this same Uri, its thumbnail is already shown or on
            // its way. Rebinding only to refresh marks therefore starts no new request.
            if (!uri.equals(cell.getUri())) {
                cell.setUri(uri);
                cell.setImageBitmap(null);
                OnBitmapCropListener thumbnail = new OnBitmapCropListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap) {
                        // The cell may have been rebound to another Uri before the pool answered,
                        // and a recycled bitmap must not be drawn; either case is dropped.
                        if (uri.equals(cell.getUri()) && bitmap != null && !bitmap.isRecycled()) {
                            cell.setImageBitmap(bitmap);
                        }
                    }
                };
                // True means the pool was full and got emptied without answering, so ask again.
                if (IconBitmapPool.getSingleton().getBitmap(getContext(), uri, thumbnail)) {
                    IconBitmapPool.getSingleton().getBitmap(getContext(), uri, thumbnail);
                }
            }
        }
    }
}
