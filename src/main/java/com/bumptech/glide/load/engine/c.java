package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.util.List;

/**
 * Tries the cache keys in order, looks up cached source data on disk for each, and starts the
 * first loader that accepts the data.
 */
class c implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {
    private final List<Key> e;
    private final DecodeHelper<?> f;
    private final DataFetcherGenerator.FetcherReadyCallback g;
    /**
     * Starts at -1 so the first increment selects key 0.
     */
    private int h = -1;
    private Key i;
    private List<ModelLoader<File, ?>> j;
    private int k;
    private volatile ModelLoader.LoadData<?> l;
    private File m;

    c(DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this(helper.getCacheKeys(), helper, callback);
    }

    c(List<Key> cacheKeys, DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this.e = cacheKeys;
        this.f = helper;
        this.g = callback;
    }

    /**
     * Returns true once a fetch starts and false when every key is used up. Later calls resume
     * from the saved loader index k.
     */
    @Override
    public boolean startNext() {
        while (true) {
            boolean started = false;
            // Once a cached file is found, its loaders decide the result, and the remaining keys
            // are not tried in this call.
            if (j != null && b()) {
                l = null;
                while (!started && b()) {
                    l =
                            j
                                    .get(k++)
                                    .buildLoadData(
                                            m,
                                            f.getWidth(),
                                            f.getHeight(),
                                            f.getOptions());
                    if (l != null && f.hasLoadPath(l.fetcher.getDataClass())) {
                        started = true;
                        l.fetcher.loadData(f.getPriority(), this);
                    }
                }

                return started;
            }

            h++;
            if (h >= e.size()) {
                return false;
            }

            Key sourceId = e.get(h);
            DataCacheKey originalKey = new DataCacheKey(sourceId, f.getSignature());
            m = f.getDiskCache().get(originalKey);

            // On a cache miss j is left unchanged and the loop moves to the next key.
            if (m != null) {
                i = sourceId;
                j = f.getModelLoaders(m);
                k = 0;
            }
        }
    }

    private boolean b() {
        return k < j.size();
    }

    @Override
    public void cancel() {
        ModelLoader.LoadData<?> local = l;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Reports the data against key i as coming from the data disk cache.
        g.onDataFetcherReady(i, data, l.fetcher, DataSource.DATA_DISK_CACHE, i);
    }

    @Override
    public void onLoadFailed(Exception e) {
        g.onDataFetcherFailed(i, e, l.fetcher, DataSource.DATA_DISK_CACHE);
    }
}
