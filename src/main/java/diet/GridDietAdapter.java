/*
 * Reuses all of LinearDietAdapter's behaviour and changes one thing, the plan layout, through the
 * getPlanLayout hook.
 */
package diet;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixnonor.crafts.diet_list.DietListFragment;

import java.util.ArrayList;

import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * The course list for larger screens: the same selector and plans as LinearDietAdapter, the plans
 * as tiles of a two-column grid (the fragment's span lookup gives the selector the whole row).
 */
public class GridDietAdapter extends LinearDietAdapter {

    public GridDietAdapter(Context context, Activity activity, ArrayList<DietPlanItem> dietItems,
                           InterstitialAd interstitialAd, ApiClient apiClient, ArrayList<String> courseNames,
                           ArrayList<String> coursePackageNames, DietListFragment fragment,
                           ArrayList<String> dietTitles, ArrayList<Integer> dietIds) {
        // Every argument goes to the parent unchanged, so list, ad and course state behave as in
        // the linear list.
        super(context, activity, dietItems, interstitialAd, apiClient, courseNames, coursePackageNames, fragment, dietTitles, dietIds);
    }

    /**
     * onCreateViewHolder calls this for plan positions only, so the selector keeps its own layout;
     * the tile must still hold the four views PlanHolder looks up.
     */
    @Override
    int getPlanLayout() {
        return R.layout.diet_plan_tile;
    }
}
