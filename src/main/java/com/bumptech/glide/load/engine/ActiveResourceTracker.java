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
final class ActiveResourceTracker {
  final Map<Key, ResourceWeakReference> activeEngineResources = new HashMap<>();
  private final ReferenceQueue<EngineResource<?>> resourceReferenceQueue = new ReferenceQueue<>();
  private final Executor monitorClearedResourcesExecutor;
  private final boolean isActiveResourceRetentionAllowed;
  private volatile boolean isShutdown;

  private volatile DequeuedResourceCallback dequeuedResourceCallback;
  private EngineResource.ResourceListener listener;

  ActiveResourceTracker(boolean isActiveResourceRetentionAllowed) {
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

  ActiveResourceTracker(boolean isActiveResourceRetentionAllowed, Executor cleanReferenceQueueExecutor) {
    this.isActiveResourceRetentionAllowed = isActiveResourceRetentionAllowed;
    this.monitorClearedResourcesExecutor = cleanReferenceQueueExecutor;

    // The drain loop starts at construction and runs on the executor until isShutdown is set.
    cleanReferenceQueueExecutor.execute(
            new Runnable() {
              @Override
              public void run() {
                cleanReferenceQueue();
              }
            });
  }

  /**
   * Set this before any cleared reference is processed, because cleanupActiveReference calls
   * listener without a null check.
   */
  void setListener(EngineResource.ResourceListener listener) {
    synchronized (listener) {
      synchronized (this) {
        this.listener = listener;
      }
    }
  }

  synchronized void activate(Key key, EngineResource<?> resource) {
    ResourceWeakReference toPut =
            new ResourceWeakReference(
                    key, resource, resourceReferenceQueue, isActiveResourceRetentionAllowed);

    ResourceWeakReference removed = activeEngineResources.put(key, toPut);
    // The replaced reference is cleared so it is never queued and handled later.
    if (removed != null) {
      removed.reset();
    }
  }

  synchronized void deactivate(Key key) {
    ResourceWeakReference removed = activeEngineResources.remove(key);
    if (removed != null) {
      removed.reset();
    }
  }

  void cleanReferenceQueue() {
    // Only isShutdown ends the loop. An interrupt sets the flag again and the loop keeps waiting.
    while (!isShutdown) {
      try {
        // Blocks until the collector enqueues a reference.
        ResourceWeakReference ref = (ResourceWeakReference) resourceReferenceQueue.remove();
        cleanupActiveReference(ref);

        DequeuedResourceCallback current = dequeuedResourceCallback;
        if (current != null) {
          current.onResourceDequeued();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * Removes the map entry under the lock. A kept resource is wrapped and passed to the listener
   * only when isCacheable is true, and this happens outside the lock.
   */
  void cleanupActiveReference(ResourceWeakReference ref) {
    Resource<?> resource;
    synchronized (this) {
      activeEngineResources.remove(ref.key);

      resource = ref.resource;
      if (!ref.isCacheable || resource == null) {
        return;
      }
    }

    EngineResource<?> newResource = new EngineResource<>(resource, true, false, ref.key, listener);
    listener.onResourceReleased(ref.key, newResource);
  }

  synchronized EngineResource<?> get(Key key) {
    ResourceWeakReference activeRef = activeEngineResources.get(key);
    if (activeRef == null) {
      return null;
    }

    EngineResource<?> active = activeRef.get();
    // The referent can be collected before the queue delivers it. Cleaning up here removes the
    // entry, and the caller gets null.
    if (active == null) {
      cleanupActiveReference(activeRef);
    }
    return active;
  }

  interface DequeuedResourceCallback {
    void onResourceDequeued();
  }

  /**
   * Weak reference that may also hold resource strongly. resource is kept only when retention is allowed and the
   * referent's isMemoryCacheable() is true, so it survives collection of the referent.
   */
  static final class ResourceWeakReference extends WeakReference<EngineResource<?>> {
    final Key key;

    final boolean isCacheable;

    Resource<?> resource;

    ResourceWeakReference(
            Key key,
            EngineResource<?> referent,
            ReferenceQueue<? super EngineResource<?>> queue,
            boolean isActiveResourceRetentionAllowed) {
      super(referent, queue);
      this.key = Preconditions.checkNotNull(key);
      this.resource =
              referent.isMemoryCacheable() && isActiveResourceRetentionAllowed
                      ? Preconditions.checkNotNull(referent.getResource()) : null;
      isCacheable = referent.isMemoryCacheable();
    }

    /**
     * Dropping resource and clearing the reference stops it from being queued.
     */
    void reset() {
      resource = null;
      clear();
    }
  }
}
