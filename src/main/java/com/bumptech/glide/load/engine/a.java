package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Tracks resources in use through weak references keyed by cache key. A background thread drains
 * the reference queue and handles each cleared entry.
 */
final class a {
  final Map<Key, a.d_2> c = new HashMap<>();
  private final ReferenceQueue<EngineResource<?>> d = new ReferenceQueue<>();
  private final Executor b;
  private final boolean a;
  private volatile boolean f;

  private volatile a.c g;
  private EngineResource.ResourceListener e;

  a(boolean isActiveResourceRetentionAllowed) {
    // By default a single background-priority thread named glide-active-resources drains the
    // queue.
    this(
            isActiveResourceRetentionAllowed,
            Executors.newSingleThreadExecutor(new ThreadFactory() {
              @Override
              public Thread newThread(final Runnable r) {
                return new Thread(
                        new Runnable() {
                          @Override
                          public void run() {
                            android.os.Process.setThreadPriority(
                                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            r.run();
                          }
                        },
                        "glide-active-resources");
              }
            }));
  }

  a(boolean isActiveResourceRetentionAllowed, Executor cleanReferenceQueueExecutor) {
    this.a = isActiveResourceRetentionAllowed;
    this.b = cleanReferenceQueueExecutor;

    // The drain loop starts at construction and runs on the executor until f is set.
    cleanReferenceQueueExecutor.execute(
            new Runnable() {
              @Override
              public void run() {
                b();
              }
            });
  }

  /**
   * Set this before any cleared reference is processed, because c calls e without a null check.
   */
  void f(EngineResource.ResourceListener listener) {
    synchronized (listener) {
      synchronized (this) {
        e = listener;
      }
    }
  }

  synchronized void a(Key key, EngineResource<?> resource) {
    d_2 toPut =
            new d_2(
                    key, resource, d, a);

    d_2 removed = c.put(key, toPut);
    // The replaced reference is cleared so it is never queued and handled later.
    if (removed != null) {
      removed.a();
    }
  }

  synchronized void d(Key key) {
    d_2 removed = c.remove(key);
    if (removed != null) {
      removed.a();
    }
  }

  void b() {
    // Only f ends the loop. An interrupt sets the flag again and the loop keeps waiting.
    while (!f) {
      try {
        // Blocks until the collector enqueues a reference.
        d_2 ref = (d_2) d.remove();
        c(ref);

        a.c listener = g;
        if (listener != null) {
          listener.a();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * Removes the map entry under the lock. A kept resource is wrapped and passed to the listener
   * only when b is true, and this happens outside the lock.
   */
  void c(d_2 ref) {
    Resource<?> resource;
    synchronized (this) {
      c.remove(ref.a);

      resource = ref.c;
      if (!ref.b || resource == null) {
        return;
      }
    }

    EngineResource<?> newResource = new EngineResource<>(resource, true, false, ref.a, e);
    e.onResourceReleased(ref.a, newResource);
  }

  synchronized EngineResource<?> e(Key key) {
    d_2 activeRef = c.get(key);
    if (activeRef == null) {
      return null;
    }

    EngineResource<?> active = activeRef.get();
    // The referent can be collected before the queue delivers it. Cleaning up here removes the
    // entry, and the caller gets null.
    if (active == null) {
      c(activeRef);
    }
    return active;
  }

  interface c {
    void a();
  }

  /**
   * Weak reference that may also hold c strongly. c is kept only when retention is allowed and the
   * referent's isMemoryCacheable() is true, so it survives collection of the referent.
   */
  static final class d_2 extends WeakReference<EngineResource<?>> {
    final Key a;

    final boolean b;

    Resource<?> c;

    d_2(
            Key key,
            EngineResource<?> referent,
            ReferenceQueue<? super EngineResource<?>> queue,
            boolean isActiveResourceRetentionAllowed) {
      super(referent, queue);
      this.a = Preconditions.checkNotNull(key);
      this.c =
              referent.isMemoryCacheable() && isActiveResourceRetentionAllowed
                      ? Preconditions.checkNotNull(referent.getResource()) : null;
      b = referent.isMemoryCacheable();
    }

    /**
     * Dropping c and clearing the reference stops it from being queued.
     */
    void a() {
      c = null;
      clear();
    }
  }
}
