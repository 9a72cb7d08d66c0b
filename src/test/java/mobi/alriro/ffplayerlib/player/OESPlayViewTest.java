/*
 * Requests a texture from OESPlayView twice, releasing the renderer's surface texture after the
 * first request, and checks that both requests call back, that their texture ids differ, and that
 * the second also delivers a surface texture.
 */
package mobi.alriro.ffplayerlib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.SurfaceTexture;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The video preview hands the player a new texture on every request (start and each resume). */
@RunWith(RobolectricTestRunner.class)
public class OESPlayViewTest {

    @Test
    public void createTextureCallsBackEveryTime() {
        OESPlayView view = new OESPlayView(RuntimeEnvironment.getApplication(), null);
        final List<Integer> ids = new ArrayList<>();
        final List<SurfaceTexture> textures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            view.createTexture((textureId, surfaceTexture) -> {
                ids.add(textureId);
                textures.add(surfaceTexture);
            });
            if (i == 0) {
                // After this release, the second request has to create a new texture.
                view.mGPUImage.getRenderer().releaseSurfaceTexture();
            }
        }
        assertEquals(2, ids.size());
        assertNotEquals(ids.get(0), ids.get(1));
        assertNotNull(textures.get(1));
    }
}
