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
public class ATest {
    private final Key key = new ObjectKey("key");
    private final SimpleResource<String> inner = new SimpleResource<>("image");
    private final EngineResource<String> resource = new EngineResource<>(inner, true, true, key, (k, r) -> { });

    @Test
    public void activeResourceIsFoundUntilDeactivated() {
        a active = new a(false, command -> { });
        active.a(key, resource);
        assertSame(resource, active.e(key));

        active.d(key);
        assertNull(active.e(key));
    }

    @Test
    public void clearedReferenceHandsRetainedResourceToListener() {
        a active = new a(true, command -> { });
        List<EngineResource<?>> released = new ArrayList<>();
        active.f((k, r) -> released.add(r));
        active.a(key, resource);

        active.c(active.c.get(key));

        assertNull(active.e(key));
        assertSame(inner, released.get(0).getResource());
    }
}
