// Stand-in for Google Analytics' HitBuilders: an event is the map of the fields that were set.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Events are maps keyed category, action, label and value; Google Analytics itself uses its own
 * parameter keys and adds a hit type.
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> fields = new HashMap<String, String>();

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", String.valueOf(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
