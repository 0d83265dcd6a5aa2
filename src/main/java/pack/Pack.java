/*
 * Groups a title, an image URL and a list of exercises into one Serializable value that can be
 * passed between screens. The constructor stores the list reference it is given, so a change made
 * through getExercises is seen by every holder of that list.
 */
package pack;

import java.io.Serializable;
import java.util.List;

import model.Exercise;

/** A workout pack: its title, image URL and exercises. */
public class Pack implements Serializable {

    private String title;
    private String image;
    private List<Exercise> exercises;

    public Pack(String title, String image, List<Exercise> exercises) {
        this.title = title;
        this.image = image;
        this.exercises = exercises;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public List<Exercise> getExercises() {
        return exercises;
    }
}
