/*
 * Shows a fixed palette of ten colours, one swatch per item, and reports a tapped colour through
 * an optional listener. The palette is a static array built once, so the item count and order
 * never change. The listener can be set or replaced at any time. A tap reads whichever listener is
 * set at that moment, and with none set a tap does nothing.
 */
package colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import learn.japanese.language.speak.R;

/** A row of colour swatches; a tap passes the swatch's colour to the listener. */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    /**
     * The array index is the adapter position. Black and white come first, then eight colours
     * parsed once when the class loads.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.WHITE, Color.parseColor("#E53935"), Color.parseColor("#FB8C00"),
            Color.parseColor("#FDD835"), Color.parseColor("#43A047"), Color.parseColor("#1E88E5"),
            Color.parseColor("#8E24AA"), Color.parseColor("#6D4C41"), Color.parseColor("#757575")};

    private final Context context;
    private OnColorClickListener onColorClickListener;

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setOnColorClickListener(OnColorClickListener onColorClickListener) {
        this.onColorClickListener = onColorClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.color_picker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int color = COLORS[position];
        holder.colorView.setBackgroundColor(color);
        // The colour is captured on each bind, so a recycled swatch reports the colour it now
        // shows.
        holder.itemView.setOnClickListener(v -> {
            if (onColorClickListener != null) {
                onColorClickListener.onColorClick(color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View colorView;

        ViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.colorPickerView);
        }
    }

    public interface OnColorClickListener {
        void onColorClick(int color);
    }
}
