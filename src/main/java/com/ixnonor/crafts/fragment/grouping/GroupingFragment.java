/*
 * Shows groups of apps in a vertical RecyclerView, built from JSON that is cached in
 * SharedPreferences and refreshed over HTTP. onViewCreated obtains the ApiClient, the screen size
 * and the adapter, then parses any cached JSON at once and starts fetchGroupings. A fetched
 * response is parsed only when nothing was cached, but it is always written to the cache. A newer
 * response is therefore first shown the next time the view is created. parseGroupings turns the
 * JSON into AppGroup objects and appends one label and one position per group to lists the adapter
 * received at construction, then passes all three to the adapter.
 */
package com.ixnonor.crafts.fragment.grouping;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;

import cz.msebera.android.httpclient.Header;

import id.ApiClient;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

import org.json.JSONArray;
import org.json.JSONObject;

import appgrouping.AppGroup;
import appgrouping.GroupApp;
import appgrouping.GroupingAdapter;

public class GroupingFragment extends Fragment {

    /**
     * Parallel lists that parseGroupings fills with one entry per group. The same instances are
     * given to the adapter, so they must exist before it is constructed.
     */
    ArrayList<String> groupingNames;
    ArrayList<Integer> groupingPositions;

    RecyclerView recyclerView;
    GroupingAdapter adapter;

    ApiClient dataSource;

    /**
     * Assigned in onViewCreated before fetchGroupings runs; the HTTP success handler reads and
     * writes it.
     */
    SharedPreferences preferences = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_grouping, container, false);
    }

    /**
     * Expects JSON of the form {"home":{"groups":[...]}}; if either key is missing, nothing is
     * updated. Each group's id, name, shortDescription and imageUrl default to an empty string
     * when absent, and so does each app field. Any exception, including from a null argument or
     * malformed JSON, is swallowed, and updateData is not reached.
     */
    public void parseGroupings(String jsonData) {

        try {
            if (!jsonData.equals("")) {
                JSONObject jsonObject = new JSONObject(jsonData);

                ArrayList<AppGroup> arrayHomes = new ArrayList<AppGroup>();
                ArrayList<GroupApp> arrayApps = null;

                String newAppId = "", newAppName = "", newAppPkgName = "", newFrontImageUrl = "", newBackImageUrl = "", newColor = "";
                String groupId = "", name = "", shortDescription = "", imageUrl = "";

                if (jsonObject.has("home")) {
                    JSONObject objectHome = jsonObject.getJSONObject("home");

                    if (objectHome.has("groups")) {
                        JSONArray arrayHomeItems = objectHome.getJSONArray("groups");

                        // Example: groups [{"id":"a","apps":[{},{}]},{"name":"b"}] give two
                        // AppGroups. The first has two apps whose fields are all empty; the second
                        // has null apps. "groupings" is appended twice, and positions 0 and 1 are
                        // appended to the shared lists.
                        for (int hI = 0; hI < arrayHomeItems.length(); hI++) {

                            groupingNames.add("groupings");
                            groupingPositions.add(hI);

                            groupId = arrayHomeItems.getJSONObject(hI).has("id") ? arrayHomeItems.getJSONObject(hI).getString("id") : "";
                            name = arrayHomeItems.getJSONObject(hI).has("name") ? arrayHomeItems.getJSONObject(hI).getString("name") : "";
                            shortDescription = arrayHomeItems.getJSONObject(hI).has("shortDescription") ? arrayHomeItems.getJSONObject(hI).getString("shortDescription") : "";
                            imageUrl = arrayHomeItems.getJSONObject(hI).has("imageUrl") ? arrayHomeItems.getJSONObject(hI).getString("imageUrl") : "";

                            // A group without "apps" gets null, so it shows no apps.
                            if (arrayHomeItems.getJSONObject(hI).has("apps")) {

                                // A new list for each group, so groups never share an app list
                                // even though the variable is reused across iterations.
                                arrayApps = new ArrayList<GroupApp>();

                                JSONArray arrayApp = arrayHomeItems.getJSONObject(hI).getJSONArray("apps");

                                for (int i = 0; i < arrayApp.length(); i++) {

                                    newAppId = arrayApp.getJSONObject(i).has("id") ? arrayApp.getJSONObject(i).getString("id") : "";
                                    newAppName = arrayApp.getJSONObject(i).has("name") ? arrayApp.getJSONObject(i).getString("name") : "";
                                    newAppPkgName = arrayApp.getJSONObject(i).has("packageName") ? arrayApp.getJSONObject(i).getString("packageName") : "";
                                    newFrontImageUrl = arrayApp.getJSONObject(i).has("frontImageUrl") ? arrayApp.getJSONObject(i).getString("frontImageUrl") : "";
                                    newBackImageUrl = arrayApp.getJSONObject(i).has("backImageUrl") ? arrayApp.getJSONObject(i).getString("backImageUrl") : "";
                                    newColor = arrayApp.getJSONObject(i).has("color") ? arrayApp.getJSONObject(i).getString("color") : "";

                                    // Index i always equals the list's current size, so add(i,
                                    // ...) appends in JSON order; the same holds for hI below.
                                    arrayApps.add(i, new GroupApp(newAppId, newAppName, newAppPkgName, newFrontImageUrl, newBackImageUrl, newColor));
                                }
                            } else {
                                arrayApps = null;
                            }

                            arrayHomes.add(hI, new AppGroup(groupId, name, shortDescription, imageUrl, arrayApps));
                        }
                        // Called once after all groups are built, and only when "groups" exists.
                        adapter.updateData(arrayHomes, groupingNames, groupingPositions);
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Appends the client's query parameters to the endpoint and sends an asynchronous GET. The
     * result arrives in the handler, not as a return value.
     */
    public void fetchGroupings() {
        try {

            String url = "https://forking.example/apps-grouping-console/get-apps-api.php";
            String queryParams = dataSource.getQueryParams(getActivity());
            url = url + queryParams;

            dataSource.getHttpClient().get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes the body with the platform default charset.
                        String response = new String(responseBody);

                        // Parses only on first load, when nothing was cached and onViewCreated
                        // showed nothing. Otherwise the cached copy is already on screen, and the
                        // new response only replaces the cache for the next view creation.
                        if (preferences.getString("groupingDatas", "").equals("")) {
                            parseGroupings(response);
                        }
                        preferences.edit()
                                .putString("groupingDatas", response)
                                .apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Does nothing, so whatever cached data was parsed earlier stays on screen.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Falls back to a new ApiClient when the host is not a MainActivity (the cast throws)
            // or when its client is null.
            dataSource = ((MainActivity) getActivity()).apiClient;
            if (dataSource == null) {
                dataSource = new ApiClient(getActivity(), null, null);
            }
        } catch (Exception e) {
            dataSource = new ApiClient(getActivity(), null, null);
        }


        // Preferences file named after the package, the same name OtherAppsActivity opens.
        preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixel size of the default display, passed to the adapter.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;



        //----------------------------------------------processing data and loading adapter----------------------------------------------------

        groupingNames = new ArrayList<>();
        groupingPositions = new ArrayList<>();

        try {
            //-------------setting adapter--------------
            recyclerView = view.findViewById(R.id.groupingRecyclerView);
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
            recyclerView.setLayoutManager(layoutManager);

            // The adapter gets the same list objects that parseGroupings appends to.
            adapter = new GroupingAdapter(this.getActivity(), this.getActivity(), dataSource, groupingNames, groupingPositions, width, height);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Cached JSON is shown right away, before the network request, so the list also
            // appears offline.
            if (!preferences.getString("groupingDatas", "").equals("")) {
                parseGroupings(preferences.getString("groupingDatas", ""));
            }
            fetchGroupings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
