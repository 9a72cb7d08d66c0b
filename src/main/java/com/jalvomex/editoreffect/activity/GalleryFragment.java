package com.jalvomex.editoreffect.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvomex.editoreffect.utils.IconBitmapPool;
import com.jalvomex.editoreffect.widgets.MyPickerImageView;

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
 * An image tapped into the selection (at most maxSelect) is reported on its own to the listener,
 * the host activity unless one is given; a selected image tapped again leaves the page's selection,
 * and the listener hears onHasNoSelected once the page has none left.
 */
public class GalleryFragment extends Fragment {
    private static final String OPTIONS_KEY = "options";
    private static final String FOLDER_KEY = "folder";
    private static final String MAX_SELECT_KEY = "max_select";

    private final List<Uri> uris = new ArrayList<>();
    private final List<Uri> selected = new ArrayList<>();
    private MediaSelectedListener listener;
    private GridView gridView;

    public static GalleryFragment newInstance(MediaOptions options, String folder, int maxSelect,
                                              MediaSelectedListener listener) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable(OPTIONS_KEY, options);
        args.putString(FOLDER_KEY, folder);
        args.putInt(MAX_SELECT_KEY, maxSelect);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int maxSelect = getArguments().getInt(MAX_SELECT_KEY);
        for (MediaItem item : ((MediaOptions) getArguments().getSerializable(OPTIONS_KEY)).getMediaListSelected()) {
            selected.add(item.getUriOrigin());
        }
        loadImages(getArguments().getString(FOLDER_KEY));
        if (listener == null) {
            listener = (MediaSelectedListener) getActivity();
        }
        gridView = new GridView(getContext());
        gridView.setNumColumns(4);
        final GridAdapter adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = uris.get(position);
                if (selected.remove(uri)) {
                    if (selected.isEmpty()) {
                        listener.onHasNoSelected();
                    }
                } else if (selected.size() < maxSelect) {
                    selected.add(uri);
                    listener.onHasSelected(Collections.singletonList(new MediaItem(MediaItem.PHOTO, uri)));
                }
                adapter.notifyDataSetChanged();
            }
        });
        return gridView;
    }

    private void loadImages(String folder) {
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.SIZE + ">?", new String[]{"100000"},
                MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            if ("all".equals(folder) || (path != null && folder.equals(new File(path).getParent()))) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
        cursor.close();
    }

    /** Lets go of the thumbnails, which the host recycles with the icon pool. */
    public void release() {
        if (gridView != null) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                ((ImageView) gridView.getChildAt(i)).setImageBitmap(null);
            }
        }
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public Object getItem(int position) {
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyPickerImageView cell = convertView != null ? (MyPickerImageView) convertView
                    : new MyPickerImageView(getContext(), null);
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final Uri uri = uris.get(position);
            cell.setSelected(selected.contains(uri));
            cell.setNumber(selected.indexOf(uri) + 1);
            if (!uri.equals(cell.getUri())) {
                cell.setUri(uri);
                cell.setImageBitmap(null);
                OnBitmapCropListener thumbnail = new OnBitmapCropListener() {
                    @Override
                    public void onBitmapCropFinish(Bitmap bitmap) {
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
            return cell;
        }
    }
}
