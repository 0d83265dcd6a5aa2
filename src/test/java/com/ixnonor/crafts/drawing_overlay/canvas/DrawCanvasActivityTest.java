/*
 * Robolectric tests start DrawCanvasActivity with a PNG from the cache dir under "bitmap_uri",
 * with native graphics so that pixels drawn on the canvas can be read back. launch() writes a
 * blank 40×30 picture and keeps the controller so a test can recreate the activity. Strokes go
 * through dispatchTouchEvent, so the drawing view and the activity's own pan and zoom handling
 * decide who consumes them. Pinches go to onTouchEvent directly. shownAt renders the editor view
 * into a bitmap and reads one pixel. The second test checks that the shapes sheet and the
 * properties dialog drive the editor's brush, also after a rotation.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.ixnonor.crafts.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;
import ja.burhanrashid52.photoeditor.shape.ShapeType;
import learn.japanese.language.speak.R;
import styledialog.PropertiesDialog;
import styledialog.ShapesDialog;

/** DrawCanvasActivity started with a picture, as its intent starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawCanvasActivityTest {

    Application app;
    /**
     * Kept so a test can call recreate() on the same activity after launch().
     */
    ActivityController<DrawCanvasActivity> controller;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        AppTestSupport.startHost();
    }

    DrawCanvasActivity launch() throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A fresh ARGB_8888 bitmap is fully transparent, so any pixel later read as black came
            // from a stroke and not from the picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, DrawCanvasActivity.class).putExtra("bitmap_uri", Uri.fromFile(picture).toString());
        // setup() runs create, start and resume, and makes the activity visible, so views have
        // sizes and can take touches.
        controller = Robolectric.buildActivity(DrawCanvasActivity.class, intent).setup();
        // Runs posted work, such as showing the shapes sheet, before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Scans the activity's fragments and returns null if no ShapesDialog is attached, which the
     * assertions use to tell whether the sheet is open.
     */
    static ShapesDialog shapesSheet(DrawCanvasActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShapesDialog) {
                return (ShapesDialog) f;
            }
        }
        return null;
    }

    /**
     * Finds the DrawingView among the editor's direct children, and throws instead of returning
     * null so a missing view fails with a clear message.
     */
    static DrawingView drawingView(DrawCanvasActivity activity) {
        ViewGroup editor = activity.findViewById(R.id.photoEditorView);
        for (int i = 0; i < editor.getChildCount(); i++) {
            if (editor.getChildAt(i) instanceof DrawingView) {
                return (DrawingView) editor.getChildAt(i);
            }
        }
        throw new AssertionError("no drawing view");
    }

    /** A finger stroke over the picture, sent through the activity's window as the screen sends it. */
    static void stroke(DrawCanvasActivity activity, float x0, float y0, float x1, float y1) {
        // The picture's position in the window is added to each point, so the coordinates given
        // are relative to the picture's top-left corner.
        int[] at = new int[2];
        activity.findViewById(R.id.sampleImageView).getLocationInWindow(at);
        // Down at the start, a move to the midpoint, a move to the end, and up at the end. For
        // (10,10) to (60,60) that gives (35,35) as the midpoint.
        float[][] points = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Events are 10 ms apart and are dispatched to the whole activity, so the view tree
            // gets them first and the activity's onTouchEvent gets only what nothing consumed.
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], at[0] + points[i][0], at[1] + points[i][1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two fingers, the given distance apart on each axis around (200, 200). */
    static MotionEvent twoFingers(long t, int action, float apart) {
        // Pointer 0 keeps the default id and pointer 1 gets id 1, so the event reports two
        // distinct fingers.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both fingers sit on the diagonal through (200,200). For apart = 100 they are at
        // (150,150) and (250,250), which is 100 apart on each axis.
        at[0].x = at[0].y = 200 - apart / 2;
        at[1].x = at[1].y = 200 + apart / 2;
        // A two-pointer event from a touchscreen source, with both pointers at the same event time
        // t.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** The colour the drawing canvas shows at a point over the picture. */
    static int shownAt(DrawCanvasActivity activity, int x, int y) {
        View canvas = activity.findViewById(R.id.photoEditorView);
        // The bitmap has the editor view's size, so x and y are measured from the editor's own
        // top-left corner, not from the window.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        return shown.getPixel(x, y);
    }

    @Test
    public void drawsOverThePictureWithBrushEraserUndoRedoSlidersAndPan() throws Exception {
        DrawCanvasActivity activity = launch();
        ImageView picture = activity.findViewById(R.id.sampleImageView);
        PhotoEditorView canvas = activity.findViewById(R.id.photoEditorView);
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        assertEquals(76, picture.getImageAlpha());
        // The sheet is opened by launching alone, with no click.
        assertNotNull("the brush opens the shapes sheet", shapesSheet(activity));

        DrawingView drawing = drawingView(activity);
        assertTrue(drawing.isDrawingEnabled());
        // The stroke is drawn along the line y = x from (10,10) to (60,60).
        stroke(activity, 10, 10, 60, 60);
        // A translation of zero shows the drawing view consumed the stroke, so the activity never
        // panned the picture.
        assertEquals("the stroke draws, it does not pan", 0f, picture.getTranslationX(), 0.001f);
        assertEquals(Color.BLACK, shownAt(activity, 35, 35));
        // Distance from a point to the line y = x is |x − y| / √2. (41,29) is 12 / 1.414 ≈ 8.5 px
        // from the line, which is inside the stroke's width.
        assertEquals("within the brush's size", Color.BLACK, shownAt(activity, 41, 29));
        // (49,21) is 28 / 1.414 ≈ 19.8 px from the line, which is outside the stroke's width.
        assertEquals("beyond the brush's size", Color.TRANSPARENT, shownAt(activity, 49, 21));
        activity.findViewById(R.id.imgUndo).performClick();
        assertEquals(Color.TRANSPARENT, shownAt(activity, 35, 35));
        activity.findViewById(R.id.imgRedo).performClick();
        assertEquals(Color.BLACK, shownAt(activity, 35, 35));

        activity.findViewById(R.id.imgEraser).performClick();
        // The eraser runs along x + y = 70, which crosses the first stroke at (35,35).
        stroke(activity, 10, 60, 60, 10);
        assertEquals("the eraser clears", Color.TRANSPARENT, shownAt(activity, 35, 35));
        // (15,15) lies on the first stroke but is |30 − 70| / √2 ≈ 28.3 px from the eraser line,
        // so it stays black.
        assertEquals(Color.BLACK, shownAt(activity, 15, 15));
        activity.findViewById(R.id.imgBrush).performClick();
        // Back on the brush, a short stroke through (35,35) paints over the erased spot again.
        stroke(activity, 20, 20, 40, 40);
        assertEquals(Color.BLACK, shownAt(activity, 35, 35));

        ((SeekBar) activity.findViewById(R.id.drawingOpacity)).setProgress(100);
        // Opacity progress 100 gives the picture full alpha, 255.
        assertEquals(255, picture.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.drawingZoom)).setProgress(50);
        // The zoom slider scales the picture and the editor together, so strokes stay aligned with
        // the picture.
        assertEquals(1.5f, picture.getScaleX(), 0.001f);
        assertEquals(1.5f, canvas.getScaleY(), 0.001f);

        long t = SystemClock.uptimeMillis();
        // These events go straight to the activity's onTouchEvent, skipping the drawing view, so
        // one finger pans instead of draws.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 140, 0));
        // A move from (100,100) to (120,140) shifts both the picture and the editor by its delta,
        // (20,40).
        assertEquals(20f, picture.getTranslationX(), 0.001f);
        assertEquals(40f, canvas.getTranslationY(), 0.001f);

        // Two fingers spreading from 150 to 200 apart zoom the picture by 200 / 150.
        activity.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 150, 150, 0));
        // The pointer-down action carries pointer index 1 in its index bits, marking the second
        // finger as the one that came down.
        activity.onTouchEvent(twoFingers(t + 30, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
        activity.onTouchEvent(twoFingers(t + 40, MotionEvent.ACTION_MOVE, 150));
        activity.onTouchEvent(twoFingers(t + 50, MotionEvent.ACTION_MOVE, 200));
        // The pinch multiplies the 1.5 zoom from the slider: 1.5 × 200 / 150 = 2.
        assertEquals(2f, picture.getScaleX(), 0.01f);

        // A picture that cannot be opened leaves the canvas without one.
        Intent gone = new Intent(app, DrawCanvasActivity.class).putExtra("bitmap_uri", Uri.fromFile(new File(app.getCacheDir(), "gone.png")).toString());
        // gone.png is never written, so the activity opens with a URI that cannot be decoded.
        DrawCanvasActivity bare = Robolectric.buildActivity(DrawCanvasActivity.class, gone).setup().get();
        // The image view still holds a BitmapDrawable, but one with no bitmap.
        assertNull(((BitmapDrawable) ((ImageView) bare.findViewById(R.id.sampleImageView)).getDrawable()).getBitmap());
    }

    @Test
    public void theSheetsSettingsReachTheBrushUntilABrushIsPickedAgain() throws Exception {
        DrawCanvasActivity activity = launch();
        // The current ShapeBuilder is kept; the assertions below read this same object, so the
        // sheet must change it in place.
        ShapeBuilder brush = drawingView(activity).getCurrentShapeBuilder();
        assertSame(ShapeType.Brush.INSTANCE, brush.getShapeType());

        ShapesDialog sheet = shapesSheet(activity);
        View sheetView = sheet.requireView();
        ((SeekBar) sheetView.findViewById(R.id.shapeOpacity)).setProgress(128);
        ((SeekBar) sheetView.findViewById(R.id.shapeSize)).setProgress(40);
        RecyclerView colors = sheetView.findViewById(R.id.shapeColors);
        // Views in the sheet are not laid out at this point, so the color list is measured and
        // laid out by hand to create a view holder for position 2.
        colors.measure(0, 0);
        colors.layout(0, 0, 480, 48);
        // Clicks the third color swatch.
        colors.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(128), brush.getShapeOpacity());
        assertEquals(40f, activity.getPhotoEditor().getBrushSize(), 0.001f);
        // The editor's brush color becomes the third swatch's color.
        assertEquals(Color.parseColor("#E53935"), activity.getPhotoEditor().getBrushColor());
        assertFalse("a colour tap closes the sheet", sheet.isAdded());

        PropertiesDialog properties = new PropertiesDialog();
        // The activity is set as the listener, so this dialog's size slider reports to the same
        // editor.
        properties.setListener(activity);
        properties.show(activity.getSupportFragmentManager(), "properties");
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) properties.requireView().findViewById(R.id.sbSize)).setProgress(70);
        // 70 from the properties dialog replaces the 40 set from the sheet.
        assertEquals(70f, activity.getPhotoEditor().getBrushSize(), 0.001f);

        // Picking the brush again reopens the sheet.
        activity.findViewById(R.id.imgBrush).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The color goes back to ShapeBuilder's default.
        assertEquals(ShapeBuilder.DEFAULT_SHAPE_COLOR, activity.getPhotoEditor().getBrushColor());
        // The size is put back to the 40 still held by the sheet's slider, not the 70 from the
        // properties dialog.
        assertEquals("the reopened sheet's size", 40f, activity.getPhotoEditor().getBrushSize(), 0.001f);

        // A rotation recreates the open sheet without setListener; it reports to the new activity.
        DrawCanvasActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) shapesSheet(rotated).requireView().findViewById(R.id.shapeSize)).setProgress(25);
        // 25 from the restored sheet reaches the new activity's editor.
        assertEquals(25f, rotated.getPhotoEditor().getBrushSize(), 0.001f);
    }
}
