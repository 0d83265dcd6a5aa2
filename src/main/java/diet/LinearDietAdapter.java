/*
 * Drives a mixed list from parallel lists: dietTitles sets each position's view type and the item
 * count, and dietIds maps a plan position to its index in dietItems. bindSelector fills the
 * spinner from courseNames and coursePackageNames, which are also parallel by index. A real change
 * calls selectCourse, which saves the course, trims the lists back to the selector and asks the
 * fragment to reload. Plan taps go through the interstitial when one is present, and adUsed then
 * clears it and asks the fragment for another.
 */
package diet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;
import com.ixnonor.crafts.fragment.newTracking.OtherCategoriesActivity;

import java.util.ArrayList;

import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * The course list in one column. Position 0 ("coursesSelect" in dietTitles) is the course
 * selector; every later position is a plan, dietItems.get(dietIds.get(position)). Picking another
 * course stores it as the current course and has the fragment load that course's plans. A plan tap
 * shows the interstitial when one is loaded, then opens the plan's categories.
 */
public class LinearDietAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the view types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    static final int TYPE_SELECTOR = 0;
    static final int TYPE_PLAN = 1;

    Context context;
    Activity activity;
    ArrayList<DietPlanItem> dietItems;
    InterstitialAd interstitialAd;
    ApiClient apiClient;
    ArrayList<String> courseNames;
    ArrayList<String> coursePackageNames;
    DietListFragment fragment;
    ArrayList<String> dietTitles;
    /**
     * Parallel to dietTitles: entry i is the dietItems index of the plan at position i, so both
     * lists must always grow and shrink together.
     */
    ArrayList<Integer> dietIds;
    /**
     * Opened in the constructor on the file named after the package; it holds currentCourseId,
     * currentCourseIdPos and currentCourseName.
     */
    SharedPreferences prefs;

    public LinearDietAdapter(Context context, Activity activity, ArrayList<DietPlanItem> dietItems,
                             InterstitialAd interstitialAd, ApiClient apiClient, ArrayList<String> courseNames,
                             ArrayList<String> coursePackageNames, DietListFragment fragment,
                             ArrayList<String> dietTitles, ArrayList<Integer> dietIds) {
        this.context = context;
        this.activity = activity;
        this.dietItems = dietItems;
        this.interstitialAd = interstitialAd;
        this.apiClient = apiClient;
        this.courseNames = courseNames;
        this.coursePackageNames = coursePackageNames;
        this.fragment = fragment;
        this.dietTitles = dietTitles;
        this.dietIds = dietIds;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Replaces the ad that the next plan tap will show; null makes taps open the plan directly.
     */
    public void setInterstitialAd(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    // the layout of one plan; the grid uses a tile
    int getPlanLayout() {
        return R.layout.diet_plan_row;
    }

    static class SelectorHolder extends RecyclerView.ViewHolder {
        Spinner spinner;

        SelectorHolder(View view) {
            super(view);
            spinner = view.findViewById(R.id.courseSpinner);
        }
    }

    static class PlanHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView label;
        TextView name;
        TextView desc;

        PlanHolder(View view) {
            super(view);
            image = view.findViewById(R.id.dietPlanImage);
            label = view.findViewById(R.id.dietPlanLabel);
            name = view.findViewById(R.id.dietPlanName);
            desc = view.findViewById(R.id.dietPlanDesc);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position titled "coursesSelect" becomes a selector, not only position 0, and a null
        // title throws here.
        return dietTitles.get(position).equals("coursesSelect") ? TYPE_SELECTOR : TYPE_PLAN;
    }

    @Override
    public int getItemCount() {
        // The count comes from dietTitles, not dietItems, so the selector row still counts while
        // no plans are loaded.
        return dietTitles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SELECTOR) {
            return new SelectorHolder(LayoutInflater.from(context).inflate(R.layout.diet_course_selector, parent, false));
        }
        // getPlanLayout is the only point where GridDietAdapter differs.
        return new PlanHolder(LayoutInflater.from(context).inflate(getPlanLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectorHolder) {
            bindSelector((SelectorHolder) holder);
        } else {
            bindPlan((PlanHolder) holder, position);
        }
    }

    void bindSelector(SelectorHolder holder) {
        // Without a course list (courseVisibility unset or unreadable) the selector takes no room.
        if (courseNames == null || coursePackageNames == null || courseNames.isEmpty()) {
            holder.itemView.setVisibility(View.GONE);
            // The new params also drop any margins of the inflated layout, so the hidden row
            // leaves no gap.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return;
        }
        try {
            // Index i of courseNames must describe index i of coursePackageNames, since one
            // spinner position picks both.
            ArrayAdapter<String> namesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, courseNames);
            namesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(namesAdapter);

            // The current course, or with none chosen yet the app's own entry in the list.
            String currentId = prefs.getString("currentCourseId", "");
            // With nothing stored, the app's own package is looked up. An id missing from the list
            // gives -1, so, for example, a course no longer offered falls back to showing position
            // 0.
            int shownPosition = coursePackageNames.indexOf(currentId.equals("") ? context.getPackageName() : currentId);
            if (shownPosition < 0) {
                shownPosition = 0;
            }
            final int selectedPosition = shownPosition;
            // Passing false skips the selection animation; the listener is attached only after
            // this call.
            holder.spinner.setSelection(selectedPosition, false);
            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The spinner also reports the course it was bound with; only a change counts.
                    if (position != selectedPosition) {
                        selectCourse(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the picked course (id = its package name) and reloads the list: the plans shown go,
     * the selector stays, and the fragment loads the course's plans from cache or the server.
     */
    void selectCourse(int position) {
        try {
            // The package name serves as the course id; the position and name are stored with it.
            prefs.edit().putString("currentCourseId", coursePackageNames.get(position))
                    .putInt("currentCourseIdPos", position)
                    .putString("currentCourseName", courseNames.get(position)).apply();

            dietItems.clear();
            // Removing from the end avoids shifting elements. For titles [coursesSelect, a, b],
            // two passes leave [coursesSelect], and dietIds loses the same two entries.
            while (dietTitles.size() > 1) {
                dietTitles.remove(dietTitles.size() - 1);
                dietIds.remove(dietIds.size() - 1);
            }
            // A full refresh is needed because every plan position disappeared at once.
            notifyDataSetChanged();
            // This runs last, once the stored course, the trimmed lists and the refresh are in
            // place.
            fragment.loadDietPlansIfOnline(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void bindPlan(PlanHolder holder, int position) {
        // This lookup sits outside any try. For position 3 with dietIds.get(3) == 2 it binds
        // dietItems.get(2), and an index beyond dietItems throws from here.
        final DietPlanItem item = dietItems.get(dietIds.get(position));
        try {
            holder.label.setText(item.getTitle());
            holder.name.setText(item.getName());
            holder.desc.setText(item.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The placeholder shows until the cover loads.
            Glide.with(context).load(item.getCoverImage()).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // null means no ad is loaded, or the last one was already used.
                    if (interstitialAd != null) {
                        // The callback is set before show, so both outcomes, closed or failed to
                        // show, end in adUsed and then openPlan.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                adUsed();
                                openPlan(item);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                adUsed();
                                openPlan(item);
                            }
                        });
                        interstitialAd.show(activity);
                    } else {
                        openPlan(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Even if showing the ad throws, the plan still opens, so a failing ad does
                    // not swallow the tap.
                    openPlan(item);
                }
            }
        });
    }

    // an interstitial shows once: drop it and let the fragment request the next one
    void adUsed() {
        try {
            // Clearing the field makes later taps open the plan directly until a new ad is set.
            interstitialAd = null;
            fragment.adLoaded = false;
            fragment.loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void openPlan(DietPlanItem item) {
        try {
            Intent intent = new Intent(activity, OtherCategoriesActivity.class);
            intent.putExtra("name", item.getName());
            intent.putExtra("image", item.getCoverImage());
            intent.putExtra("desc", item.getDescription());
            intent.putExtra("package_name", item.getPackageName());
            // A failure to start is printed, and the tap then does nothing more.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
