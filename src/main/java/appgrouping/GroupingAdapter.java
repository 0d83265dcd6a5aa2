/*
 * Renders each app group as a grouping_item row, and rebuilds its strip of app tiles by hand on
 * every bind. Rows are indirect: position i picks an index from groupingPositions, and that index
 * picks the AppGroup. updateData swaps groups, names and positions together and redraws
 * everything. Until it runs, groups is empty and the list shows no rows. Tile and image sizes come
 * from the screen width and height given at construction.
 */
package appgrouping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.fragment.grouping.OtherAppsActivity;

import java.util.ArrayList;

import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * The app groups: each row shows a group's image, name and description over a strip of its apps.
 * Row i is the group at groupingPositions[i]. A tap on an app opens OtherAppsActivity for it.
 */
public class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.GroupHolder> {

    Context context;
    Activity activity;
    ApiClient dataSource;
    ArrayList<AppGroup> groups = new ArrayList<>();
    ArrayList<String> groupingNames;
    ArrayList<Integer> groupingPositions;
    /**
     * Screen dimensions in pixels. width makes each app tile a third of it wide, and height makes
     * the group image a sixth of it tall.
     */
    int width;
    int height;

    public GroupingAdapter(Context context, Activity activity, ApiClient dataSource, ArrayList<String> groupingNames,
                           ArrayList<Integer> groupingPositions, int width, int height) {
        this.context = context;
        this.activity = activity;
        this.dataSource = dataSource;
        this.groupingNames = groupingNames;
        this.groupingPositions = groupingPositions;
        this.width = width;
        this.height = height;
    }

    public void updateData(ArrayList<AppGroup> groups, ArrayList<String> groupingNames, ArrayList<Integer> groupingPositions) {
        this.groups = groups;
        this.groupingNames = groupingNames;
        this.groupingPositions = groupingPositions;
        notifyDataSetChanged();
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
        LinearLayout apps;

        GroupHolder(View view) {
            super(view);
            image = view.findViewById(R.id.groupImage);
            name = view.findViewById(R.id.groupName);
            description = view.findViewById(R.id.groupDescription);
            apps = view.findViewById(R.id.groupApps);
        }
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.grouping_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        // For example, with groupingPositions [2, 0], row 0 shows groups.get(2). getItemCount does
        // not look at groupingPositions, so that list needs at least as many entries as there are
        // rows.
        AppGroup group = groups.get(groupingPositions.get(position));
        holder.name.setText(group.getName());
        holder.description.setText(group.getShortDescription());
        try {
            // The existing layout params are changed before Glide loads; with height 1920 the
            // image is 320 px tall. If the params are null, the exception also skips the image
            // load, since both share this try block.
            holder.image.getLayoutParams().height = height / 6;
            Glide.with(context).load(group.getImageUrl()).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tiles from whichever group this recycled holder showed before are removed first. Without
        // this, tiles would pile up on every rebind.
        holder.apps.removeAllViews();
        if (group.getApps() == null) {
            return;
        }
        for (GroupApp app : group.getApps()) {
            View tile = LayoutInflater.from(context).inflate(R.layout.grouping_app_item, holder.apps, false);
            try {
                // With width 1080, each tile is 360 px wide. If parseColor on the next line
                // throws, this width has already been applied.
                tile.getLayoutParams().width = width / 3;
                tile.setBackgroundColor(Color.parseColor(app.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TextView) tile.findViewById(R.id.appName)).setText(app.getName());
            try {
                Glide.with(context).load(app.getBackImageUrl()).into((ImageView) tile.findViewById(R.id.appBackImage));
                Glide.with(context).load(app.getFrontImageUrl()).into((ImageView) tile.findViewById(R.id.appFrontImage));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda captures this app, so each tile sends its own package name under the
            // "appName" extra.
            tile.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(activity, OtherAppsActivity.class);
                    intent.putExtra("appName", app.getPackageName());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            holder.apps.addView(tile);
        }
    }

    @Override
    public int getItemCount() {
        // The fragment adds a name before parsing its group, so a parse error can leave a name
        // with no group behind it.
        return Math.min(groupingNames.size(), groups.size());
    }
}
