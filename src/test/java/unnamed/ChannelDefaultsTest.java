/*
 * Checks ChannelDefaults.defaultBufferCapacity against the
 * kotlinx.coroutines.channels.defaultBuffer system property. The capacity is 64 when the property
 * is unset and the property's value when it is in range; any other value makes class
 * initialization fail with a message naming the property. The field is set once when the class
 * initializes, so freshCapacity loads a new copy of it in a separate class loader for each
 * reading.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.net.URLClassLoader;
import kotlin.Unit;
import kotlinx.coroutines.internal.SystemPropsKt;
import org.junit.Test;

public class ChannelDefaultsTest {
    private static final String PROP = "kotlinx.coroutines.channels.defaultBuffer";

    /** Loads ChannelDefaults afresh, so its static field reads the property as it is now. */
    private static int freshCapacity() throws Exception {
        URL[] classes = new URL[3];
        // The locations of ChannelDefaults and of the coroutines and Kotlin runtime classes it
        // needs, so the new loader can resolve all three itself.
        Class<?>[] from = {ChannelDefaults.class, SystemPropsKt.class, Unit.class};
        for (int i = 0; i < from.length; i++) {
            classes[i] = from[i].getProtectionDomain().getCodeSource().getLocation();
        }
        // A null parent keeps the test's loader out, so ChannelDefaults is defined anew and its
        // static initializer runs again.
        try (URLClassLoader loader = new URLClassLoader(classes, null)) {
            // Passing true initializes the class at once, so a bad property surfaces here as
            // ExceptionInInitializerError.
            return Class.forName("unnamed.ChannelDefaults", true, loader)
                    .getField("defaultBufferCapacity").getInt(null);
        }
    }

    @Test
    public void capacityIsDefaultOrSetPropertyWithinBounds() throws Exception {
        System.clearProperty(PROP);
        assertEquals(64, freshCapacity());
        try {
            // 2147483646 is accepted, while Integer.MAX_VALUE, 0 and a non-number are refused.
            System.setProperty(PROP, "2147483646");
            assertEquals(2147483646, freshCapacity());
            for (String bad : new String[] {"0", "2147483647", "many"}) {
                System.setProperty(PROP, bad);
                try {
                    freshCapacity();
                    fail(bad);
                } catch (ExceptionInInitializerError e) {
                    assertTrue(e.getCause() instanceof IllegalStateException);
                    assertTrue(e.getCause().getMessage().contains(PROP));
                }
            }
        } finally {
            // Clearing in finally keeps a bad value from reaching other tests in the same JVM.
            System.clearProperty(PROP);
        }
    }
}
