/*
 * Holds one immutable exercise record that is read through getters. The Companion object converts
 * whole lists to and from JSON with Gson, which maps JSON keys to fields by name. The keys must
 * therefore be title, desc, loop, duration and video.
 */
package model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * One exercise of a workout: its title, description, loop count, duration in seconds and video.
 * Lists of exercises travel between screens as JSON through {@link Companion}.
 */
public class Exercise implements Serializable {

    /**
     * The field and its type share the name Companion, so callers write
     * Exercise.Companion.fromJson(...).
     */
    public static final Companion Companion = new Companion();

    private String title;
    private String desc;
    private int loop;
    private long duration;
    private String video;

    public Exercise(String title, String desc, int loop, long duration, String video) {
        this.title = title;
        this.desc = desc;
        this.loop = loop;
        this.duration = duration;
        this.video = video;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getLoop() {
        return loop;
    }

    public long getDuration() {
        return duration;
    }

    public String getVideo() {
        return video;
    }

    public static final class Companion {

        private Companion() {
        }

        /** A JSON array of {title, desc, loop, duration, video}; null when the text is null. */
        public List<Exercise> fromJson(String json) {
            // The anonymous TypeToken subclass keeps the generic List<Exercise> type at runtime,
            // so Gson builds Exercise objects rather than maps. A missing key leaves its field at
            // the default: null for strings and zero for numbers.
            return new Gson().fromJson(json, new TypeToken<List<Exercise>>() {
            }.getType());
        }

        public String toJson(List<Exercise> exercises) {
            return new Gson().toJson(exercises);
        }
    }
}
