/*
 * Displays in a RecyclerView the favorite items returned by the client's db, or a no-data layout
 * when there are none. onViewCreated finds the views, takes the host MainActivity's ApiClient or
 * builds a new one, reads the items, and passes a non-empty list to setupRecyclerView. That method
 * picks a layout manager by item count and passes a new ArticleAdapter to loadAdapter. loadAdapter
 * attaches the adapter only when a network connection is reported. Otherwise it shows a
 * no-connection dialog: retry repeats the check, and cancel finishes the host activity.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.others.BannerItem;

import favoritelist.ArticleAdapter;

import id.ApiClient;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

public class Favorite extends Fragment {


    ApiClient dataSource;
    private View rootView;
    private ConstraintLayout noDataLayout;
    private RecyclerView recyclerView;


    /**
     * Builds a non-cancelable dialog, so the user must choose retry or cancel. Retry checks the
     * network again and either attaches the adapter or builds and shows a fresh copy of this
     * dialog, which repeats for as long as no connection is reported. Cancel finishes the context
     * cast to an Activity; a context that is not one throws, and the exception is printed. Returns
     * null if building fails.
     */
    private AlertDialog createNoConnectionDialog(Context context, RecyclerView recyclerView,ArticleAdapter adapter) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context).setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,  int id) {

                                    try {
                                        if (isNetworkAvailable(context)) {
                                            recyclerView.setAdapter(adapter);
                                        } else {
                                            createNoConnectionDialog(context, recyclerView,adapter).show();
                                        }
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                }
                            }).setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,  int id) {
                                    try{
                                        ((Activity)context).finish();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }).create();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    /**
     * Reports a connection only when an active network exists and is connected. The flag starts
     * true, so if the lookup throws, for example on a null context, the method still returns true.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isAvailable = true;
        try{
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo ==  null || !networkInfo.isConnected()) {
                isAvailable = false;
            }
            return isAvailable;
        }catch(Exception e){
            e.printStackTrace();
        }
        return isAvailable;
    }

    /**
     * When online, attaches the adapter at once. When offline, the adapter is held by the dialog's
     * retry handler and attached only after a later retry that finds a connection.
     */
    public void loadAdapter(Context context,RecyclerView recyclerView,ArticleAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                AlertDialog dialog=createNoConnectionDialog(context, recyclerView, adapter);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //-------------------------initializing Views--------------------------
        noDataLayout=view.findViewById(R.id.noDataLayout);
        recyclerView=view.findViewById(R.id.favoriteRecyclerView);


        //-------------------------processing layout--------------------------

        try {
            // A failed cast, as when the host is not a MainActivity, lands in the catch. Both that
            // path and a null client fall back to a new ApiClient built with null for its last two
            // arguments.
            dataSource = ((MainActivity) getActivity()).apiClient;
            if (dataSource == null) {
                dataSource = new ApiClient(getActivity(),null, null);
            }
        } catch (Exception e) {
            dataSource = new ApiClient(getActivity(), null, null);
        }

        try {
            ArrayList<BannerItem> favoriteItems=dataSource.db.getItems();

            if (favoriteItems!=null){
                favoriteItems.size();
            }

            // Null and empty lists both show the no-data layout. Only a list with at least one
            // item reaches setupRecyclerView, so that method never receives an empty list.
            if (favoriteItems!=null&&favoriteItems.size()>0){
                recyclerView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
               setupRecyclerView(favoriteItems);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            // A failure is only logged and printed; no fallback view state is set here.
            Log.d("thearticleadapter","from error "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void setupRecyclerView(ArrayList<BannerItem> articleList)
    {
         recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());

        // Two or more items use a two-column grid, so 5 items fill rows of 2, 2 and 1. A single
        // item uses a full-width vertical list.
        if (articleList.size()>1){
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        else{
            recyclerView.setLayoutManager(layoutManager);
        }

        //3. create an adapter
            ArticleAdapter articleAdapter = new ArticleAdapter(getContext(), articleList);
        //4. set adapter
            loadAdapter(getContext(),recyclerView,articleAdapter);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is also kept in rootView; onViewCreated finds its children through the
        // view it receives.
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        return rootView;
    }
}
