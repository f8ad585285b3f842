/*
 * Supplies Filter, Action and ReturnableAction objects for Filters chains over user attributes
 * held by UserAttributeCacheManager, given a key, a key/value Pair or a HashMap. The type filters
 * drop entries whose cached type is 1: the key and Pair filters return null, and the map filter
 * builds a new map. The actions then insert, retrieve or delete through the cache. Each action
 * skips a null input, so a key dropped by a filter falls through to a no-op. Every length check
 * goes through isValidLength, which logs a warning each time it fails.
 */
package com.instabug.library.util.filters;

import android.util.Pair;

import com.instabug.library.internal.servicelocator.CoreServiceLocator;
import com.instabug.library.internal.storage.cache.db.userAttribute.UserAttributeCacheManager;
import com.instabug.library.model.UserAttributeEntry;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.library.util.filters.actions.Action;
import com.instabug.library.util.filters.actions.ReturnableAction;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for holding common filters to be applied to UserAttributes entries through a user action
 */
public abstract class UserAttributeFilters {

    /**
     * Key and value must both be non-null, because isValidLength calls length() on each.
     */
    public static boolean isValidAttribute(UserAttributeEntry attribute) {
        return isValidLength(attribute.getKey(), attribute.getValue());
    }

    // Attributes whose cached type is 1 are filtered out
    public static Filter<String> stringTypeFilter() {
        return new Filter<String>() {

            @Override
            public String apply(String key) {
                // A null return makes a later retrieveAttributeAction return null and a later
                // deleteAttributeAction do nothing.
                if (UserAttributeCacheManager.getType(key) == 1)
                    return null;
                else
                    return key;
            }
        };
    }

    public static Filter<Pair<String, String>> pairTypeFilter() {
        return new Filter<Pair<String, String>>() {

            @Override
            public Pair<String, String> apply(Pair<String, String> pair) {
                // The Pair itself must be non-null, since pair.first is read without a check.
                if (UserAttributeCacheManager.getType(pair.first) == 1)
                    return null;
                else return pair;
            }
        };
    }

    public static Filter<HashMap<String, String>> mapTypeFilter() {
        return new Filter<HashMap<String, String>>() {
            @Override
            public HashMap<String, String> apply(HashMap<String, String> originalHashMap) {
                // A fresh map is filled, so the caller's map is left as it was. A null input
                // yields an empty map rather than null.
                HashMap<String, String> filteredHashMap = new HashMap<>();
                if (originalHashMap != null)
                    for (Map.Entry<String, String> entry : originalHashMap.entrySet()) {
                        // An entry is kept only if both checks pass. With a limit of 10, an entry
                        // with an 11-character value is dropped and a warning is logged.
                        if (UserAttributeCacheManager.getType(entry.getKey()) != 1 &&
                                isValidLength(entry.getKey(), entry.getValue()))
                            filteredHashMap.put(entry.getKey(), entry.getValue());
                    }
                return filteredHashMap;
            }
        };
    }

    public static boolean isValidLength(String key, String value) {
        // The limit is read again on every call, so a changed limit takes effect at once.
        int limit = CoreServiceLocator.getUserAttributesCharactersLimit();
        // Both bounds are inclusive. With a limit of 10, a 10-character key passes and an
        // 11-character one fails.
        boolean valid = key.length() <= limit && value.length() <= limit;

        if (!valid) {
            InstabugSDKLogger.w("IBG-Core",
                    "Some user attributes weren't added. Max allowed user attributes characters limit is reached." +
                            " Please note that you can add user attributes (key, value)" +
                            " with characters count up to " + limit +
                            " characters.");
        }
        return valid;
    }

    public static Action insertAttributeAction() {
        return new Action<Pair<String, String>>() {
            @Override
            public void apply(Pair<String, String> pair) {

                if (pair != null) {
                    // The null value is caught here before isValidLength, which would otherwise
                    // call length() on it. The key in pair.first must still be non-null.
                    if (pair.second == null) {
                        InstabugSDKLogger.e("IBG-Core",
                                "Passed null value to UserAttribute key: " + pair.first +
                                        ".Ignoring this attribute.");
                        return;
                    }
                    // An overlong pair is not inserted. The only sign of this is the warning
                    // logged by isValidLength.
                    if (isValidLength(pair.first, pair.second)) {
                        UserAttributeCacheManager.insert(pair.first, pair.second);
                    }
                }
            }

        };
    }

    public static ReturnableAction retrieveAttributeAction() {
        return new ReturnableAction<String, String>() {
            @Override
            public String apply(String key) {
                if (key == null)
                    return null;
                String val = UserAttributeCacheManager.retrieve(key);
                // A key with nothing cached returns null without any length check.
                if (val == null)
                    return null;
                // A cached value longer than the current limit is returned as null, the same as a
                // missing one.
                if (isValidLength(key, val))
                    return val;
                return null;
            }
        };
    }

    public static Action deleteAttributeAction() {
        return new Action<String>() {
            @Override
            public void apply(String key) {
                // A null key, such as one dropped by stringTypeFilter, leaves the cache untouched.
                if (key != null)
                    UserAttributeCacheManager.delete(key);
            }
        };
    }

    public static Action deleteAttributesAction() {
        return new Action<HashMap<String, String>>() {
            @Override
            public void apply(HashMap<String, String> hashMap) {
                // Only the keys are used, and the map's values are ignored.
                if (hashMap != null) for (Map.Entry<String, String> entry : hashMap.entrySet())
                    UserAttributeCacheManager.delete(entry.getKey());
            }
        };
    }
}
