/*
 * Robolectric tests for the app.bridge helpers: BridgeWrapper forwarding to a Host inside a
 * HostHolder, ReleasableRegistry releasing and then clearing its entries, and MutableLiveValue
 * delivering updates from the main thread only. Each test builds its object directly and records
 * calls in a list, so both order and count can be checked.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import compat.Host;
import compat.HostHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeLibraryTest {
    @Test
    public void wrapperForwardsToTheHost() {
        List<String> calls = new ArrayList<>();
        BridgeWrapper wrapper = new BridgeWrapper(new HostHolder(new Host() {
            public void handleBack() { calls.add("back"); }
            public void dispatchStop() { calls.add("stop"); }
        }));
        // The Host's handleBack returns nothing, and the wrapper must still report false after
        // forwarding the call.
        assertFalse(wrapper.handleBack());
        wrapper.dispatchStop();
        // The list shows both calls reached the host exactly once, in the order made.
        assertEquals(List.of("back", "stop"), calls);
        // The cast steers null to a constructor taking Object, which must reject it with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new BridgeWrapper((Object) null));
        // With no host, both calls must be harmless: handleBack gives false and dispatchStop does
        // not throw.
        BridgeWrapper empty = new BridgeWrapper();
        assertFalse(empty.handleBack());
        empty.dispatchStop();
    }

    @Test
    public void releaseAllReleasesThenEmpties() {
        List<String> released = new ArrayList<>();
        ReleasableRegistry registry = new ReleasableRegistry();
        for (String name : new String[] {"a", "b"}) {
            // entries is a map keyed by name, filled here directly without any add method.
            registry.entries.put(name, new Releasable() {
                public void release() { released.add(name); }
            });
        }
        registry.releaseAll();
        assertEquals(2, released.size());
        // Only count and membership are checked, not order, since releaseAll walks a keyed map.
        assertTrue(released.containsAll(List.of("a", "b")));
        // After releasing, the registry must be empty, so a second releaseAll would release
        // nothing.
        assertTrue(registry.entries.isEmpty());
    }

    @Test
    public void updateValueReachesObserversOnTheMainThreadOnly() throws Exception {
        MutableLiveValue<String> value = new MutableLiveValue<>();
        List<String> seen = new ArrayList<>();
        value.observeForever(seen::add);
        value.updateValue("sunny");
        assertEquals(List.of("sunny"), seen);
        assertEquals("sunny", value.getValue());
        // A single update raises mVersion once, from its initial 0 to 1.
        assertEquals(1, value.mVersion);

        Throwable[] thrown = {null};
        // The worker is not the main looper's thread, so updateValue must throw
        // IllegalStateException; the one-slot array carries the exception out of the lambda.
        Thread worker = new Thread(() -> {
            try {
                value.updateValue("rain");
            } catch (IllegalStateException e) {
                thrown[0] = e;
            }
        });
        worker.start();
        // join makes the worker's write to thrown[0] visible before the asserts read it.
        worker.join();
        assertTrue(thrown[0] instanceof IllegalStateException);
        // The rejected update must leave the earlier value in place.
        assertEquals("sunny", value.getValue());
    }
}
