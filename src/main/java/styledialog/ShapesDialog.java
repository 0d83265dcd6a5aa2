/*
 * A bottom sheet with a colour row and seek bars for opacity and size that also reports a shape to
 * its ShapesListener. Building the view reports the default shape at once. After that, seek bar
 * changes go through onProgressChanged, and a swatch click closes the sheet before the colour is
 * passed on. The listener comes from setListener, or, if none was set, from the attaching context
 * when that context implements ShapesListener.
 */
package styledialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import colorpicker.ColorAdapter;
import learn.japanese.language.speak.R;
import shape.ShapeType;

public final class ShapesDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * This can stay null if setListener was never called and the attaching context does not
     * implement ShapesListener.
     */
    private ShapesListener listener;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_bottom_shapes_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colors = view.findViewById(R.id.shapeColors);
        SeekBar opacity = view.findViewById(R.id.shapeOpacity);
        SeekBar size = view.findViewById(R.id.shapeSize);
        // setListener, or for a recreated sheet onAttach, gives the listener before the view is
        // created. The default shape is reported here with no null check, and again each time the
        // view is rebuilt.
        listener.onShapeSelected(ShapeType.Default.INSTANCE);

        opacity.setOnSeekBarChangeListener(this);
        size.setOnSeekBarChangeListener(this);

        FragmentActivity activity;
        // requireActivity throws IllegalStateException if the sheet is not attached to an
        // activity.
        activity = this.requireActivity();
        colors.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colors.setHasFixedSize(true);

        ColorAdapter colorsAdapter = new ColorAdapter(activity);
        colorsAdapter.setOnColorClickListener(new ColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int color) {
                // Clicks are ignored while there is no listener. Otherwise the sheet closes first
                // and then the colour is reported.
                if (listener != null) {
                    dismiss();
                    listener.onColorSelected(color);
                }

            }
        });
        colors.setAdapter(colorsAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A sheet the system recreates, after a rotation or a restore, gets no setListener call,
        // so it reports to its activity, as the sheet it replaces did.
        if (listener == null && context instanceof ShapesListener) {
            listener = (ShapesListener) context;
        }
    }

    public final void setListener(ShapesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The view ids tell the two seek bars apart, and progress is sent on every change, whether
        // from a drag or from code.
        switch (seekBar.getId()) {
            case R.id.shapeOpacity:
                if (listener != null) {
                    if (listener != null) listener.onOpacityChanged(progress);
                }
                break;
            case R.id.shapeSize:
                if (listener != null) {
                    if (listener != null) listener.onSizeChanged(progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Shapes arrive as ShapeType values. Colour is the swatch value from ColorAdapter, and opacity
     * and size are the raw seek bar progress.
     */
    public interface ShapesListener {
        void onShapeSelected(ShapeType shape);

        void onColorSelected(int color);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }
}
