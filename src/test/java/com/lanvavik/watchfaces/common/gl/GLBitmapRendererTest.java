/*
 * Drives a 480 by 480 renderer at scale 1 under Robolectric, so face pixels and surface pixels
 * coincide. The tests check the z order of layers, the removal of destroyed layers on draw, and
 * when textures are uploaded, read through the package-private dirty flag. They also check that
 * queued tasks run once and how transformTo and mapToFace place bitmap points.
 */
package com.lanvavik.watchfaces.common.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLBitmapRendererTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty
     * renderer.
     */
    private final GLBitmapRenderer mRenderer = new GLBitmapRenderer(480, 480, 1f);

    @Test
    public void layersDrawInZOrderAndDestroyedOnesAreDropped() {
        GLBitmapObject top = mRenderer.createBitmapObject(10, 10, 9);
        GLBitmapObject bottom = mRenderer.createBitmapObject(10, 10, 1);
        GLBitmapObject middle = mRenderer.createBitmapObject(10, 10, 5);
        GLBitmapObject alsoMiddle = mRenderer.createBitmapObject(10, 10, 5);
        // Equal z keeps creation order: the second z 5 layer follows the first.
        assertEquals(List.of(bottom, middle, alsoMiddle, top), mRenderer.getBitmapObjects());

        middle.onDestroy();
        // getBitmapObjects already leaves out destroyed layers; the draw is what removes the layer
        // from the renderer's own list.
        mRenderer.draw();
        assertEquals(List.of(bottom, alsoMiddle, top), mRenderer.getBitmapObjects());
        assertTrue(middle.getBitmap().isRecycled());
    }

    @Test
    public void onlyVisibleLayersAreUploadedAndOnlyWhenInvalidated() {
        GLBitmapObject shown = mRenderer.createBitmapObject(10, 10, 1);
        GLBitmapObject hidden = mRenderer.createBitmapObject(10, 10, 2);
        GLBitmapObject clear = mRenderer.createBitmapObject(10, 10, 3);
        hidden.setVisible(false);
        // -1 is clamped to 0.
        clear.setAlpha(-1f);
        assertEquals(0f, clear.getColor()[3], 0f);
        mRenderer.draw();
        // Only the visible layer with alpha above zero was uploaded, so only its flag was cleared.
        assertFalse(shown.mDirty);
        assertTrue(hidden.mDirty);
        assertTrue(clear.mDirty);

        mRenderer.invalidateBitmapObject(shown);
        assertTrue(shown.mDirty);
        mRenderer.draw();
        assertFalse(shown.mDirty);
        shown.clear();
        assertTrue(shown.mDirty);
    }

    @Test
    public void queuedTasksRunOnceBeforeTheNextDraw() {
        List<String> ran = new ArrayList<>();
        mRenderer.queue(() -> ran.add("first"));
        mRenderer.queue(() -> ran.add("second"));
        assertTrue(ran.isEmpty());
        mRenderer.draw();
        // The second draw runs nothing, which shows that the queue was emptied.
        mRenderer.draw();
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    public void transformsPlaceThePivotOnTheFaceAndTurnClockwise() {
        GLBitmapObject hand = mRenderer.createBitmapObject(20, 100, 1);
        PointF point = new PointF();

        // Untransformed, a layer sits on the face's bottom-left corner.
        hand.mapToFace(0f, 0f, point);
        // The 20 by 100 layer has its pivot (10, 50) at (10, 430), so bitmap point (0, 0) lands at
        // (0, 480).
        assertPoint(0f, 480f, point);

        hand.transformTo(0f, 1f, 1f, 240f, 200f);
        hand.mapToFace(10f, 50f, point);
        assertPoint(240f, 200f, point);

        // The pivot is measured from the bottom-left corner upwards: the bottom middle sits 30
        // above the centre at 0 degrees, and to the right of it at 90.
        hand.transformTo(0f, 1f, 1f, 240f, 240f, 10f, -30f);
        hand.mapToFace(10f, 0f, point);
        // Bitmap point (10, 0) lies 30 above the pivot, so y = 240 - 30 = 210. Point (10, 100)
        // lies 130 above it, so y = 110.
        assertPoint(240f, 210f, point);
        hand.mapToFace(10f, 100f, point);
        assertPoint(240f, 110f, point);
        hand.transformTo(90f, 1f, 1f, 240f, 240f, 10f, -30f);
        hand.mapToFace(10f, 100f, point);
        // Turning 90 degrees clockwise moves that 130 offset from up to right: x = 240 + 130.
        assertPoint(370f, 240f, point);
        hand.transformTo(0f, 2f, 2f, 240f, 240f, 10f, 0f);
        hand.mapToFace(10f, 100f, point);
        // Scale 2 doubles the 100 offset above the bottom-middle pivot: y = 240 - 200 = 40.
        assertPoint(240f, 40f, point);
    }

    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 1e-3);
        assertEquals(y, point.y, 1e-3);
    }
}
