/*
 * Shows a list of strings as tappable rows; the listener set in onBindViewHolder routes the tapped
 * string by the host activity's type. items is read on every count and bind, so a list set by
 * updateItems is used from the next refresh on.
 */
package com.ixnonor.crafts.others;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

/**
 * The search results: one row per category name. A tap opens that category's video list, through
 * MainActivity's interstitial when it hosts the search, else in SecondMainActivity.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultHolder> {

    ArrayList<String> items;
    Activity activity;

    public SearchAdapter(ArrayList<String> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    // The caller notifies the adapter after handing it the new list.
    public void updateItems(ArrayList<String> items) {
        this.items = items;
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        TextView name;

        ResultHolder(View view) {
            super(view);
            name = view.findViewById(R.id.searchItemName);
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without being attached, because RecyclerView adds rows itself.
        return new ResultHolder(LayoutInflater.from(activity).inflate(R.layout.search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        // The listener below captures this name, so the row opens the entry it was last bound
        // with.
        String name = items.get(position);
        holder.name.setText(name);
        holder.itemView.setOnClickListener(v -> {
            try {
                // The names are the home page's categories, so the name is also the category code.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showInterstitialThen(name, name, false, true);
                } else {
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    // SecondMainActivity receives the same string as both "code" and "name",
                    // matching the two arguments of the first branch.
                    intent.putExtra("videofragment", true);
                    intent.putExtra("code", name);
                    intent.putExtra("name", name);
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, such as no activity able to start, is printed and the tap then does
                // nothing.
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
