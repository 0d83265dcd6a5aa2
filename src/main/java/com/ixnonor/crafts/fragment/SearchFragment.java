/*
 * Shows a one-column list of the strings in MainActivity.recentItems and narrows it as the user
 * types. onCreateView builds the view only once, fills filteredItems with every item by filtering
 * on an empty query, and hands that list to SearchAdapter. Each text change rebuilds
 * filteredItems, passes the new list to the adapter and toggles the no-results label. The
 * ApiClient comes from the hosting MainActivity, or is created with null arguments when the host
 * supplies none.
 */
package com.ixnonor.crafts.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.SearchAdapter;

import id.ApiClient;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

public class SearchFragment extends Fragment {
    SearchAdapter adapter;
    TextView noResultsView;
    View rootView;
    EditText searchBox;
    ApiClient contentStore;
    RecyclerView resultsList;
    /**
     * Each filter pass replaces this with a new list, so a reference to the old list keeps the old
     * contents until updateItems passes the new one along.
     */
    public ArrayList<String> filteredItems = new ArrayList<>();
    Boolean active = true;

    /**
     * Matches are case-insensitive substring tests. For example, "ab" keeps "Cab" but drops "Bca".
     * The empty query is contained in every string, so it keeps all items. If recentItems is null,
     * the loop throws and the catch leaves filteredItems as the empty list assigned just before
     * the loop.
     */
    private void filterItems(String newQuery) {
        try {
            newQuery = newQuery.toLowerCase();

            filteredItems = new ArrayList<>();
            for (String item : MainActivity.recentItems) {
                if (item.toLowerCase().contains(newQuery)) {
                    filteredItems.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The view is inflated once and reused on later calls
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.search_fragment, viewGroup, false);

            try {
                // If the host is not a MainActivity, this cast throws, and the catch builds a
                // fresh client instead.
                contentStore = ((MainActivity) getActivity()).apiClient;
                if (contentStore == null) {
                    contentStore = new ApiClient(getActivity(), null, null);
                }
            } catch (Exception e) {
                contentStore = new ApiClient(getActivity(), null, null);
            }

            resultsList = rootView.findViewById(R.id.recyclerView);
            searchBox = rootView.findViewById(R.id.search_box);
            noResultsView = rootView.findViewById(R.id.noresults);

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            resultsList.setLayoutManager(layoutManager);

            try {
                // Filtering on an empty query fills the list with every recent item before the
                // adapter is built, so the screen starts with the full list.
                filterItems("");
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter = new SearchAdapter(filteredItems, getActivity());
            resultsList.setAdapter(adapter);
            searchBox.setHint("Search here");

            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // filteredItems must be rebuilt before updateItems runs, and the adapter
                        // is notified only after it holds the new list.
                        filterItems(charSequence.toString().toLowerCase());
                        adapter.updateItems(filteredItems);
                        adapter.notifyDataSetChanged();

                        try {
                            // The label stays unchanged until the first keystroke. After that, an
                            // empty result shows it and any match hides it.
                            if (filteredItems.size() < 1) {
                                noResultsView.setVisibility(View.VISIBLE);
                            } else {
                                noResultsView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return this.rootView;
    }

}
