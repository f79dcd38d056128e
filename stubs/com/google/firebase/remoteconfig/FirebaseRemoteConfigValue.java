/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue: one value as text, read as
 * string, boolean ("1", "true", "t", "yes", "y", "on", any case, are true) or long (0 for a
 * non-number).
 */
package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;

public class FirebaseRemoteConfigValue {
    private static final List<String> TRUE_VALUES = Arrays.asList("1", "true", "t", "yes", "y", "on");

    private final String mValue;

    FirebaseRemoteConfigValue(String value) {
        mValue = value;
    }

    public String asString() {
        return mValue;
    }

    public boolean asBoolean() {
        return TRUE_VALUES.contains(mValue.trim().toLowerCase());
    }

    public long asLong() {
        try {
            return Long.parseLong(mValue.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
