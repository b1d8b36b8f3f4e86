package com.ixdemex.autotap.clicker.services;

import android.accessibilityservice.GestureDescription;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.activities.DisplaySettingsActivity;
import com.ixdemex.autotap.clicker.activities.GestureActivity;
import com.ixdemex.autotap.clicker.activities.SaveScriptsActivity;

import app.clicker.scripts.core.model.ScriptItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Started service that shows the floating control bar and one overlay window per target, and
 * plays the actions through ServiceTouchManager. The actions outlive the service, so a restart
 * (as DisplaySettingsActivity does after a save) shows the same targets in the new style.
 */
public class ServiceViewManager extends Service {
    /**
     * The current actions in play order; each target's centre is the action's screen position.
     */
    public static List<ScriptItem> actions = new ArrayList<>();
    /**
     * The TARGET_COLOR names 0-5 in DisplaySettingsActivity's order; the target drawable is
     * ic_target{TARGET_STYLE}_{colour}.
     */
    static final String[] TARGET_COLOURS = {"black", "orange", "purple", "green", "blue", "red"};
    static final int OVERLAY_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    WindowManager windowManager;
    SharedPreferences preferences;
    View floatingMenu;
    TextView playButton;
    /**
     * The target windows of each action, parallel to actions: two for a swipe, one otherwise.
     */
    List<View[]> targetViews = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper());
    Runnable playNext = () -> playNextAction();
    boolean playing;
    int actionIndex, rounds, stopMode, roundLimit;
    long stopTime;

    /**
     * "loadScript" replaces the actions with the script in its SCRIPT extra. "main_communication"
     * comes from GestureActivity and adds its newest path.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("loadScript".equals(intent.getAction())) {
                loadActions(Arrays.asList(new Gson().fromJson(intent.getStringExtra("SCRIPT"), ScriptItem[].class)));
            } else {
                ScriptItem item = new ScriptItem();
                item.setPath(GestureActivity.gesturePaths.get(GestureActivity.gesturePaths.size() - 1));
                addAction(item);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The bar's height follows DisplaySettingsActivity's preview: view_type 0, 1 and 2 are the
     * Small, Medium and Large presets (display width minus 100 px, divided by 1.5, 1.2 or 1), and
     * 3 is the custom view_size. Its alpha is CONTROLLER_BAR_OPACITY / 10.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int screenWidth = getResources().getDisplayMetrics().widthPixels - 100;
        int viewType = preferences.getInt("view_type", 2);
        int menuSize = viewType == 0 ? (int) (screenWidth / 1.5) : viewType == 1 ? (int) (screenWidth / 1.2)
                : viewType == 2 ? screenWidth : preferences.getInt("view_size", (int) (screenWidth / 1.5));
        floatingMenu = LayoutInflater.from(this).inflate(R.layout.floating_menu, null);
        floatingMenu.setAlpha(preferences.getInt("CONTROLLER_BAR_OPACITY", 10) / 10F);
        playButton = floatingMenu.findViewById(R.id.btn_play);
        playButton.setOnClickListener(v -> onPlayClicked());
        floatingMenu.findViewById(R.id.btn_tap).setOnClickListener(v -> {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            addAction(new ScriptItem("tap", metrics.widthPixels / 2f, metrics.heightPixels / 2f, 0, 0));
        });
        floatingMenu.findViewById(R.id.btn_swipe).setOnClickListener(v -> {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            addAction(new ScriptItem("swipe", metrics.widthPixels / 3f, metrics.heightPixels / 2f, metrics.widthPixels * 2 / 3f, metrics.heightPixels / 2f));
        });
        floatingMenu.findViewById(R.id.btn_remove).setOnClickListener(v -> {
            if (!actions.isEmpty()) {
                removeLastAction();
            }
        });
        floatingMenu.findViewById(R.id.btn_record).setOnClickListener(v -> startActivity(new Intent(this, GestureActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        floatingMenu.findViewById(R.id.btn_scripts).setOnClickListener(v -> startActivity(new Intent(this, SaveScriptsActivity.class)
                .putExtra("ACTIVITY_STATUS", "SAVE_SCRIPTS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        floatingMenu.findViewById(R.id.btn_settings).setOnClickListener(v -> startActivity(new Intent(this, DisplaySettingsActivity.class)
                .putExtra("ACTIVITY_STATUS", "DISPLAY").putExtra("SERVICE_STATUS", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        floatingMenu.findViewById(R.id.btn_close).setOnClickListener(v -> {
            stopService(new Intent(this, ServiceTouchManager.class));
            stopService(new Intent(this, ServiceViewManager.class));
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, menuSize,
                OVERLAY_TYPE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatingMenu, params);
        IntentFilter filter = new IntentFilter();
        filter.addAction("loadScript");
        filter.addAction("main_communication");
        registerReceiver(receiver, filter);
        loadActions(new ArrayList<>(actions));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlaying();
        for (View[] targets : targetViews) {
            for (View target : targets) {
                windowManager.removeView(target);
            }
        }
        windowManager.removeView(floatingMenu);
        unregisterReceiver(receiver);
        sendBroadcast(new Intent("closed_view"));
    }

    /**
     * Replaces the actions and their targets with the given ones.
     */
    private void loadActions(List<ScriptItem> items) {
        while (!targetViews.isEmpty()) {
            removeLastAction();
        }
        actions.clear();
        for (ScriptItem item : items) {
            addAction(item);
        }
    }

    private void addAction(ScriptItem item) {
        actions.add(item);
        targetViews.add(item.type.equals("swipe")
                ? new View[]{addTarget(item, item.x, item.y, false), addTarget(item, item.endX, item.endY, true)}
                : new View[]{addTarget(item, item.x, item.y, false)});
    }

    private void removeLastAction() {
        actions.remove(actions.size() - 1);
        for (View target : targetViews.remove(targetViews.size() - 1)) {
            windowManager.removeView(target);
        }
    }

    /**
     * Shows one target_size px target centred on (x, y) in its own window, laid out in screen
     * coordinates. Dragging keeps the target's centre under the finger and writes it back into
     * the item: into (endX, endY) for a swipe's end, else into (x, y).
     */
    private View addTarget(ScriptItem item, float x, float y, boolean end) {
        int size = preferences.getInt("target_size", 80);
        ImageView target = new ImageView(this);
        target.setImageResource(getResources().getIdentifier("ic_target" + preferences.getInt("TARGET_STYLE", 1) + "_"
                + TARGET_COLOURS[preferences.getInt("TARGET_COLOR", 0)], "drawable", getPackageName()));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, OVERLAY_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = (int) x - size / 2;
        params.y = (int) y - size / 2;
        target.setOnTouchListener((view, event) -> {
            params.x = (int) event.getRawX() - size / 2;
            params.y = (int) event.getRawY() - size / 2;
            windowManager.updateViewLayout(view, params);
            if (end) {
                item.endX = params.x + size / 2;
                item.endY = params.y + size / 2;
            } else {
                item.x = params.x + size / 2;
                item.y = params.y + size / 2;
            }
            return true;
        });
        windowManager.addView(target, params);
        return target;
    }

    /**
     * Play reads the run mode once: STOP_MULTI_VALUE 1 plays until paused, 2 until
     * DURATION_MULTI_TIME ("HH:mm:ss") has passed, 3 for CYCLE_MULTI_NUMBER rounds.
     */
    private void onPlayClicked() {
        if (playing) {
            stopPlaying();
        } else if (actions.isEmpty()) {
            Toast.makeText(this, "Add a target first", Toast.LENGTH_SHORT).show();
        } else if (ServiceTouchManager.instance == null) {
            Toast.makeText(this, "Enable the accessibility service", Toast.LENGTH_SHORT).show();
        } else {
            String[] time = preferences.getString("DURATION_MULTI_TIME", "00:00:15").split(":");
            stopTime = SystemClock.uptimeMillis()
                    + (Integer.parseInt(time[0]) * 3600L + Integer.parseInt(time[1]) * 60L + Integer.parseInt(time[2])) * 1000L;
            stopMode = preferences.getInt("STOP_MULTI_VALUE", 1);
            roundLimit = preferences.getInt("CYCLE_MULTI_NUMBER", 10);
            actionIndex = 0;
            rounds = 0;
            playing = true;
            playButton.setText("Pause");
            setTargetsTouchable(false);
            handler.post(playNext);
        }
    }

    private void stopPlaying() {
        playing = false;
        handler.removeCallbacks(playNext);
        playButton.setText("Play");
        setTargetsTouchable(true);
    }

    /**
     * While playing, the targets let touches through, so the dispatched gestures reach the app
     * beneath them instead of the target windows.
     */
    private void setTargetsTouchable(boolean touchable) {
        for (View[] targets : targetViews) {
            for (View target : targets) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) target.getLayoutParams();
                params.flags = touchable ? params.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        : params.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                windowManager.updateViewLayout(target, params);
            }
        }
    }

    /**
     * Dispatches the next action and schedules the one after it once the gesture has run
     * (100 ms for a tap, swipe_duration ms for a swipe or path) plus Intervaltime_Multivalue ms.
     */
    private void playNextAction() {
        if (actionIndex >= actions.size()) {
            actionIndex = 0;
            rounds++;
        }
        if (actions.isEmpty() || (stopMode == 2 && SystemClock.uptimeMillis() >= stopTime) || (stopMode == 3 && rounds >= roundLimit)) {
            stopPlaying();
            return;
        }
        ScriptItem item = actions.get(actionIndex++);
        int duration = item.type.equals("tap") ? 100 : preferences.getInt("swipe_duration", 300);
        GestureDescription gesture;
        if (item.type.equals("swipe")) {
            gesture = ServiceTouchManager.createSwipeGesture(item.x, item.y, item.endX, item.endY, duration);
        } else if (item.type.equals("path")) {
            gesture = ServiceTouchManager.createPathGesture(item.x, item.y, duration, item.getPath());
        } else {
            gesture = ServiceTouchManager.createTapGesture(item.x, item.y, duration);
        }
        ServiceTouchManager.instance.dispatchGesture(gesture, ServiceTouchManager.instance.gestureCallback, null);
        handler.postDelayed(playNext, duration + preferences.getInt("Intervaltime_Multivalue", 100));
    }
}
