/*
 * Walks every item of the touch, frame, sticker-group and music menus using one shared
 * VideoProject and one 360 by 640 bitmap. Touch items are selected on a TouchAnimView, tapped at
 * its centre and drawn. Frame items either start and stop a touch animation class on that view or
 * create a GifFrameRes part on a DrawFrameView. Static stickers must load a bitmap and animated
 * ones must open as assets. Music assets must report over 1000 available bytes. checkIconsAndNames
 * requires each menu's items to have an icon and a distinct name.
 */
package com.jalvomex.editoreffect.resources;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.jalvomex.editoreffect.view.DrawFrameView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.TouchAnimView;
import mobi.alriro.lib.resource.WBRes;

/** The effect menus: each item shows its icon and creates its part the way the editors do. */
@RunWith(RobolectricTestRunner.class)
public class EffectMenusTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final VideoProject project = new VideoProject();
	/**
	 * The project's own list is passed to each view, so parts created by taps or frame animations
	 * show up here.
	 */
	private final List<AbsTouchAnimPart> parts = project.getTouchAnimPartList();
	private final Bitmap shot = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);

	private TouchAnimView newView() {
		TouchAnimView view = new TouchAnimView(context);
		view.layout(0, 0, 360, 640);
		view.setAnimParts(parts);
		// onStart returns true and onStop does nothing; the taps below are asserted to add a part.
		view.setListener(new TouchAnimView.TouchAnimListener() {
			@Override
			public boolean onStart() {
				return true;
			}

			@Override
			public void onStop() {
			}
		});
		return view;
	}

	/** True when the view draws anything. */
	private boolean drawsSomething(View view) {
		// Clearing to transparent before each draw keeps an earlier drawing from counting; any
		// pixel with nonzero alpha means the view drew.
		shot.eraseColor(Color.TRANSPARENT);
		view.draw(new Canvas(shot));
		int[] pixels = new int[shot.getWidth() * shot.getHeight()];
		shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		for (int pixel : pixels) {
			if (Color.alpha(pixel) > 0) {
				return true;
			}
		}
		return false;
	}

	/** Each item has an icon and a name of its own. */
	private static void checkIconsAndNames(String menu, List<? extends WBRes> items) {
		Set<String> names = new HashSet<>();
		for (WBRes res : items) {
			assertNotNull(menu + " " + res.getName(), res.getIconBitmap());
			// Set.add returns false on a repeated name, which fails with the menu and name in the
			// message.
			assertTrue(menu + " repeats " + res.getName(), names.add(res.getName()));
		}
	}

	@Test
	public void touchAndFrameItemsCreateTheirPartsThatDraw() {
		TouchAnimView view = newView();
		TouchAnimManager touchMenu = TouchAnimManager.getInstance(context);
		List<WBRes> items = new ArrayList<>();
		long time = 0;
		// Each item gets its own time 20000 apart: item 2 is tapped at 40000 and drawn at 40100.
		for (int i = 0; i < touchMenu.getCount(); i++, time += 20000) {
			TouchAnimRes res = (TouchAnimRes) touchMenu.getRes(i);
			items.add(res);
			view.setSelectAnimClass(res.getaClass());
			view.setPlayNowTime(time);
			MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 320, 0);
			view.dispatchTouchEvent(down);
			// The newest part is last in the list and must be of the selected class.
			assertSame(res.getaClass(), parts.get(parts.size() - 1).getClass());
			view.setPlayNowTime(time + 100);
			assertTrue(res.getName(), drawsSomething(view));
		}
		checkIconsAndNames("touch", items);

		DrawFrameView frameView = new DrawFrameView(context);
		frameView.layout(0, 0, 360, 640);
		frameView.setVideoProject(project);
		FrameItemMananger frameMenu = FrameItemMananger.getInstance(context);
		items.clear();
		// time continues from the touch loop, so frame parts start after every touch part.
		for (int i = 0; i < frameMenu.getCount(); i++, time += 20000) {
			WBRes res = frameMenu.getRes(i);
			items.add(res);
			if (res instanceof TouchAnimRes) {
				view.setPlayNowTime(time);
				AbsTouchAnimPart part = view.startFrameAnim(((TouchAnimRes) res).getaClass());
				assertSame(((TouchAnimRes) res).getaClass(), part.getClass());
				// Held for half a second, ticked as playback ticks; the images are placed at random,
				// and some may start off the picture, so the drawing is looked at twice.
				for (long t = time + 100; t <= time + 500; t += 100) {
					// The animation is ticked every 100 ms up to time + 500 before it is stopped.
					view.setPlayNowTime(t);
				}
				view.stopFrameAnim();
				boolean drawn = drawsSomething(view);
				view.setPlayNowTime(time + 1000);
				// If the first look finds nothing, the view is drawn again at time + 1000 before
				// the item fails.
				assertTrue(res.getName(), drawn || drawsSomething(view));
			} else {
				// Other frame items must be GifFrameRes; each part spans time to time + 500 and is
				// drawn at time + 100.
				assertNotNull(res.getName(), frameView.createFramePart((GifFrameRes) res, time, time + 500));
				frameView.playTime(time + 100);
				assertTrue(res.getName(), drawsSomething(frameView));
			}
		}
		checkIconsAndNames("frame", items);
	}

	@Test
	public void stickerGroupsAndMusicHaveTheirAssets() throws Exception {
		StickerMenuManager groups = StickerMenuManager.getInstance(context);
		List<WBRes> groupItems = new ArrayList<>();
		int animated = 0;
		for (int g = 0; g < groups.getCount(); g++) {
			StickerGroupRes group = (StickerGroupRes) groups.getRes(g);
			groupItems.add(group);
			List<WBRes> stickers = new ArrayList<>();
			for (int i = 0; i < group.getStickerManager().getCount(); i++) {
				VideoStickerRes sticker = (VideoStickerRes) group.getStickerManager().getRes(i);
				stickers.add(sticker);
				// GIF and WebP stickers give an asset path; any other sticker must load its image
				// bitmap instead.
				String path = sticker instanceof GifStickerRes ? ((GifStickerRes) sticker).getGifPath()
						: sticker instanceof WebpStickerRes ? ((WebpStickerRes) sticker).getWebpPath() : null;
				if (path != null) {
					animated++;
					// Opening and closing the asset is enough to fail on a missing file.
					context.getAssets().open(path).close();
				} else {
					assertNotNull(sticker.getName(), sticker.getLocalImageBitmap());
				}
			}
			// Only group 0 may have no stickers.
			assertTrue(group.getName(), g == 0 || !stickers.isEmpty());
			for (WBRes sticker : stickers) {
				if (sticker instanceof GifStickerRes || sticker instanceof WebpStickerRes) {
					assertNotNull(sticker.getName(), sticker.getIconBitmap());
				}
			}
		}
		checkIconsAndNames("sticker groups", groupItems);
		// At least one sticker across all groups must be animated.
		assertTrue(animated > 0);

		MusicManager music = MusicManager.getInstance(context);
		for (MusicRes track : music.getResList()) {
			assertNotNull(track.getMusicName(), track.getIconBitmap());
			// Tracks with an empty assets path are skipped; the others must open with more than
			// 1000 bytes available.
			if (!track.getMusicAssetsPath().isEmpty()) {
				InputStream in = context.getAssets().open(track.getMusicAssetsPath());
				assertTrue(track.getMusicAssetsPath(), in.available() > 1000);
				in.close();
			}
		}
	}
}
