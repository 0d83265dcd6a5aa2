/*
 * Shows the current workout's exercises in a bottom sheet. The list is read from SharedPreferences
 * as JSON when the view is created and handed to ExercisesAdapter, so it reflects whatever was
 * stored when the sheet opened.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import exercises.ExercisesAdapter;
import learn.japanese.language.speak.R;
import model.Exercise;

/** The workout's exercise list as a bottom sheet, read from the pref "exerciseListVal". */
public class ExerciseListSheet extends BottomSheetDialogFragment {

    Activity activity;

    /**
     * The fragment manager recreates fragments through this no-argument constructor, and then
     * activity stays null.
     */
    public ExerciseListSheet() {
    }

    public ExerciseListSheet(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_list_sheet, container, false);
        // A missing pref falls back to an empty JSON array, which gives an empty list.
        String list = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE)
                .getString("exerciseListVal", "[]");
        RecyclerView recycler = view.findViewById(R.id.exerciseListRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycler.setAdapter(new ExercisesAdapter(requireContext(), Exercise.Companion.fromJson(list)));
        return view;
    }
}
