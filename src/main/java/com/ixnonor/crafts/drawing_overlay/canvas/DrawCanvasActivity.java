/*
 * Hosts a drawing layer over a reference picture. A PhotoEditorView takes brush strokes, while a
 * separate image view shows the picture loaded from the content URI in the "bitmap_uri" intent
 * extra, at adjustable transparency. The shapes and properties sheets call back into this
 * activity, which folds each choice into one shared ShapeBuilder and hands it to the editor. A
 * zoom slider and the drags that reach the activity scale and move both views together through the
 * shared scale and offset fields, while pinches scale only the picture. onCreate must build the
 * editor before selectBrush runs, since every shape callback writes through mShapeBuilder and
 * mPhotoEditor.
 */
package com.ixnonor.crafts.drawing_overlay.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.io.InputStream;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import learn.japanese.language.speak.R;

import kotlin.ranges.RangesKt;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.ViewType;

import ja.burhanrashid52.photoeditor.shape.ShapeBuilder;

import styledialog.PropertiesDialog;
import styledialog.ShapesDialog;

public final class DrawCanvasActivity extends AppCompatActivity implements View.OnClickListener, OnPhotoEditorListener, PropertiesDialog.PropertiesListener, ShapesDialog.ShapesListener {
    private PhotoEditorView mPhotoEditorView;
    /**
     * Public and replaceable through setPhotoEditor; the shape callbacks, undo, redo and the
     * eraser all act on whichever instance is held here at the time.
     */
    public PhotoEditor mPhotoEditor;
    private PropertiesDialog colorBottomSheet;
    /**
     * Replaced by a fresh builder on every selectBrush call, so a color, opacity or size chosen
     * earlier is dropped when the brush is picked again.
     */
    private ShapeBuilder mShapeBuilder;
    private ShapesDialog mShapeBSFragment;
    private ImageView mImgUndo;
    private ImageView mImgRedo;
    private ImageView imgBrush;
    private ImageView imgEraser;
    private ImageView overlayImageView;
    private SeekBar opacitySeekBar;
    private SeekBar zoomSeekBar;
    /**
     * Shared by two paths: the zoom slider overwrites it and the pinch handler multiplies it. It
     * starts at 1.0, which matches slider progress 25.
     */
    private float scale = 1.0f;
    private ScaleGestureDetector scaleDetector;
    /**
     * The last touch position seen by onTouchEvent, used to turn each move into a delta.
     */
    private float lastTouchX, lastTouchY;
    /**
     * The cumulative drag, applied as translation to both views. It is never reset, so each drag
     * continues from where the previous one stopped.
     */
    private float offsetX = 0f, offsetY = 0f;

    public final PhotoEditor getPhotoEditor() {return this.mPhotoEditor;}
    public final void setPhotoEditor(PhotoEditor photoEditor) {
        this.mPhotoEditor = photoEditor;
    }

    @Override
    public void onColorSelected(int color) {
        // Each sheet change is applied to the shared builder and pushed to the editor at once; the
        // opacity and size callbacks follow the same pattern.
        this.mPhotoEditor.setShape(this.mShapeBuilder.withShapeColor(color));
    }

    @Override
    public void onOpacityChanged(int opacity) {
        this.mPhotoEditor.setShape(this.mShapeBuilder.withShapeOpacity(opacity));
    }

    @Override
    public void onSizeChanged(int size) {
        this.mPhotoEditor.setShape(this.mShapeBuilder.withShapeSize(size));
    }

    @Override
    public void onShapeSelected(shape.ShapeType shapeType) {
        // toEditorShape throws IllegalArgumentException for any type other than Default, and that
        // exception propagates out of this callback.
        this.mPhotoEditor.setShape(this.mShapeBuilder.withShapeType(toEditorShape(shapeType)));
    }

    // The sheets' shape maps to the photo editor's: the default is the free-hand brush.
    static ja.burhanrashid52.photoeditor.shape.ShapeType toEditorShape(shape.ShapeType shapeType) {
        if (shapeType instanceof shape.ShapeType.Default) {
            return ja.burhanrashid52.photoeditor.shape.ShapeType.Brush.INSTANCE;
        }
        throw new IllegalArgumentException("unknown shape " + shapeType);
    }

    /**
     * These OnPhotoEditorListener callbacks are required by the interface and ignore their events.
     */
    @Override
    public void onTouchSourceImage(MotionEvent motionEvent) {
    }

    @Override
    public void onStartViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onAddViewListener(ViewType viewType, int number) {
    }

    @Override
    public void onStopViewChangeListener(ViewType viewType) {
    }

    @Override
    public void onRemoveViewListener(ViewType viewType, int number) {
    }

    @Override
    public void onEditTextChangeListener(View rootView, String text, int colorCode) {
    }

    @Override
    public void onClick(View view) {
        // A null view yields a null id, which falls through to the return below.
        Integer viewId = view != null ? Integer.valueOf(view.getId()) : null;
        View clickedButton;
        boolean enabled;
        // Undo and redo each return a boolean, and the clicked button's enabled state is set to
        // it, so the button greys out whenever the editor returns false.
        if (viewId != null && viewId == R.id.imgUndo) {
            clickedButton = this.mImgUndo;
            enabled = this.mPhotoEditor.undo();
        } else if (viewId == null || viewId != R.id.imgRedo) {
            return;
        } else {
            clickedButton = this.mImgRedo;
            enabled = this.mPhotoEditor.redo();
        }
        clickedButton.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_draw_canvas);
        // With edge-to-edge drawing on, the root view is padded by the system bar insets so the
        // controls don't sit under the bars. The insets are returned unconsumed for child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        this.colorBottomSheet = new PropertiesDialog();
        this.colorBottomSheet.setListener(this);
        this.mShapeBSFragment = new ShapesDialog();
        this.mShapeBSFragment.setListener(this);

        opacitySeekBar = findViewById(R.id.drawingOpacity);
        zoomSeekBar = findViewById(R.id.drawingZoom);

        mPhotoEditorView = findViewById(R.id.photoEditorView);

        mImgUndo = findViewById(R.id.imgUndo);
        // These lambdas call the editor's undo and redo directly and ignore the boolean each one
        // returns.
        mImgUndo.setOnClickListener(view -> this.onUndoClick(view));

        mImgRedo = findViewById(R.id.imgRedo);
        mImgRedo.setOnClickListener(view -> this.onRedoClick(view));

        this.mPhotoEditor = new PhotoEditor.Builder(this, this.mPhotoEditorView).setPinchTextScalable(true).build();
        // The drawing view is aligned to the editor's source image, which stays empty. After the
        // build, which lays the source out again, it fills the editor, so strokes cover the picture.
        mPhotoEditorView.getSource().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Passes this activity, which implements OnPhotoEditorListener.
        this.mPhotoEditor.setOnPhotoEditorListener(this);

        overlayImageView = findViewById(R.id.sampleImageView);

        // Must follow the editor build above, because selectBrush creates mShapeBuilder and passes
        // it to mPhotoEditor. It also opens the shapes sheet when the screen first appears.
        selectBrush();

        imgBrush = findViewById(R.id.imgBrush);
        imgBrush.setOnClickListener(view -> this.onBrushClick(view));

        imgEraser = findViewById(R.id.imgEraser);
        imgEraser.setOnClickListener(view -> this.onEraserClick(view));

        // Set image if passed
        String imageUriString = getIntent().getStringExtra("bitmap_uri");
        if (imageUriString != null) {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(imageUriString))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | SecurityException e) {
                // A URI that cannot be opened, or no longer may be, leaves the canvas without the
                // overlay.
                bitmap = null;
            }
            // decodeStream yields null for data it cannot decode, so a null from either path
            // clears the overlay image.
            overlayImageView.setImageBitmap(bitmap);
        }

        // Attached before the initial progress is set below, so setting 30 can reach this
        // listener. Progress 30 maps to 255 * 0.30 = 76.5, which is truncated to an alpha of 76.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Map progress (0-100) to the image alpha (0-255)
                overlayImageView.setImageAlpha((int) (255 * (progress / 100.0)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        opacitySeekBar.setProgress(30);

        // Set up the SeekBar and its listener
        int initialZoomPercentage = (int) (100 * 0.25); // Initial progress, matching a scale of 1.0
        // Set before the listener is attached, so no view is scaled at start; the scale field
        // already holds the matching 1.0.
        zoomSeekBar.setProgress(initialZoomPercentage); // Set the progress
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Map progress (0-100) to scale (0.5-2.5)
                scale = (float) progress / 100 * 2.0f + 0.5f;
                // Scale is recomputed from progress alone, replacing any pinch scaling. For
                // example, progress 50 gives 0.5 * 2 + 0.5 = 1.5 on both the overlay and the
                // editor view.
                overlayImageView.setScaleX(scale);
                overlayImageView.setScaleY(scale);
                mPhotoEditorView.setScaleX(scale);
                mPhotoEditorView.setScaleY(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // Initialize ScaleGestureDetector
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale, whichever path set it, so a pinch continues from
                // the slider's value. The clamp allows up to 3.0, above the slider's top of 2.5.
                // For example, a scale of 2.8 with factor 1.2 gives 3.36, which is clamped to 3.0.
                scale *= detector.getScaleFactor(); // Apply the scale factor
                scale = RangesKt.coerceIn(scale, 0.5f, 3.0f); // Restrict the zoom range (0.5x to 3x)

                // Update ImageView scaling
                overlayImageView.setScaleX(scale);
                overlayImageView.setScaleY(scale);
                // Returning true makes the detector measure its next factor from this point, so
                // each factor is an increment, which is why it is multiplied in. Only the overlay
                // is scaled here, and the slider position is left unchanged.
                return true;
            }
        });
    }

    private final void onUndoClick(View view) {
        this.mPhotoEditor.undo();
    }

    private final void onRedoClick(View view) {
        this.mPhotoEditor.redo();
    }

    /**
     * Choosing the brush again resets the shape properties through a new builder, and it reopens
     * the shapes sheet if that sheet isn't already added.
     */
    private final void onBrushClick(View view) {
        selectBrush();
    }

    private final void onEraserClick(View view) {
        this.mPhotoEditor.brushEraser();
    }

    // Switches to brush drawing with a fresh shape and shows the shape options
    private final void selectBrush() {
        this.mPhotoEditor.setBrushDrawingMode(true);
        // Set a ShapeBuilder to provide default Shape Property
        this.mShapeBuilder = new ShapeBuilder();
        this.mPhotoEditor.setShape(this.mShapeBuilder);
        showBottomSheetDialogFragment(this.mShapeBSFragment);
    }

    private final void showBottomSheetDialogFragment(BottomSheetDialogFragment fragment) {
        // A null fragment is skipped, and so is one already added.
        if (fragment == null || fragment.isAdded()) {
            return;
        }
        // Shown through the activity's support fragment manager, under the fragment's own tag.
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        // Every event goes to the pinch detector first, so a two-finger gesture both scales the
        // overlay and, through ACTION_MOVE, drags the views.
        scaleDetector.onTouchEvent(event);

        // getAction is not masked, so the secondary pointer down and up codes, which carry a
        // pointer index, match neither case. ACTION_MOVE carries no pointer index and always
        // matches.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event. For example, a down at (100, 200)
                // followed by a move to (130, 190) adds 30 and -10 to the offsets.
                float dx = event.getX() - lastTouchX;
                float dy = event.getY() - lastTouchY;

                offsetX += dx;
                offsetY += dy;

                // The same offset goes to both views, so the strokes stay aligned with the picture
                // while panning.
                overlayImageView.setTranslationX(offsetX);
                overlayImageView.setTranslationY(offsetY);

                mPhotoEditorView.setTranslationX(offsetX);
                mPhotoEditorView.setTranslationY(offsetY);

                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;

        }
        // Returning true claims the gesture, so later move events for it are delivered here.
        return true;
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The generic T is erased at runtime, so the cast is unchecked and any throwable, checked
        // or not, leaves without being declared. The RuntimeException return type lets a caller
        // write throw rethrowUnchecked(e), which satisfies the compiler's flow analysis.
        throw (T) thrown;
    }
}
