package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Analytics (not the real SDK, whose implementation is not served): a tracker
 * that logs each hit it is sent.
 */
public class HitBuilders {
    public static class EventBuilder {
        /**
         * Uses plain key names, not the SDK's &-prefixed fields, and adds no hit type.
         */
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setNonInteraction(boolean nonInteraction) {
            hit.put("nonInteraction", String.valueOf(nonInteraction));
            return this;
        }

        public Map<String, String> build() {
            return hit;
        }
    }
}
