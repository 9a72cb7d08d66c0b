/*
 * Lets the user arrange picked pictures into a slideshow before handing it to the next editing
 * screen. Pictures are cropped off the UI thread, cached as JPEGs by name, wrapped in picture
 * parts of a shared static video project, and previewed in a play view. A horizontal list mirrors
 * the parts. Deleting, copying, dragging and adding pictures change the URI list, the item list
 * and the project's part list at the same index, so index i means the same picture in all three.
 * Bottom panels set the duration of one part or of all parts, the canvas ratio and the background.
 * Saving renders every part, caches the results and passes their names and durations onward, while
 * static fields keep the URIs, ratio, background and durations for a return to this screen.
 */
package com.jalvomex.editoreffect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvomex.editoreffect.R;
import com.jalvomex.editoreffect.application.RightVideoApplication;
import com.jalvomex.editoreffect.resources.BgImageManager;
import com.jalvomex.editoreffect.utils.IconBitmapPool;
import com.jalvomex.editoreffect.utils.SampleAsyncMultiBitmapCrop;
import com.jalvomex.editoreffect.view.CropPicPlayView;
import com.jalvomex.editoreffect.widgets.CropPicBgBottomView;
import com.jalvomex.editoreffect.widgets.CropPicScaleBottomView;
import com.jalvomex.editoreffect.widgets.CropTimeAdjustView;
import com.jalvomex.editoreffect.widgets.PicItem;
import com.jalvomex.editoreffect.widgets.PicSeekView;
import com.jalvomex.editoreffect.widgets.PlaySeekListener;
import com.jalvomex.editoreffect.widgets.SinglePhotoEditView;
import com.jalvomex.editoreffect.widgets.adapters.CropPicSelectedListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.PicPart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.player.VideoPlayListenerProxy;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.bitmap.multi.AsyncMultiBitmapsCrop;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Several fields are static and outlive the instance. onDestroy resets them unless control is
 * passing to the next screen, so a later instance started with isPicActivity true reuses the same
 * URIs, ratio, background, part times and project.
 */
public class CropPicActivity extends FragmentActivityTemplate {
    /**
     * True until the first onResume, which uses it to set up the player once; later resumes find
     * it false and do nothing extra.
     */
    private boolean isCreate = true;
    /**
     * Created with the activity on the main thread, so work posted or sent here from the crop
     * callback, the loading thread and the saving thread runs where views may be touched.
     */
    private MyHandler handler = new MyHandler();
    private ImageView playImage;
    private TextView nowTimeTxt;
    private PicSeekView seekView;
    private TextView totalTimeTxt;
    private boolean isPlay = true;
    private CropPicPlayView picPlayView;

    private SimpleDateFormat formatter;

    /**
     * Holds the picture parts in play order. It is static so it survives finish() when the next
     * screen takes over, and it is emptied and nulled in onDestroy otherwise.
     */
    public static VideoProject videoProject;

    /**
     * Kept in the same order as picItemList and the project's part list; each edit below changes
     * all three at the same index.
     */
    private static ArrayList<Uri> imageUris;
    /**
     * Last playback time reported by the player, in milliseconds.
     */
    private long playNowTime;
    /**
     * Backs the selected-list adapter; each item pairs a URI with a duration in milliseconds that
     * is kept equal to its part's length.
     */
    private ArrayList<PicItem> picItemList;

    private SinglePhotoEditView singlePhotoEditView;
    private RelativeLayout pic_view_rl;
    private RelativeLayout secondary_rl;
    private RelativeLayout bottom_bar;
    private RelativeLayout selected_bottom_bar_rl;
    private LinearLayout bottomBtnll;
    private LinearLayout selectedListll;
    private LinearLayout timeBtnll;
    private FrameLayout bgOKBtnfl;
    private RelativeLayout secondaryMenu;

    private CropPicScaleBottomView scaleBottomView;
    private CropPicBgBottomView bgBottomView;
    private CropTimeAdjustView timeAdjustView;

    /**
     * Canvas ratio pushed into both the project and the play view. It is 1, 4/5 or 16/9 from the
     * ratio buttons, or the first part's own ratio. Static so a returning instance can restore it.
     */
    private static float curScale = 1;
    /**
     * Chosen background. A fresh start and onDestroy both reset it to resource 0 of the background
     * manager.
     */
    private static BackgroundRes curRes;


    private RecyclerView recyclerView;
    private CropPicSelectedListAdapter selectedListAdapter;
    /**
     * Long-press drag is switched off in the callback, so a drag starts only when the adapter's
     * long-click callback calls startDrag.
     */
    private ItemTouchHelper touchHelper;

    // Selected item index in the list, -1 when nothing is selected
    private int pos = -1;

    /**
     * Request code for the single-picture gallery pick, matched again in onActivityResult.
     */
    public static int ADD_PICK_IMAGE=1;

    /**
     * Builds the item list from the URIs. A fresh start makes a new URI list and resets the
     * background, while a return (isPicActivity) keeps the static list and pairs each picture with
     * its saved duration. Example: three URIs with timeList [1500, 3000] give items of 1500, 3000
     * and the 2000 ms default.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_pic);
        // Formats a millisecond count as elapsed time. With the zone fixed at GMT the epoch maps
        // to 00:00, so 2000 ms prints as "00:02.000" and 1050 ms as "00:01.050". Minutes wrap
        // after 59 because the pattern has no hours.
        formatter = new SimpleDateFormat("mm:ss.SSS");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        picItemList = new ArrayList<>();

        Intent intent = getIntent();
        isPicActivity = intent.getBooleanExtra("isPicActivity", false);
        // Only a fresh start replaces the static URI list. On a return, any URIs passed as extras
        // are appended to the list that survived.
        if (!isPicActivity) {
            imageUris = new ArrayList<>();
            curRes = (BackgroundRes) BgImageManager.getInstance(this).getRes(0);
        }
        ArrayList<String> uris = intent.getStringArrayListExtra("uris");
        if (uris != null) {
            for (String u : uris) {
                imageUris.add(Uri.parse(u));
            }
        }
        if (imageUris == null) {
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            finish();
        }

        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++) {
                PicItem picItem;
                // Saved durations apply by index only while timeList still covers that index;
                // every later picture falls back to 2000 ms.
                if (isPicActivity && i < timeList.size()) {
                    picItem = new PicItem(imageUris.get(i), timeList.get(i));
                } else {
                    picItem = new PicItem(imageUris.get(i), 2000L);
                }
                picItemList.add(picItem);
            }
        } else {
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            finish();
        }

        // Wires the views now; the player itself is built on the first onResume.
        iniActivity();
    }

    /**
     * Handles two messages on the main thread. Message 1 arrives after cropping and starts
     * building the project. Message 2 arrives after saving and launches the next screen.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    runLoad();
                    break;
                case 2:
                    // Records each part's length as int milliseconds in play order. timeList is
                    // static, so a return to this screen can rebuild its items with these times.
                    timeList = new ArrayList<>();
                    List<PicPart> partList = videoProject.getPicPartList();
                    for (PicPart part : partList) {
                        timeList.add((int) part.getLengthInTime());
                    }
                    Intent intent = new Intent(CropPicActivity.this, PicActivity.class);
                    intent.putIntegerArrayListExtra("partTimeList", timeList);
                    intent.putStringArrayListExtra("sendBmpNameList", sendBmpNameList);
                    startActivity(intent);
                    // Set before finish() so onDestroy keeps the project, the URIs and the other
                    // static settings for the next screen.
                    isIntentToPicActivity = true;
                    finish();
                    break;
            }
        }
    }

    /**
     * Looks up views and attaches every listener. It must run before onResume, which uses the play
     * view, the seek view and the time text.
     */
    private void iniActivity() {
        pic_view_rl = (RelativeLayout) findViewById(R.id.pic_view_rl);
        secondary_rl = (RelativeLayout) findViewById(R.id.secondary_rl);
        bottom_bar = (RelativeLayout) findViewById(R.id.bottom_bar);
        selected_bottom_bar_rl = (RelativeLayout) findViewById(R.id.selected_bottom_bar_rl);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(RightVideoApplication.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        selectedListAdapter = new CropPicSelectedListAdapter(RightVideoApplication.context, picItemList);
        // These item callbacks keep the selection index, the edit bar and the three parallel lists
        // in step.
        selectedListAdapter.setItemClickListener(new CropPicSelectedListAdapter.OnItemClickListener() {
            @Override
            public void onItemClickSelected(int pos) {
                onClickItem(pos);
                CropPicActivity.this.pos = pos;
                if (singlePhotoEditView == null) {
                    addSinglePhotoEditView();
                }
            }

            @Override
            public void onItemClickNoSelected() {
                pos = -1;
                if (singlePhotoEditView != null) {
                    selected_bottom_bar_rl.removeView(singlePhotoEditView);
                    singlePhotoEditView = null;
                }
                bottomBtnll.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemLongClick(CropPicSelectedListAdapter.SelectedListHolder holder, int pos) {
                // This is the only place a drag begins.
                touchHelper.startDrag(holder);
            }

            @Override
            public void onDelButtonClick(int pos) {
                // At least one picture must remain, so deleting the last one only shows a prompt.
                if (imageUris.size() == 1) {
                    Toast.makeText(RightVideoApplication.context, getResources().getString(R.string.del_pic_part_prompt), Toast.LENGTH_SHORT).show();
                } else if (imageUris.size() > pos) {
                    pause();
                    imageUris.remove(pos);
                    picItemList.remove(pos);
                    selectedListAdapter.removeData(pos);
                    recyclerView.scrollToPosition(pos);

                    videoProject.delPicPart(pos);
                    totalTimeTxt.setText(formatterTime(videoProject.getLengthInTime()));
                    seekView.setTotalTime(Math.round(videoProject.getLengthInTime()));
                    // When the first part is removed, the play view's bitmap is refreshed before
                    // playback resumes.
                    if (pos == 0) {
                        picPlayView.updateBitmap();
                    }
                    if (picPlayView != null) {
                        // Calls playBack and then play, so the preview runs again with the changed
                        // part list.
                        picPlayView.playBack();
                        play();
                    }
                }
            }

            @Override
            public void onAddPicClick() {

                try {
                    // Opens the gallery in single-select mode; the picked picture comes back
                    // through onActivityResult under ADD_PICK_IMAGE.
                    Intent intent = new Intent(CropPicActivity.this, GalleryPicActivity.class);
                    intent.putExtra(GalleryPicActivity.START_ACTIVITY_KEY, GalleryPicActivity.SELECT_SINGLE);
                    startActivityForResult(intent, ADD_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(selectedListAdapter);
        touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(recyclerView);


        nowTimeTxt = (TextView) findViewById(R.id.now_time_txt);
        totalTimeTxt = (TextView) findViewById(R.id.total_time_txt);
        nowTimeTxt.setTypeface(RightVideoApplication.TextFont);
        totalTimeTxt.setTypeface(RightVideoApplication.TextFont);

        setTextface(R.id.txt_time_bottom);
        setTextface(R.id.txt_scale_bottom);
        setTextface(R.id.txt_background_bottom);

        seekView = (PicSeekView) findViewById(R.id.pic_seek_view);

        picPlayView = (CropPicPlayView) findViewById(R.id.pic_play_view);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) picPlayView.getLayoutParams();
        // The play view's height is set to the screen width.
        layoutParams1.height = ScreenInfoUtil.screenWidth(this);
        picPlayView.setLayoutParams(layoutParams1);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.pic_view_rl);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // The container is 21 dp taller than the play view, converted to pixels.
        layoutParams.height = ScreenInfoUtil.screenWidth(this) + ScreenInfoUtil.dip2px(this, 21);

        playImage = (ImageView) findViewById(R.id.btn_play);
        // This listener pauses at first; pause() and play() then swap the icon and listener on
        // every toggle.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });


        TextView txt_next = (TextView) findViewById(R.id.txt_next);
        txt_next.setTypeface(RightVideoApplication.TextFont);
        if (SysConfig.isChina) {
            txt_next.getPaint().setFakeBoldText(true);
            txt_next.setTextSize(20);
        }
        // Pauses so the frames stop changing, then renders and caches every part on a worker
        // thread before moving on.
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                saveRunLoad();
            }
        });
        findViewById(R.id.btn_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without the exit dialog; isIntentToPicActivity is still false here, so
                // onDestroy resets the static state.
                finish();
            }
        });

        bottomBtnll = (LinearLayout) findViewById(R.id.crop_pic_bottom_btn_ll);
        timeBtnll = (LinearLayout) findViewById(R.id.crop_bottom_time_btn_ll);
        bgOKBtnfl = (FrameLayout) findViewById(R.id.btn_crop_bg_ok);
        selectedListll = (LinearLayout) findViewById(R.id.selected_list_ll);
        secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);

        // Opens the duration panel for all parts, starting from the last common duration. The seek
        // bar counts tenths of a second, so 2000 ms becomes progress 20 (2.0 / 0.1).
        findViewById(R.id.crop_time_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllDuration = true;
                addTimeBottomView();
                durTime = allDurTime;
                tempDurTime = durTime;

                final float x = ((float) durTime / 1000) / 0.1f;
                if (timeAdjustView != null) {
                    timeAdjustView.setDurTimeTxt(formatterTime(durTime));
                    timeAdjustView.setTitle(R.string.all_duration);
                    // Posted to the handler, so the progress is set on a later pass of the main
                    // loop, after the panel that addTimeBottomView just added.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeAdjustView.setDurSeekbarProgress((int) x);
                        }
                    });
                }
            }
        });
        findViewById(R.id.crop_scale_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScaleBottomView();
            }
        });
        findViewById(R.id.crop_scale_bg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBgBottomView();
            }
        });
        findViewById(R.id.btn_crop_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTimeBottomView();
            }
        });
        // Applies only when the seek bar changed the value. A change to every part first asks for
        // confirmation, while a change to one part applies at once. Cancelling the dialog leaves
        // the panel open.
        findViewById(R.id.btn_crop_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (durTime != tempDurTime) {
                    if (isAllDuration) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CropPicActivity.this);
                        builder.setMessage(R.string.dialog_duration_message);
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clickDurOkBtn();
                                delTimeBottomView();
                            }
                        });
                        builder.create().show();
                    } else {
                        clickDurOkBtn();
                        delTimeBottomView();
                    }
                } else {
                    delTimeBottomView();
                }
            }
        });
    }

    /**
     * Previews the start of part pos. It sums the lengths of all parts before it, adds 50 ms (one
     * frame at the 50 ms wait set in initPlayer) and converts the result to a frame index.
     * Example: parts of 2000 and 3000 ms with pos 2 give 5050 ms, which is frame 101.
     */
    private void onClickItem(int pos) {
        pause();
        PicPart picPart = videoProject.getPicPart(pos);
        long time = 0;
        for (PicPart part : videoProject.getPicPartList()) {
            // The comparison is by identity, so it stops at the exact part object returned for
            // pos, even when a copied part holds the same picture.
            if (part == picPart) {
                break;
            }
            time += part.getLengthInTime();
        }
        time += 50;
        picPlayView.setPreviewFrameNumber((int) (time / videoProject.getFrameWaitTime()));
        seekView.setProgress(time);
    }

    /**
     * Clears both the adapter highlight and the stored index, then redraws every row.
     */
    private void setNoSelected() {
        selectedListAdapter.setSeletPos(-1);
        selectedListAdapter.notifyDataSetChanged();
        pos = -1;
    }

    private void setTextface(int id) {
        TextView txt = (TextView) findViewById(id);
        txt.setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * False only after the exit dialog's OK, which has already cleared the icon pool; in every
     * other case onDestroy clears it.
     */
    private boolean isRelease = true;
    /**
     * True once saving has handed off to the next screen; onDestroy then keeps the static state
     * and the project's parts.
     */
    private boolean isIntentToPicActivity = false;

    /**
     * Replaces the main bottom buttons with the edit bar for the selected part. Each edit button
     * acts on part pos of the project and then moves the preview back to that part through
     * onClickItem.
     */
    private void addSinglePhotoEditView() {
        bottomBtnll.setVisibility(View.GONE);
        singlePhotoEditView = new SinglePhotoEditView(this);
        selected_bottom_bar_rl.addView(singlePhotoEditView);
        singlePhotoEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Duration for one part: the panel starts from this part's length, and
                // isAllDuration false makes OK write only to part pos.
                if (v.getId() == R.id.crop_selected_time_btn) {
                    pause();
                    isAllDuration = false;
                    addTimeBottomView();
                    durTime = videoProject.getPicPart(pos).getLengthInTime();
                    tempDurTime = durTime;

                    final float x = ((float) durTime / 1000) / 0.1f;

                    if (timeAdjustView != null) {
                        timeAdjustView.setDurTimeTxt(formatterTime(durTime));
                        timeAdjustView.setTitle(R.string.dur_selected);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                timeAdjustView.setDurSeekbarProgress((int) x);
                            }
                        });
                    }
                    onClickItem(pos);
                } else if (v.getId() == R.id.crop_selected_mirror_btn) {
                    pause();
                    PicPart picPart = videoProject.getPicPart(pos);
                    // Toggles the mirror flag; updateCurBitmap redraws the current frame with the
                    // change.
                    picPart.setMirror(!picPart.isMirror());
                    picPlayView.updateCurBitmap();
                    onClickItem(pos);
                } else if (v.getId() == R.id.crop_selected_filp_btn) {
                    pause();
                    PicPart picPart = videoProject.getPicPart(pos);
                    picPart.setFlip(!picPart.isFlip());
                    picPlayView.updateCurBitmap();
                    onClickItem(pos);
                } else if (v.getId() == R.id.crop_selected_rotate_btn) {
                    pause();
                    PicPart picPart = videoProject.getPicPart(pos);
                    // Each tap adds 90 with no wrap in this code, so taps give 90, 180, 270, 360
                    // and so on.
                    picPart.setRotate(picPart.getRotate() + 90);
                    picPlayView.updateCurBitmap();
                    onClickItem(pos);
                } else if (v.getId() == R.id.crop_selected_copy_btn) {
                    if (selectedListAdapter != null) {
                        pause();
                        PicPart picPart = videoProject.getPicPart(pos).clone();
                        imageUris.add(pos + 1, imageUris.get(pos));
                        PicItem picItem = new PicItem(imageUris.get(pos), picPart.getLengthInTime());
                        picItemList.add(pos + 1, picItem);
                        selectedListAdapter.addData(pos + 1);
                        selectedListAdapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(pos + 2);
                        videoProject.addPicPart(pos + 1, picPart);
                        totalTimeTxt.setText(formatterTime(videoProject.getLengthInTime()));
                        seekView.setTotalTime(Math.round(videoProject.getLengthInTime()));
                        onClickItem(pos);
                    }
                } else if (v.getId() == R.id.crop_selected_ok_btn) {
                    // Closes the edit bar and clears the selection.
                    pause();
                    delSinglePhotoEditView();

                }
            }
        });
    }

    /**
     * Removes the edit bar, restores the main buttons and clears the selection; called by the OK
     * button and by the back key.
     */
    private void delSinglePhotoEditView() {
        pause();
        if (singlePhotoEditView != null) {
            selected_bottom_bar_rl.removeView(singlePhotoEditView);
            singlePhotoEditView = null;
        }
        bottomBtnll.setVisibility(View.VISIBLE);
        setNoSelected();
    }

    /**
     * Shows a freshly built duration panel. For one part, the edit bar and the picture list are
     * hidden and only the time buttons show. For all parts, showView hides the main buttons as
     * well.
     */
    private void addTimeBottomView() {
        pause();
        changeColorGray();
        if (!isAllDuration) {
            selected_bottom_bar_rl.setVisibility(View.GONE);
            timeBtnll.setVisibility(View.VISIBLE);
            bgOKBtnfl.setVisibility(View.GONE);
            selectedListll.setVisibility(View.GONE);
        } else {
            showView(timeBtnll);
        }


        secondaryMenu.removeAllViews();
        timeAdjustView = new CropTimeAdjustView(RightVideoApplication.context);
        secondaryMenu.addView(timeAdjustView);
        timeAdjustView.setOnSeekBarListener(new CropTimeAdjustView.OnSeekBarListener() {
            @Override
            public void onStopTouch(int progress) {
                float time;
                if (progress != 0) {
                    time = 0.1f * progress;
                } else {
                    time = 0.1f;
                }
                durTime = (long) (time * 1000);
                timeAdjustView.setDurTimeTxt(formatterTime(durTime));
            }
        });
    }

    /**
     * Closes the duration panel. In single-part mode, the edit bar for the still-selected part
     * comes back. In all-parts mode, the main buttons return and the selection is cleared.
     */
    private void delTimeBottomView() {
        changeColorWhite();
        secondaryMenu.removeAllViews();
        if (timeAdjustView != null) {
            timeAdjustView = null;
        }
        if (!isAllDuration) {
            selected_bottom_bar_rl.setVisibility(View.VISIBLE);
            timeBtnll.setVisibility(View.GONE);
            bgOKBtnfl.setVisibility(View.GONE);
            selectedListll.setVisibility(View.VISIBLE);
        } else {
            resetBottomView();
            setNoSelected();
        }
    }

    /**
     * Shows the canvas-ratio panel. The shared OK frame gets a listener that closes this panel,
     * replacing whatever listener the background panel set.
     */
    private void addScaleBottomView() {
        pause();
        changeColorGray();
        showView(bgOKBtnfl);
        bgOKBtnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delScaleBottomView();
            }
        });

        secondaryMenu.removeAllViews();
        scaleBottomView = new CropPicScaleBottomView(RightVideoApplication.context);
        secondaryMenu.addView(scaleBottomView);
        scaleBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_canvas_ori) {
                    pause();
                    // The original ratio uses the first part's own picture ratio, so it follows
                    // whichever picture is currently first.
                    curScale = videoProject.getPicPart(0).getPicScale();
                    videoProject.setVideoScale(curScale);
                    picPlayView.setViewScale(curScale);
                } else if (v.getId() == R.id.btn_canvas_11) {
                    pause();
                    curScale = 1;
                    videoProject.setVideoScale(curScale);
                    picPlayView.setViewScale(curScale);
                } else if (v.getId() == R.id.btn_canvas_45) {
                    pause();
                    curScale = 4f / 5;
                    videoProject.setVideoScale(curScale);
                    picPlayView.setViewScale(curScale);
                } else if (v.getId() == R.id.btn_canvas_169) {
                    pause();
                    curScale = 16f / 9;
                    videoProject.setVideoScale(curScale);
                    picPlayView.setViewScale(curScale);
                }
            }
        });
    }

    private void delScaleBottomView() {
        changeColorWhite();
        secondaryMenu.removeAllViews();
        if (scaleBottomView != null) {
            scaleBottomView = null;
        }
        resetBottomView();
    }

    /**
     * Shows the background panel. A tapped background is stored in the static curRes and applied
     * to the play view at once.
     */
    private void addBgBottomView() {
        pause();
        changeColorGray();
        showView(bgOKBtnfl);
        bgOKBtnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delBgBottomView();
            }
        });

        secondaryMenu.removeAllViews();
        bgBottomView = new CropPicBgBottomView(RightVideoApplication.context);
        secondaryMenu.addView(bgBottomView);
        bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {
            @Override
            public void itemClick(WBRes res) {
                pause();
                curRes = (BackgroundRes) res;
                picPlayView.changeBackground(curRes);
            }
        });
    }

    private void delBgBottomView() {
        changeColorWhite();
        secondaryMenu.removeAllViews();
        if (bgBottomView != null) {
            // The background panel is released when it closes, not just dropped.
            bgBottomView.release();
            bgBottomView = null;
        }
        resetBottomView();
    }

    /**
     * Grey backgrounds and a 60 dp bottom bar mark that a panel is open; changeColorWhite restores
     * white and 75 dp.
     */
    private void changeColorGray() {
        pic_view_rl.setBackgroundColor(Color.parseColor("#F4F4F4"));
        secondary_rl.setBackgroundColor(Color.parseColor("#F4F4F4"));
        bottom_bar.getLayoutParams().height = ScreenInfoUtil.dip2px(this, 60);
    }

    /**
     * Hides all four bottom groups and then shows the one given, so when it is one of them,
     * exactly one of the four ends up visible.
     */
    private void showView(View view) {
        bottomBtnll.setVisibility(View.GONE);
        timeBtnll.setVisibility(View.GONE);
        bgOKBtnfl.setVisibility(View.GONE);
        selectedListll.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    private void changeColorWhite() {
        pic_view_rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        secondary_rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bottom_bar.getLayoutParams().height = ScreenInfoUtil.dip2px(this, 75);
    }

    /**
     * Returns to the idle layout, with the main buttons and the picture list shown.
     */
    private void resetBottomView() {
        bottomBtnll.setVisibility(View.VISIBLE);
        timeBtnll.setVisibility(View.GONE);
        bgOKBtnfl.setVisibility(View.GONE);
        selectedListll.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses whether the duration panel's OK writes to every part or only to part pos.
     */
    private boolean isAllDuration = true;
    /**
     * Last duration applied to all parts, in milliseconds. Newly added pictures also get this
     * length. It is static, and onDestroy puts it back to 2000 unless control is handing off.
     */
    private static long allDurTime = 2000;
    /**
     * durTime is the value the panel currently shows, and tempDurTime is the value it opened with;
     * OK applies only when the two differ.
     */
    private long durTime = 2000;
    private long tempDurTime = 2000;

    /**
     * Writes durTime into the parts and items, either all of them or only part pos, then
     * recomputes the total and restarts the preview. The bounds check skips a single-part write
     * when pos is -1 or past the end.
     */
    private void clickDurOkBtn() {
        pause();
        showProcessDialog();
        if (isAllDuration) {
            allDurTime = durTime;
            List<PicPart> picPartList = videoProject.getPicPartList();
            if (picPartList.size() > 0) {
                for (PicPart part : picPartList) {
                    part.setLengthInTime(durTime);
                }
                for (PicItem item : picItemList) {
                    item.setTime(durTime);
                }
                selectedListAdapter.notifyDataSetChanged();
            }
        } else {
            if (pos < imageUris.size() && pos >= 0) {
                PicPart part = videoProject.getPicPart(pos);
                part.setLengthInTime(durTime);
                PicItem picItem = picItemList.get(pos);
                picItem.setTime(durTime);
                selectedListAdapter.notifyDataSetChanged();
            }
        }
        totalTimeTxt.setText(formatterTime(videoProject.getLengthInTime()));
        seekView.setTotalTime(Math.round(videoProject.getLengthInTime()));
        if (picPlayView != null) {
            picPlayView.playBack();
            play();
        }
        dismissProcessDialog();
    }

    private boolean isPicActivity = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isCreate) {
            isCreate = false;
            picPlayView.setVisibility(View.VISIBLE);
            showProcessDialog();

            if (isPicActivity) {
                initPlayer();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        picPlayView.setViewScale(curScale);
                        if (curRes != null) {
                            picPlayView.changeBackground(curRes);
                        }
                        totalTimeTxt.setText(formatterTime(videoProject.getLengthInTime()));
                        dismissProcessDialog();
                    }
                }, 300);
            } else {
                loadBitmap();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (imageUris != null) {
            if (imageUris.size() > 0) {
                selectedListAdapter.notifyDataSetChanged();
            }
        } else {
            finish();
        }
    }

    /**
     * On a worker thread, replaces the project, caches each cropped bitmap and adds its part, then
     * updates the time format. The player is set up on the main thread, and the total time and the
     * dialog dismissal follow 70 ms later. The thread returns before any of that if no parts were
     * added.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                videoProject = new VideoProject();
                if (imageUris == null) {
                    return;
                }
                loadPicPart();
                if (videoProject == null) {
                    return;
                }
                if (videoProject.getPicPartSize() == 0) {
                    return;
                }
                videoProject.updateTimeFormat();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initPlayer();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                totalTimeTxt.setText(formatterTime(videoProject.getLengthInTime()));
                                dismissProcessDialog();
                            }
                        }, 70);
                    }
                });
            }
        }.start();
    }

    /**
     * Names of the cached rendered JPEGs, in part order, passed to the next screen along with
     * timeList.
     */
    private ArrayList<String> sendBmpNameList;

    /**
     * On a worker thread, passes each part's bitmap through the play view's getResult, caches each
     * non-null result as a JPEG named by its hash code, and records the names. Message 2 then
     * starts the hand-off. Null results are skipped, so there can be fewer names than durations.
     */
    private void saveRunLoad() {
        showProcessDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PicPart> picPartList = videoProject.getPicPartList();
                Bitmap bitmap;
                if (picPartList.size() > 0) {
                    sendBmpNameList = new ArrayList<>();
                    for (PicPart part : picPartList) {
                        bitmap = picPlayView.getResult(part.getBitmap());
                        if (bitmap != null) {
                            String name = String.valueOf(bitmap.hashCode());
                            BitmapIoCache.putJPG(name, bitmap);
                            sendBmpNameList.add(name);
                        }
                    }
                }
                handler.sendEmptyMessage(2);
            }
        }).start();
    }

    /**
     * Puts the project into slideshow mode at 50 ms per frame, so frame n starts at n × 50 ms;
     * onClickItem and the seek listener rely on this when they turn times into frames. The screen
     * closes if the view or the parts are missing, and the player always ends up paused.
     */
    private void initPlayer() {
        if (videoProject == null)
            return;
        videoProject.setSlideshow(true);
        videoProject.setFrameWaitTime(50);
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }
            if (picPlayView == null) {
                finish();
                return;
            }
            if (videoProject.getPicPartList().size() <= 0) {
                finish();
                return;
            }

            videoProject.setVideoScale(curScale);
            picPlayView.setVideoProject(videoProject);
            // Each reported time updates the clock text; the seek bar follows only while the view
            // is not in preview.
            picPlayView.setVideoPlayListener(new VideoPlayListenerProxy() {
                @Override
                public void playTime(long time, String subtitle) {
                    playNowTime = time;
                    nowTimeTxt.setText(formatterTime(playNowTime));
                    if (picPlayView != null && !picPlayView.isPreview()) {
                        if (seekView != null) {
                            seekView.setProgress(time);
                        }
                    }
                }

                @Override
                public void stop() {
                    if (picPlayView != null) {
                        picPlayView.playBack();
                    }
                }
            });
            seekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long time) {
                    // Turns the seek time into a frame index. Example: 1230 ms / 50 gives frame
                    // 24, since the fraction is dropped.
                    int frameNumber = (int) (time / videoProject.getFrameWaitTime());
                    picPlayView.setPreviewFrameNumber(frameNumber);
                    pause();
                }

                @Override
                public void onDelButtonState(int state) {

                }
            });
            seekView.setTotalTime(Math.round(videoProject.getLengthInTime()));

            pause();
        }
    }

    /**
     * Cropped bitmaps waiting to be turned into parts; any still left are recycled in onDestroy.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * Crops every URI asynchronously to the configured output width. On success, the results are
     * stored and message 1 builds the project; with no URIs the screen closes at once.
     */
    private void loadBitmap() {
        if (imageUris.size() <= 0) {
            finish();
            return;
        }
        bitmaps = new ArrayList<>();
        int mOutWidth = SysConfig.getImageQuality();

        SampleAsyncMultiBitmapCrop.AsyncMutiBitmapCropExecute(this, imageUris, mOutWidth, new AsyncMultiBitmapsCrop.OnMultiBitmapCropListener() {
            @Override
            public void onMultiBitmapCropStart() {

            }

            @Override
            public void onMultiBitmapCropSuccess(List<Bitmap> croppedBitmaps) {
                // bitmaps is null once onDestroy has run; the results are then dropped, but
                // message 1 is still sent.
                if (bitmaps != null) {
                    for (Bitmap bit : croppedBitmaps) {
                        bitmaps.add(bit);
                    }
                }
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onMultiBitmapCropFail() {
                // Without the pictures no project can be built, so the screen closes.
                dismissProcessDialog();
                finish();
            }
        });
    }

    /**
     * Caches each bitmap as a JPEG under its hash code and adds a 2000 ms part that refers to it
     * by name, together with its width-to-height ratio. Example: 1080 × 1350 gives 0.8. Null
     * bitmaps add no part.
     */
    private void loadPicPart() {
        if (bitmaps.size() > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    String name = String.valueOf(bitmap.hashCode());
                    BitmapIoCache.putJPG(name, bitmap);
                    PicPart pic = new PicPart(null, 2000L);
                    pic.setBmpName(name, (float) bitmap.getWidth() / bitmap.getHeight());
                    videoProject.addPicPart(pic);
                }
            }
        }
    }

    /**
     * Starts playback and swaps the button to the stop icon, with a listener that pauses on the
     * next tap.
     */
    public void play() {
        isPlay = true;
        if (picPlayView != null) {
            picPlayView.play();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Stops playback and swaps the button to the play icon, with a listener that plays on the next
     * tap. Many edits call this first so that frames do not change while they run.
     */
    public void pause() {
        isPlay = false;
        if (picPlayView != null) {
            picPlayView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Handles only a result code of 2 that carries data. The picked picture is cropped and then
     * added at the end of the URIs, items, adapter and project with the current common duration,
     * cached the same way as the first pictures.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && data != null) {
            if (requestCode == ADD_PICK_IMAGE) {
                final Uri uri = Uri.parse(data.getStringExtra("uri"));
                if (uri != null) {
                    showProcessDialog();
                    AsyncBitmapCropExecute.asyncBitmapCrop(this, uri, SysConfig.getImageQuality(), new OnBitmapCropListener() {
                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap) {
                            if (selectedListAdapter != null && bitmap != null) {
                                pause();
                                imageUris.add(uri);
                                PicItem picItem = new PicItem(uri, allDurTime);
                                picItemList.add(picItem);
                                selectedListAdapter.addData(imageUris.size() - 1);
                                recyclerView.scrollToPosition(imageUris.size());

                                String name = String.valueOf(bitmap.hashCode());
                                BitmapIoCache.putJPG(name, bitmap);
                                PicPart part = new PicPart(null, allDurTime);
                                part.setBmpName(name, ((float) bitmap.getWidth()) / bitmap.getHeight());
                                videoProject.addPicPart(part);

                                totalTimeTxt.setText(formatterTime(videoProject.getLengthInTime()));
                                seekView.setTotalTime(Math.round(videoProject.getLengthInTime()));
                                if (picPlayView != null) {
                                    picPlayView.playBack();
                                    play();
                                }
                            }
                            // The dialog is dismissed whether or not a bitmap arrived.
                            dismissProcessDialog();
                        }
                    });
                } else {
                    Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Leaving the screen always pauses the preview.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }

    /**
     * Back closes the topmost open panel, checked in this order: background, ratio, duration, edit
     * bar. Only when none is open does it show the exit dialog. super is skipped for the back key,
     * so the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bgBottomView != null) {
                delBgBottomView();
            } else if (scaleBottomView != null) {
                delScaleBottomView();
            } else if (timeAdjustView != null) {
                delTimeBottomView();
            } else if (singlePhotoEditView != null) {
                delSinglePhotoEditView();
            } else {
                dialogCancel();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On OK, the current URIs go back to the gallery screen as strings. The icon pool is cleared
     * here, which is why isRelease is set to false. The screen then finishes with
     * isIntentToPicActivity false, so onDestroy resets the static state.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, RightVideoApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> uris = new ArrayList<>();
                for (Uri uri : imageUris) {
                    uris.add(uri.toString());
                }
                IconBitmapPool.getSingleton().clear();
                Intent intent = new Intent(CropPicActivity.this, GalleryPicActivity.class);
                intent.putStringArrayListExtra("uris", uris);
                startActivity(intent);
                isRelease = false;
                isIntentToPicActivity = false;
                finish();
                exitDialog.dismiss();
            }
        });
        exitDialog.setBtnCancelListener(R.string.dialog_cancel, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Always tears down the play view, the panels and the cropped bitmaps. The static settings,
     * URIs and times, and the project's parts with their cached JPEGs, are reset only when not
     * handing off to the next screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRelease) {
            IconBitmapPool.getSingleton().clear();
        }
        if (!isIntentToPicActivity) {
            curScale = 1;
            curRes = (BackgroundRes) BgImageManager.getInstance(this).getRes(0);
            // The panel selection markers are reset together with the other static state.
            CropPicScaleBottomView.selectedPos = 2;
            CropPicBgBottomView.resetPos();
            imageUris = null;
            timeList = null;
            allDurTime = 2000;
        }
        picPlayView.stop();
        picPlayView.release();
        picPlayView = null;
        secondaryMenu.removeAllViews();
        if (singlePhotoEditView != null) {
            selected_bottom_bar_rl.removeView(singlePhotoEditView);
            singlePhotoEditView = null;
        }
        if (scaleBottomView != null) {
            scaleBottomView = null;
        }
        if (timeAdjustView != null) {
            timeAdjustView = null;
        }
        if (bgBottomView != null) {
            bgBottomView.release();
            bgBottomView = null;
        }

        if (bitmaps != null) {
            for (Bitmap bit : bitmaps) {
                if (bit != null && !bit.isRecycled()) {
                    bit.recycle();
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
        if (videoProject == null) {
            return;
        }
        if (!isIntentToPicActivity) {
            List<PicPart> partList = videoProject.getPicPartList();
            String bmpName;
            for (PicPart part : partList) {
                if (part != null) {
                    part.release();
                    bmpName = part.getBmpName();
                    if (bmpName != null) {
                        BitmapIoCache.remove(bmpName);
                    }
                }
            }
            videoProject.getPicPartList().clear();
            videoProject = null;
        }
    }


    /**
     * DateFormat formats a Number through its long value, so fractions are dropped: 2000.7 prints
     * as 00:02.000.
     */
    public String formatterTime(double t) {
        return formatter.format(t);
    }

    /**
     * Part lengths in int milliseconds saved when handing off; onCreate reads them by index on a
     * return.
     */
    private static ArrayList<Integer> timeList;


    /**
     * Horizontal drag only. onMove swaps neighbours in the project, the URIs and the items as the
     * dragged row passes each one, so a drag from 0 to 2 becomes the swaps (0,1) then (1,2).
     * clearView refreshes once at the end.
     */
    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {
        private int fromPosition = 0;
        private int toPosition = 0;

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Only list rows can be dropped on each other.
            if (current instanceof CropPicSelectedListAdapter.SelectedListHolder && target instanceof CropPicSelectedListAdapter.SelectedListHolder) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof CropPicSelectedListAdapter.SelectedListHolder) {
                // Left and right dragging is allowed; the swipe flags are 0, so no swipe direction
                // is allowed and onSwiped is never given one.
                int dragFlags = ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT;
                int swipeFlags = 0;
                return makeMovementFlags(dragFlags, swipeFlags);
            } else {
                return 0;
            }
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Positions are read on every step. After the drag, these fields hold only the last
            // step's pair, which clearView uses just to tell whether anything moved.
            fromPosition = viewHolder.getAdapterPosition();
            toPosition = target.getAdapterPosition();

            // All three lists swap the same pair, which keeps index i pointing to the same picture
            // everywhere.
            Collections.swap(videoProject.getPicPartList(), fromPosition, toPosition);
            Collections.swap(imageUris, fromPosition, toPosition);
            Collections.swap(picItemList, fromPosition, toPosition);

            selectedListAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }


        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }


        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The dragged row is tinted while any drag is active; clearView makes it transparent
            // again.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                CropPicSelectedListAdapter.SelectedListHolder holder = (CropPicSelectedListAdapter.SelectedListHolder) viewHolder;
                holder.imageGray.setBackgroundColor(Color.parseColor("#99CCCCCC"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            CropPicSelectedListAdapter.SelectedListHolder holder = (CropPicSelectedListAdapter.SelectedListHolder) viewHolder;
            holder.imageGray.setBackgroundColor(Color.TRANSPARENT);
            // After a real move, the whole list and the preview bitmap are refreshed and playback
            // restarts. Both positions go back to 0, so a later release with no move does nothing.
            if (fromPosition != toPosition) {
                selectedListAdapter.notifyDataSetChanged();

                pause();
                picPlayView.updateBitmap();
                if (picPlayView != null) {
                    picPlayView.playBack();
                    play();
                }
                fromPosition = 0;
                toPosition = 0;
            }
        }
    };

}
