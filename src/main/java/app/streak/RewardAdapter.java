/*
 * Binds a list of RewardItem values into reward_item rows. Achieved items show at full opacity
 * with a visible achieved label, and the rest are dimmed to 60% with the label removed. List icons
 * load from the app's assets through Glide. A tap passes the item's title, number, description and
 * badgeIcon on to the dialog.
 */
package app.streak;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import learn.japanese.language.speak.R;

/**
 * The streak badges: each shows its image (the badge when achieved, a lock otherwise), title and
 * description; a tap shows the badge in StreakSampleDialog.
 */
public final class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.ViewHolder> {
    /**
     * Held as given, not copied, so changes the caller makes to this list appear after a notify
     * call.
     */
    private final List<RewardItem> items;
    private final Context context;
    private final Activity activity;

    public RewardAdapter(List<RewardItem> items, Context context, Activity activity) {
        this.items = items;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.reward_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RewardItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        holder.achieved.setVisibility(item.getAchieved() ? View.VISIBLE : View.GONE);
        holder.itemView.setAlpha(item.getAchieved() ? 1f : 0.6f);
        Glide.with(context).load("file:///android_asset/shareCard/assets/" + item.getStreakIcon())
                .placeholder(R.drawable.tile_default).into(holder.icon);
        holder.itemView.setOnClickListener(v -> {
            // A tap made while the activity is finishing is dropped, so no dialog is attached to a
            // window that is going away.
            if (!activity.isFinishing()) {
                new StreakSampleDialog(activity, item.getTitle(), item.getNumber(), item.getDesc(), item.getBadgeIcon()).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView desc;
        final TextView achieved;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.rewardIcon);
            title = itemView.findViewById(R.id.rewardTitle);
            desc = itemView.findViewById(R.id.rewardDesc);
            achieved = itemView.findViewById(R.id.rewardAchieved);
        }
    }
}
