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
class CachedSourceDataGenerator implements DataFetcherGenerator, DataFetcher.DataCallback<Object> {
    private final List<Key> cacheKeys;
    private final DecodeHelper<?> helper;
    private final DataFetcherGenerator.FetcherReadyCallback callback;
    /**
     * Starts at -1 so the first increment selects key 0.
     */
    private int sourceIdIndex = -1;
    private Key sourceKey;
    private List<ModelLoader<File, ?>> modelLoaders;
    private int modelLoaderIndex;
    private volatile ModelLoader.LoadData<?> loadData;
    private File cacheFile;

    CachedSourceDataGenerator(DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this(helper.getCacheKeys(), helper, callback);
    }

    CachedSourceDataGenerator(List<Key> cacheKeys, DecodeHelper<?> helper, DataFetcherGenerator.FetcherReadyCallback callback) {
        this.cacheKeys = cacheKeys;
        this.helper = helper;
        this.callback = callback;
    }

    /**
     * Returns true once a fetch starts and false when every key is used up. Later calls resume
     * from the saved modelLoaderIndex.
     */
    @Override
    public boolean startNext() {
        while (true) {
            boolean started = false;
            // Once a cached file is found, its loaders decide the result, and the remaining keys
            // are not tried in this call.
            if (modelLoaders != null && hasNextModelLoader()) {
                loadData = null;
                while (!started && hasNextModelLoader()) {
                    loadData =
                            modelLoaders
                                    .get(modelLoaderIndex++)
                                    .buildLoadData(
                                            cacheFile,
                                            helper.getWidth(),
                                            helper.getHeight(),
                                            helper.getOptions());
                    if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
                        started = true;
                        loadData.fetcher.loadData(helper.getPriority(), this);
                    }
                }

                return started;
            }

            sourceIdIndex++;
            if (sourceIdIndex >= cacheKeys.size()) {
                return false;
            }

            Key sourceId = cacheKeys.get(sourceIdIndex);
            DataCacheKey originalKey = new DataCacheKey(sourceId, helper.getSignature());
            cacheFile = helper.getDiskCache().get(originalKey);

            // On a cache miss modelLoaders is left unchanged and the loop moves to the next key.
            if (cacheFile != null) {
                sourceKey = sourceId;
                modelLoaders = helper.getModelLoaders(cacheFile);
                modelLoaderIndex = 0;
            }
        }
    }

    private boolean hasNextModelLoader() {
        return modelLoaderIndex < modelLoaders.size();
    }

    @Override
    public void cancel() {
        ModelLoader.LoadData<?> local = loadData;
        if (local != null) {
            local.fetcher.cancel();
        }
    }

    @Override
    public void onDataReady(Object data) {
        // Reports the data against sourceKey as coming from the data disk cache.
        callback.onDataFetcherReady(sourceKey, data, loadData.fetcher, DataSource.DATA_DISK_CACHE, sourceKey);
    }

    @Override
    public void onLoadFailed(Exception e) {
        callback.onDataFetcherFailed(sourceKey, e, loadData.fetcher, DataSource.DATA_DISK_CACHE);
    }
}
