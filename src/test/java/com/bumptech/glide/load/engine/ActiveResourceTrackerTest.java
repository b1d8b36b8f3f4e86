/*
 * Checks that the tracker returns a resource while it is active and drops it once deactivated. It
 * also checks that when a stored reference is cleaned up, the listener receives the resource it
 * kept.
 */
package com.bumptech.glide.load.engine;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.signature.ObjectKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActiveResourceTrackerTest {
    private final Key key = new ObjectKey("key");
    private final SimpleResource<String> inner = new SimpleResource<>("image");
    private final EngineResource<String> resource = new EngineResource<>(inner, true, true, key, (k, r) -> { });

    @Test
    public void activeResourceIsFoundUntilDeactivated() {
        // Commands passed to the second argument are dropped, so nothing runs behind the test's
        // back and the test drives cleanup itself.
        ActiveResourceTracker active = new ActiveResourceTracker(false, command -> { });
        active.activate(key, resource);
        assertSame(resource, active.get(key));

        active.deactivate(key);
        assertNull(active.get(key));
    }

    @Test
    public void clearedReferenceHandsRetainedResourceToListener() {
        // The flag is true here but false above; with it set, the test expects the cleaned-up
        // entry to still hold the inner resource for the listener.
        ActiveResourceTracker active = new ActiveResourceTracker(true, command -> { });
        List<EngineResource<?>> released = new ArrayList<>();
        active.setListener((k, r) -> released.add(r));
        active.activate(key, resource);

        // Acts as if the reference had been cleared, by cleaning up the stored entry directly.
        active.cleanupActiveReference(active.activeEngineResources.get(key));

        assertNull(active.get(key));
        // Only the wrapped resource is compared, since that is what the entry keeps for the
        // listener.
        assertSame(inner, released.get(0).getResource());
    }
}
