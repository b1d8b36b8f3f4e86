/*
 * Gives each child row of the script list three actions (run, delete and rename) and turns them
 * into ActionListener calls that carry the parent script's index and an action name: "load",
 * "delete" or "rename". bind wires the three buttons. Delete and rename open a dialog sized to 90%
 * of the visible window width, while run first checks that ServiceViewManager appears among the
 * running services. All three share one ready flag, so a tap on any of them blocks taps on every
 * one of them for 800 ms. The dialog, its buttons and the name input live in fields that are
 * replaced each time a dialog is built, so the close handlers act on the most recently built
 * dialog.
 */
package app.scripts.list;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.autotap.clicker.R;
import com.ixdemex.autotap.clicker.services.ServiceViewManager;

import app.scripts.action.ActionListener;
import app.scripts.model.SavedScript;

import java.util.List;

public class ChildViewHolder extends BaseChildViewHolder {


    private TextView runButton, deleteButton, renameButton;
    private EditText nameInput;
    /**
     * Set anew by each showDeleteDialog or showRenameDialog call. dismissDialog, cancelRename,
     * saveRename and the delete confirm handler close whatever dialog this points to at that
     * moment.
     */
    Dialog dialog;
    TextView confirmButton, cancelButton;
    // Debounce flag against repeated taps
    private boolean ready = true;

    /**
     * Only the three row buttons are looked up here. The dialog views are found later, each time a
     * dialog is built.
     */
    public ChildViewHolder(View itemView) {
        super(itemView);


        runButton = itemView.findViewById(R.id.tv_run_action);
        renameButton = itemView.findViewById(R.id.tv_rename);
        deleteButton = itemView.findViewById(R.id.tv_del);

    }

    /**
     * Returns at once while the shared ready flag is false. Otherwise it clears the flag for 800
     * ms and shows a confirm dialog. Only the confirm button sends "delete" with the given
     * position; cancel just closes the dialog.
     */
    private void showDeleteDialog(Context context, ActionListener actionListener, int position, View view) {

        if (ready) {
            ready = false;
            // A no-argument Handler uses the current thread's looper, which is the UI thread
            // inside click callbacks, so ready is reset on that thread after 800 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                }
            }, 800);
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_builder_delete_script);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.setBackgroundDrawable(null);
                // Fills displayRectangle with the visible frame of the dialog's decor view, which
                // is used below to size the dialog.
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                window.getAttributes().windowAnimations = R.style.DialogBuilderAnimation;
                // Width is 90% of that frame: a 1080 px wide frame gives (int) 972.0 = 972 px. The
                // height follows the content.
                layoutParams.width = (int) (displayRectangle.width() * 0.9f);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(layoutParams);
            }
            confirmButton = dialog.findViewById(R.id.tv_delete);
            cancelButton = dialog.findViewById(R.id.tv_cancel);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the index passed to bind, which the adapter derives as the
                    // parent script's index in items, not the flat row position.
                    actionListener.onAction(position, "delete", null);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 50);
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(v -> dismissDialog(v));
            dialog.show();
        }

    }

    /**
     * Uses the same debounce and sizing as the delete dialog. The input is filled with the current
     * name of items.get(position), so position must index items, and that element must be a
     * SavedScript or the cast throws.
     */
    private void showRenameDialog(Context context, List items, int position, ActionListener actionListener, View view) {
        if (ready) {
            ready = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ready = true;
                }
            }, 800);
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_builder_name_script);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.setBackgroundDrawable(null);
                window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
                window.getAttributes().windowAnimations = R.style.DialogBuilderAnimation;
                layoutParams.width = (int) (displayRectangle.width() * 0.9f);
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setAttributes(layoutParams);
            }
            TextView title = dialog.findViewById(R.id.tv_save_changes);
            title.setText("Rename Script");
            confirmButton = dialog.findViewById(R.id.tv_save);
            cancelButton = dialog.findViewById(R.id.tv_cancel);
            nameInput = dialog.findViewById(R.id.et_script_name);
            SavedScript script = (SavedScript) items.get(position);
            nameInput.setText(script.getName());
            // Any focus change, whether gained or lost, asks for the soft keyboard. The request is
            // queued with post, so it runs after the current UI-thread work.
            nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    nameInput.post(new Runnable() {
                        @Override
                        public void run() {

                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
            // Puts focus in the name field so typing starts there; a resulting focus change runs
            // the listener above.
            nameInput.requestFocus();

            // The row's view is passed so the empty-name toast can use its context.
            confirmButton.setOnClickListener(v -> saveRename(view, script, actionListener, position, v));
            cancelButton.setOnClickListener(v -> cancelRename(v));
            dialog.show();
        }
    }

    private void dismissDialog(View view) {
        dialog.dismiss();
    }

    private void saveRename(View view, SavedScript script, ActionListener actionListener, int position, View saveButton) {
        // Names are compared after trimming. Blank input only shows a toast and keeps the dialog
        // open; an unchanged name sends nothing. Otherwise the trimmed name goes to the listener
        // as "rename".
        if (nameInput.getText().toString().trim().equals("")) {
            Toast.makeText(view.getContext(), "Name can't be empty", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (nameInput.getText().toString().trim().equals(script.getName())) dialog.dismiss();
            else {
                // The listener receives the trimmed text: "  Farm  " is sent as "Farm". The dialog
                // is then closed below.
                actionListener.onAction(position, "rename", nameInput.getText().toString().trim());
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 50);
        dialog.dismiss();
    }

    private void cancelRename(View view) {
        dialog.dismiss();
    }


    /**
     * Reattaches all three click handlers on each bind, so a recycled holder acts on its newest
     * position and list. Here position is the parent script's index in items.
     */
    public void bind(Context context, int position, ActionListener actionListener, List<? extends ExpandableItem> items) {

        runButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (ready) {
                    ready = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ready = true;
                        }
                    }, 800);
                    // "load" is sent only when the service is found running; otherwise a toast is
                    // shown. The 800 ms lock applies in both cases.
                    boolean isServiceRunning = isServiceRunning(ServiceViewManager.class, context);
                    if (isServiceRunning) actionListener.onAction(position, "load", null);
                    else Toast.makeText(context, "Enable the service first", Toast.LENGTH_SHORT).show();

                }
            }

        });

        deleteButton.setOnClickListener(view -> {
            showDeleteDialog(context, actionListener, position, view);
        });

        renameButton.setOnClickListener(view -> {

            showRenameDialog(context, items, position, actionListener, view);

        });


    }

    /**
     * Scans the ActivityManager's running-service entries for one whose component class name
     * equals serviceClass's fully qualified name. The first match logs "Running" and returns true;
     * if none matches, it logs "Not running" and returns false. Integer.MAX_VALUE asks for as many
     * entries as the system will return.
     */
    public boolean isServiceRunning(Class<?> serviceClass, Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("Service status", "Running");
                return true;
            }
        }
        Log.i("Service status", "Not running");
        return false;
    }


}
