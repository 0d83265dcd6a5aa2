/*
 * Binds each BannerItem to a tile. onBindViewHolder sizes the tile from itemWidth and the margins,
 * paints its gradient, loads its image with Glide and wires a tap that calls into the host
 * MainActivity. Each step sits in its own try, so one bad value is printed and skipped while the
 * rest of the tile still binds.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.MainActivity;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

/**
 * The home page's category tiles: a gradient from the item's start to end colour under its image
 * and name. A tap follows the item's deep link, or opens the category's videos.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.TileHolder> {

    ArrayList<BannerItem> items;
    int itemWidth;
    int screenWidth;
    int marginHorizontal;
    int marginVertical;
    ArrayList<Integer> adSlotPositions;
    Typeface regularTypeface;
    Typeface blackTypeface;
    boolean hasNetwork;
    int memoryClass;
    Resources resources;
    String packageName;
    Activity activity;
    BannerItem selectedItem;
    View progressView;
    boolean home;
    RecyclerView recyclerView;

    public BannerAdapter(ArrayList<BannerItem> items, int itemWidth, int screenWidth, int marginHorizontal,
                         int marginVertical, ArrayList<Integer> adSlotPositions, Typeface regularTypeface,
                         Typeface blackTypeface, boolean hasNetwork, int memoryClass, Resources resources,
                         String packageName, Activity activity, BannerItem selectedItem, View progressView,
                         boolean home, RecyclerView recyclerView) {
        this.items = items;
        this.itemWidth = itemWidth;
        this.screenWidth = screenWidth;
        this.marginHorizontal = marginHorizontal;
        this.marginVertical = marginVertical;
        this.adSlotPositions = adSlotPositions;
        this.regularTypeface = regularTypeface;
        this.blackTypeface = blackTypeface;
        this.hasNetwork = hasNetwork;
        this.memoryClass = memoryClass;
        this.resources = resources;
        this.packageName = packageName;
        this.activity = activity;
        this.selectedItem = selectedItem;
        this.progressView = progressView;
        this.home = home;
        this.recyclerView = recyclerView;
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        TileHolder(View view) {
            super(view);
            image = view.findViewById(R.id.tileImage);
            name = view.findViewById(R.id.tileName);
        }
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent without being attached, because RecyclerView
        // adds it itself; the parent still supplies the layout params that binding then edits.
        return new TileHolder(LayoutInflater.from(activity).inflate(R.layout.banner_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        BannerItem item = items.get(position);
        try {
            // The cast throws if the parent gives plain LayoutParams; the catch then leaves the
            // tile at its inflated size.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // For itemWidth 300 the tile is 240 pixels high.
            params.height = (int) (itemWidth * 0.8f);
            // Each side gets a quarter margin, so two neighbouring tiles with marginHorizontal 40
            // end up 10 + 10 = 20 pixels apart.
            params.setMargins(marginHorizontal / 4, marginVertical / 4, marginHorizontal / 4, marginVertical / 4);
            holder.itemView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Color.parseColor throws on a missing or malformed colour string; setBackground is
            // then skipped, so a recycled tile keeps the gradient it had before.
            holder.itemView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.parseColor(item.getStartColor()), Color.parseColor(item.getEndColor())}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.name.setText(item.getName());
        holder.name.setTypeface(blackTypeface);
        try {
            Glide.with(activity).load(item.getImageUrl()).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lambda captures this bind's item, so each bind installs a fresh listener for the
        // tile's current item.
        holder.itemView.setOnClickListener(v -> {
            try {
                // A non-empty deep link wins over the category; a null or empty one falls through
                // to the video list, with category and name passed on.
                if (item.getDeepLink() != null && !item.getDeepLink().isEmpty()) {
                    ((MainActivity) activity).handleDeepLink(item.getDeepLink(), item.getName(), activity);
                } else {
                    ((MainActivity) activity).showInterstitialThen(item.getCategory(), item.getName(), false, true);
                }
            } catch (Exception e) {
                // A host that is not a MainActivity makes the cast throw, so the tap only prints a
                // trace.
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
