/*
 * A bottom sheet with a horizontal row of colour swatches and two seek bars, one for opacity and
 * one for size. Each choice is reported to the single PropertiesListener set through setListener.
 * onViewCreated wires both seek bars to this class, whose onProgressChanged tells them apart by
 * view id, and it gives the swatch list a ColorAdapter whose clicks close the sheet. Nothing is
 * reported while no listener is set, and in that case a colour click leaves the sheet open.
 */
package styledialog;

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

public final class PropertiesDialog extends com.google.android.material.bottomsheet.BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * This stays null until setListener is called. A sheet the system recreates starts without it,
     * because the field is not saved.
     */
    private PropertiesListener listener;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView colors = view.findViewById(R.id.rvColors);
        SeekBar opacity = view.findViewById(R.id.sbOpacity);
        SeekBar size = view.findViewById(R.id.sbSize);
        
        opacity.setOnSeekBarChangeListener(this);
        size.setOnSeekBarChangeListener(this);

        colors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        colors.setHasFixedSize(true);

        FragmentActivity activity = PropertiesDialog.this.getActivity();

        // With no attached activity, the adapter is null and the list gets no adapter, so no
        // swatches appear.
        ColorAdapter colorsAdapter = activity != null ? new ColorAdapter(activity) : null;

        if (colorsAdapter != null) {
            // The sheet is dismissed before the listener is told the clicked colour.
            colorsAdapter.setOnColorClickListener(color -> {
                if (listener != null) {
                    dismiss();
                    if (listener != null) listener.onColorSelected(color);
                }
            });
        }

        colors.setAdapter(colorsAdapter);
    }

    public final void setListener(PropertiesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is passed on for every change, including each step of a drag and changes made
        // from code, because fromUser is not checked.
        switch (seekBar.getId()) {
            case R.id.sbOpacity:
                if (listener != null) {
                    if (listener != null) listener.onOpacityChanged(progress);
                }
                break;
            case R.id.sbSize:
                if (listener != null) {
                    if (listener != null) listener.onSizeChanged(progress);
                }
                break;
        }
    }

    /**
     * Touch start and stop need no action, since updates arrive through onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives the sheet's choices: a colour value from ColorAdapter, and the raw seek bar
     * progress for opacity and for size.
     */
    public interface PropertiesListener {
        void onColorSelected(int color);

        void onOpacityChanged(int opacity);

        void onSizeChanged(int size);
    }
}
