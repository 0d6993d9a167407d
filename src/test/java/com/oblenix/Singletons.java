/*
 * Clears the static instances of DBOpenHelper, ReadProperties and SharePreferenceUtil. The next
 * getInstance call then builds a new instance bound to the current test's application. Call reset
 * before anything reads these singletons.
 */
package com.oblenix;

import com.oblenix.db.DBOpenHelper;
import com.oblenix.other.service.ReadProperties;
import com.oblenix.util.SharePreferenceUtil;

import java.lang.reflect.Field;

/** Drops the app's singletons, which would otherwise keep the previous test's application. */
public class Singletons {
    public static void reset() throws Exception {
        clear(DBOpenHelper.class, "uniqueInstance");
        clear(ReadProperties.class, "singleton");
        SharePreferenceUtil.Companion.setInstance(null);
    }

    private static void clear(Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on that class, and a renamed or missing
        // field throws, which fails the test.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // The first null is the receiver, which is ignored for a static field; the second clears
        // the instance.
        f.set(null, null);
    }
}
