/*
 * Each test fills a map-backed disk cache, builds a generator over the source keys missing then
 * cached, and calls startNext once. The callback records a flat list: key, then data or exception,
 * then data source. Cache entries are keyed by a source key paired with the shared signature, so
 * only cached can hit. Glide's process-wide instance is built on first use and torn down after
 * each test.
 */
package com.bumptech.glide.load.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideContext;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.signature.ObjectKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs CachedSourceDataGenerator over Glide's own registry with a map as the disk cache. */
@RunWith(RobolectricTestRunner.class)
public class CachedSourceDataGeneratorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Key signature = new ObjectKey("signature");
    private final Key missing = new ObjectKey("missing");
    private final Key cached = new ObjectKey("cached");
    /**
     * Looked up by key equality, so a DataCacheKey built from the same source key and signature
     * finds the file.
     */
    private final Map<Key, File> disk = new HashMap<>();
    /**
     * Three entries per callback (key, data or exception, source); the tests read them by
     * position.
     */
    private final List<Object> reported = new ArrayList<>();

    @After
    public void tearDown() {
        // Glide.get keeps one instance per process; tearing it down stops one test's instance from
        // reaching the next.
        Glide.tearDown();
    }

    @Test
    public void skipsKeyWithoutFileAndStartsFirstLoaderForCachedFile() throws Exception {
        File file = new File(context.getCacheDir(), "data");
        // Three bytes, so the loaded ByteBuffer should report remaining() of 3.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Only cached gets a file; missing has no entry, so its lookup returns null and the
        // generator has to move on to the next key.
        disk.put(new DataCacheKey(cached, signature), file);

        // true means a load was started for the cached file.
        assertTrue(generator().startNext());

        assertEquals(cached, reported.get(0));
        assertEquals(3, ((ByteBuffer) reported.get(1)).remaining());
        assertEquals(DataSource.DATA_DISK_CACHE, reported.get(2));
    }

    @Test
    public void failedLoadIsReportedAsDataDiskCache() {
        // The entry points at a file that was never written, so the lookup succeeds but reading
        // fails; the failure must still name cached and the data disk cache.
        disk.put(new DataCacheKey(cached, signature), new File(context.getCacheDir(), "gone"));

        generator().startNext();

        assertEquals(cached, reported.get(0));
        assertTrue(reported.get(1) instanceof Exception);
        assertEquals(DataSource.DATA_DISK_CACHE, reported.get(2));
    }

    @Test
    public void noCachedFileStartsNothing() {
        // With an empty map no key has a file, so nothing starts and no callback fires.
        assertFalse(generator().startNext());
        assertTrue(reported.isEmpty());
    }

    private CachedSourceDataGenerator generator() {
        // The instance carries Glide's default registry, so the generator sees the same loaders an
        // app would.
        Glide glide = Glide.get(context);
        GlideContext glideContext = new GlideContext(context, glide.getArrayPool(), glide.getRegistry(), null,
                null, Collections.emptyMap(), Collections.emptyList(), null, null, Log.ERROR);
        // Only get is consulted in these tests; writes, deletes and clears are ignored.
        DiskCache diskCache = new DiskCache() {
            @Override
            public File get(Key key) {
                // Returns null for any key a test did not put, which is how a cache miss shows up.
                return disk.get(key);
            }

            @Override
            public void put(Key key, Writer writer) {
            }

            @Override
            public void delete(Key key) {
            }

            @Override
            public void clear() {
            }
        };
        DecodeHelper<Object> helper = new DecodeHelper<>();
        // The last argument hands the helper this map-backed cache whenever it asks for the disk
        // cache.
        helper.init(glideContext, "model", signature, 10, 10, DiskCacheStrategy.ALL, Object.class, Object.class,
                Priority.NORMAL, new Options(), Collections.emptyMap(), false, false, () -> diskCache);
        // missing comes first, so every test covers skipping a key with no cached file before
        // reaching cached.
        return new CachedSourceDataGenerator(Arrays.asList(missing, cached), helper, new DataFetcherGenerator.FetcherReadyCallback() {
            @Override
            public void reschedule() {
            }

            @Override
            public void onDataFetcherReady(Key key, Object data, DataFetcher<?> fetcher, DataSource source,
                    Key attemptedKey) {
                // Appends three entries per call, so the first call fills positions 0 to 2.
                reported.addAll(Arrays.asList(key, data, source));
            }

            @Override
            public void onDataFetcherFailed(Key key, Exception e, DataFetcher<?> fetcher, DataSource source) {
                reported.addAll(Arrays.asList(key, e, source));
            }
        });
    }
}
