package com.bumptech.glide.load.n;

import java.io.File;
import java.util.List;

/**
 * Tries the cache keys in order, looks up cached source data on disk for each, and starts the
 * first loader that accepts the data.
 */
class c implements f_2, com.bumptech.glide.load.data.d_2.a<Object> {
    private final List<com.bumptech.glide.load.g_2> e;
    private final g_2<?> f;
    private final f_2.a g;
    /**
     * Starts at -1 so the first increment selects key 0.
     */
    private int h = -1;
    private com.bumptech.glide.load.g_2 i;
    private List<com.bumptech.glide.load.o.n<File, ?>> j;
    private int k;
    private volatile com.bumptech.glide.load.o.n.a<?> l;
    private File m;

    c(g_2<?> helper, f_2.a callback) {
        this(helper.c(), helper, callback);
    }

    c(List<com.bumptech.glide.load.g_2> cacheKeys, g_2<?> helper, f_2.a callback) {
        this.e = cacheKeys;
        this.f = helper;
        this.g = callback;
    }

    /**
     * Returns true once a fetch starts and false when every key is used up. Later calls resume
     * from the saved loader index k.
     */
    @Override
    public boolean a() {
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
                                    .a(
                                            m,
                                            f.s(),
                                            f.f(),
                                            f.k());
                    if (l != null && f.t(l.c.a())) {
                        started = true;
                        l.c.f(f.l(), this);
                    }
                }

                return started;
            }

            h++;
            if (h >= e.size()) {
                return false;
            }

            com.bumptech.glide.load.g_2 sourceId = e.get(h);
            d_2 originalKey = new d_2(sourceId, f.o());
            m = f.d().b(originalKey);

            // On a cache miss j is left unchanged and the loop moves to the next key.
            if (m != null) {
                i = sourceId;
                j = f.j(m);
                k = 0;
            }
        }
    }

    private boolean b() {
        return k < j.size();
    }

    @Override
    public void cancel() {
        com.bumptech.glide.load.o.n.a<?> local = l;
        if (local != null) {
            local.c.cancel();
        }
    }

    @Override
    public void d(Object data) {
        // Reports the data against key i as coming from the data disk cache.
        g.e(i, data, l.c, com.bumptech.glide.load.a.DATA_DISK_CACHE, i);
    }

    @Override
    public void c(Exception e) {
        g.d(i, e, l.c, com.bumptech.glide.load.a.DATA_DISK_CACHE);
    }
}
