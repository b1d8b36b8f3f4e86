package com.ixdemex.autotap.clicker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    private int shown;

    /** The process lifecycle as ProcessLifecycleOwner reports the app going to the background and back. */
    private void comeToForeground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsOnProcessStartShowsOnReturnButNotWhileSwitchedOff() {
        AppOpenManager manager = CustomAppUtils.getAppOpenManager();
        comeToForeground();
        assertTrue(manager.isAdAvailable());

        manager.setOnDismissCallback(() -> shown++);
        manager.setShowOnStart(false);
        comeToForeground();
        assertEquals(0, shown);

        manager.setShowOnStart(true);
        comeToForeground();
        assertEquals(1, shown);
    }
}
