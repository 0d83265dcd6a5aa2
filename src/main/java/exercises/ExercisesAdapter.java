/*
 * Adapts a list of Exercise objects to rows; the only logic is turning each duration, counted in
 * seconds, into a two-part time string.
 */
package exercises;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import learn.japanese.language.speak.R;
import model.Exercise;

/** The rows of a workout's exercises: each shows the title and the duration as mm:ss. */
public class ExercisesAdapter extends RecyclerView.Adapter<ExercisesAdapter.ExerciseHolder> {

    Context context;
    List<Exercise> exercises;

    public ExercisesAdapter(Context context, List<Exercise> exercises) {
        this.context = context;
        this.exercises = exercises;
    }

    static class ExerciseHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView duration;

        ExerciseHolder(View view) {
            super(view);
            title = view.findViewById(R.id.exerciseTitle);
            duration = view.findViewById(R.id.exerciseDuration);
        }
    }

    @Override
    public ExerciseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExerciseHolder(LayoutInflater.from(context).inflate(R.layout.exercise_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ExerciseHolder holder, int position) {
        Exercise exercise = exercises.get(position);
        holder.title.setText(exercise.getTitle());
        // Held as a long, so the arithmetic below runs in 64 bits whatever type the getter
        // returns.
        long seconds = exercise.getDuration();
        // The % 3600 drops whole hours: 125 shows as 02:05, and so does 3725. %02d pads to two
        // digits, using the default locale's digits.
        holder.duration.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds % 3600 / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView binds nothing and get is never reached.
        return exercises == null ? 0 : exercises.size();
    }
}
