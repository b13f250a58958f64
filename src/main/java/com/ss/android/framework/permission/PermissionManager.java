/*
 * Central runtime-permission broker. It keeps each request's callback, asks the system only for
 * platform permissions that are still missing, and routes the outcome back to every registered
 * callback. requestPermissions registers the handler and either answers at once (before API 23, or
 * when nothing is missing) or stores the PermissionDialog and starts the system request. The
 * activity must forward the system result to onRequestPermissionsResult. handleResults then marks
 * denials, and either shows a go-to-settings dialog whose buttons call dispatchResults or calls it
 * directly. All state lives in one lazily built singleton, and most public methods synchronize on
 * it.
 */
package com.ss.android.framework.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.ss.android.foundation.framework.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionManager {
    private static final String TAG = "g";
    /**
     * When set, showRationaleDialog takes its AlertDialog.Builder from this factory instead of
     * building a plain one.
     */
    private static DialogBuilderFactory dialogBuilderFactory;
    private static PermissionManager instance;
    /**
     * Maps a permission to its description string resource. A permission with an entry here is
     * eligible for the settings dialog in handleResults.
     */
    private static Map<String, Integer> permissionDescriptions = new HashMap<>();
    /**
     * Names of the platform permission constants, read once by reflection. A name absent here is
     * never requested and counts as granted.
     */
    private final Set<String> manifestPermissions = new HashSet<>(1);
    /**
     * The PermissionDialog of the latest request that reached the system. The single slot is
     * shared by all requests, so a newer request replaces it. handleResults needs it non-null
     * before showing the settings dialog.
     */
    private PermissionDialog resultCallback;
    /**
     * Callbacks waiting for a result. dispatchResults notifies each one and removes it, except
     * those that take onPermissionsGranted.
     */
    private final List<PermissionCallback> requestHandlers = new ArrayList<>(1);
    /**
     * Registered alongside requestHandlers and emptied wholesale at the end of dispatchResults.
     */
    private final List<PermissionCallback> pendingHandlers = new ArrayList<>(1);

    public interface DialogBuilderFactory {
        AlertDialog.Builder createDialogBuilder(Context context);
    }

    /**
     * Texts and optional extra click listeners for the go-to-settings dialog. Both constructors
     * take the title and button labels from fixed resources, and only the message source differs.
     */
    public static class PermissionDialog {
        private final int cancelResId;
        private final String cancelText;
        private final int goToSettingsResId;
        private final String goToSettingsText;
        private DialogInterface.OnClickListener negativeListener;
        private final int messageResId;
        private final String message;
        private DialogInterface.OnClickListener positiveListener;
        private final int titleResId;
        private final String title;

        /**
         * The string is shown verbatim; messageResId stays 0 and is never consulted while the
         * string is non-null.
         */
        public PermissionDialog(String message) {
            this.titleResId = R.string.permission_request;
            this.goToSettingsResId = R.string.permission_go_to_settings;
            this.cancelResId = R.string.permission_cancel;
            this.messageResId = 0;
            this.message = message;
            this.title = null;
            this.goToSettingsText = null;
            this.cancelText = null;
        }

        /**
         * The resource is formatted with the app label as its argument, through resolveText.
         */
        public PermissionDialog(int messageResId) {
            this.titleResId = R.string.permission_request;
            this.goToSettingsResId = R.string.permission_go_to_settings;
            this.cancelResId = R.string.permission_cancel;
            this.messageResId = messageResId;
            this.message = null;
            this.title = null;
            this.goToSettingsText = null;
            this.cancelText = null;
        }

        String getMessage(Context context) {
            return resolveText(context, this.messageResId, this.message);
        }

        String getTitle(Context context) {
            return resolveText(context, this.titleResId, this.title);
        }

        String getGoToSettingsText(Context context) {
            return resolveText(context, this.goToSettingsResId, this.goToSettingsText);
        }

        String getCancelText(Context context) {
            return resolveText(context, this.cancelResId, this.cancelText);
        }

        /**
         * Runs before the manager opens the settings screen and dispatches results.
         */
        public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }

        public DialogInterface.OnClickListener getPositiveListener() {
            return this.positiveListener;
        }

        /**
         * Runs before the manager dispatches results and, if requested, finishes the activity.
         */
        public void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
        }

        public DialogInterface.OnClickListener getNegativeListener() {
            return this.negativeListener;
        }

        // An explicit text wins; otherwise the resource is formatted with the app label.
        private String resolveText(Context context, int resId, String text) {
            if (text != null) {
                return text;
            }
            if (resId > 0) {
                return context.getString(resId, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
            }
            return null;
        }
    }

    static {
        permissionDescriptions.put("android.permission.ACCESS_COARSE_LOCATION", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION));
        permissionDescriptions.put("android.permission.ACCESS_FINE_LOCATION", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_LOCATION));
        permissionDescriptions.put("android.permission.READ_SMS", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_SMS));
        permissionDescriptions.put("android.permission.READ_CONTACTS", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_CONTACT));
        permissionDescriptions.put("android.permission.CAMERA", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_CAMERA));
        permissionDescriptions.put("android.permission.RECORD_AUDIO", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_RECORD_AUDIO));
        permissionDescriptions.put("android.permission.READ_PHONE_STATE", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_READ_PHONE_STATE));
        permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE));
        // The READ_EXTERNAL_STORAGE constant exists only from API 16 on.
        if (Build.VERSION.SDK_INT >= 16) {
            permissionDescriptions.put("android.permission.READ_EXTERNAL_STORAGE", Integer.valueOf(R.string.REQUEST_PERMISSION_DESCRIPT_EXTERNAL_STORAGE));
        }
    }

    private PermissionManager() {
        loadManifestPermissions();
    }

    /**
     * Not synchronized; the first caller builds the instance and its manifest set.
     */
    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    private synchronized void loadManifestPermissions() {
        // getFields returns public fields only, so the permission name constants are read
        // directly.
        for (Field field : Manifest.permission.class.getFields()) {
            // only the static name constants: a host runtime may add instance fields of its own
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            String permission = null;
            try {
                // For a static field the receiver argument is ignored, so any object may be
                // passed.
                permission = (String) field.get("");
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Could not access field", e);
            }
            this.manifestPermissions.add(permission);
        }
    }

    /**
     * A null handler registers nothing, but requestPermissions still goes on to ask the system.
     */
    private synchronized void registerHandler(String[] permissions, PermissionCallback handler) {
        if (handler == null) {
            return;
        }
        handler.addPendingPermissions(permissions);
        this.pendingHandlers.add(handler);
        this.requestHandlers.add(handler);
    }

    /**
     * Removes every identity match from both lists, so a handler registered twice leaves no copy
     * behind.
     */
    private synchronized void removeHandler(PermissionCallback handler) {
        Iterator<PermissionCallback> requestHandlersIterator = this.requestHandlers.iterator();
        while (requestHandlersIterator.hasNext()) {
            if (requestHandlersIterator.next() == handler) {
                requestHandlersIterator.remove();
            }
        }
        Iterator<PermissionCallback> pendingHandlersIterator = this.pendingHandlers.iterator();
        while (pendingHandlersIterator.hasNext()) {
            if (pendingHandlersIterator.next() == handler) {
                pendingHandlersIterator.remove();
            }
        }
    }

    // Permissions unknown to the platform manifest count as granted.
    public synchronized boolean hasPermission(Context context, String permission) {
        // With a null context the permission is reported as missing.
        if (context == null) {
            return false;
        }
        // In this mode the ROM operation must also be allowed. For example, CAMERA with
        // checkPermission 0 but isOpAllowed false reports false.
        if (PermissionUtils.isRomPermissionCheckNeeded()) {
            return RomPermissionHelper.isOpAllowed(context, permission)
                    && (PermissionUtils.checkPermission(context, permission) == 0 || !this.manifestPermissions.contains(permission));
        }
        return PermissionUtils.checkPermission(context, permission) == 0 || !this.manifestPermissions.contains(permission);
    }

    /**
     * Every entry is checked, because &= does not short-circuit. An empty array yields true, and a
     * single false entry makes the result false.
     */
    public synchronized boolean hasPermissions(Context context, String[] permissions) {
        if (context == null) {
            return false;
        }
        boolean granted = true;
        for (String check : permissions) {
            granted &= hasPermission(context, check);
        }
        return granted;
    }

    /**
     * Returns before registering when the activity is null. Any exception is printed and
     * swallowed, so the caller receives no error.
     */
    public synchronized void requestPermissions(final Activity activity, String[] permissions, PermissionCallback handler, PermissionDialog dialog) {
        if (activity == null) {
            return;
        }
        try {
            registerHandler(permissions, handler);
            // Before API 23 permissions are granted at install time, so they are checked directly
            // without asking the user.
            if (Build.VERSION.SDK_INT < 23) {
                requestPermissionsBeforeM(activity, permissions, handler);
            } else {
                List<String> missingPermissions = getDeniedPermissions(activity, permissions, handler);
                if (missingPermissions.isEmpty()) {
                    if (handler != null) {
                        // Reports granted with the full original list, including names that were
                        // never checked.
                        handler.notifyResult(Arrays.asList(permissions), 0);
                    }
                    removeHandler(handler);
                } else {
                    String[] missing = missingPermissions.toArray(new String[missingPermissions.size()]);
                    this.resultCallback = dialog;
                    // The outcome arrives asynchronously, through the activity forwarding its
                    // result to onRequestPermissionsResult.
                    PermissionUtils.requestPermissions(activity, missing, 1);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Never finishes the activity after the settings dialog.
     */
    public synchronized void onRequestPermissionsResult(Activity activity, String[] permissions, int[] indicators) {
        handleResults(activity, permissions, indicators, false);
    }

    /**
     * The indicators array is changed in place. When finish is true, the activity is finished once
     * either button of the settings dialog is pressed.
     */
    public synchronized void handleResults(Activity activity, String[] permissions, int[] indicators, boolean finish) {
        try {
            // denied permissions that can only be enabled from the system settings
            List<String> settingsPermissions = new ArrayList<>(3);
            int size = permissions.length;
            for (int i = 0; i < size; i++) {
                String permission = permissions[i];
                // -1 is PackageManager.PERMISSION_DENIED. A granted entry is forced to -1 when the
                // ROM operation is not allowed, so dispatchResults treats it as denied.
                if (indicators[i] == -1 || (PermissionUtils.isRomPermissionCheckNeeded() && !RomPermissionHelper.isOpAllowed(activity, permission))) {
                    if (indicators[i] != -1) {
                        indicators[i] = -1;
                    }
                    // Example: permissions [CAMERA, READ_SMS] with indicators [-1, 0], and no
                    // rationale for CAMERA. That gives [CAMERA] here, and with a stored dialog the
                    // settings dialog appears. Without a stored dialog, handlers get
                    // onDenied([CAMERA]).
                    if (!PermissionUtils.shouldShowRationale(activity, permission) && permissionDescriptions.containsKey(permission)) {
                        settingsPermissions.add(permission);
                    }
                }
            }
            if (settingsPermissions.isEmpty() || this.resultCallback == null) {
                dispatchResults(permissions, indicators, null);
            } else {
                showSettingsDialog(activity, permissions, settingsPermissions.toArray(new String[settingsPermissions.size()]), indicators, this.resultCallback, finish);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The loop length is the shorter of the two arrays. A PermissionGrantCallback given a
     * non-empty settings list gets onPermissionsGranted and stays registered. Every other handler
     * gets either granted with the full list or denied with the missing list, and is then removed.
     */
    private void dispatchResults(String[] permissions, int[] indicators, String[] settingsPermissions) {
        try {
            int size = permissions.length;
            if (indicators.length < size) {
                size = indicators.length;
            }
            List<String> missingPermissions = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String permission = permissions[i];
                if (indicators[i] == -1) {
                    missingPermissions.add(permission);
                }
            }
            // iterate a copy, removeHandler modifies requestHandlers
            for (PermissionCallback handler : new ArrayList<>(this.requestHandlers)) {
                if (settingsPermissions != null && settingsPermissions.length > 0 && (handler instanceof PermissionGrantCallback)) {
                    ((PermissionGrantCallback) handler).onPermissionsGranted(settingsPermissions);
                } else if (missingPermissions.isEmpty()) {
                    handler.notifyResult(Arrays.asList(permissions), 0);
                    removeHandler(handler);
                } else {
                    handler.notifyResult(missingPermissions, -1);
                    removeHandler(handler);
                }
            }
            // The update clause removes each element after next(), so the list ends up empty.
            for (Iterator<PermissionCallback> iterator = this.pendingHandlers.iterator(); iterator.hasNext(); iterator.remove()) {
                iterator.next();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing for a null activity or an empty permission list. On the positive button the
     * activity is finished before dispatch; on the negative button dispatch runs first.
     */
    private void showSettingsDialog(final Activity activity, final String[] permissions, final String[] settingsPermissions, final int[] indicators, final PermissionDialog dialog, final boolean finish) {
        if (activity != null && permissions != null && permissions.length > 0) {
            try {
                showRationaleDialog(activity, dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dialog != null && dialog.getPositiveListener() != null) {
                            dialog.getPositiveListener().onClick(dialogInterface, which);
                        }
                        if (PermissionUtils.isRomPermissionCheckNeeded()) {
                            RomPermissionHelper.openPermissionSettings(activity);
                        } else {
                            try {
                                // APPLICATION_DETAILS_SETTINGS expects a package: URI naming the
                                // app whose details page opens.
                                Uri uri = Uri.parse("package:" + activity.getPackageName());
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                                activity.startActivity(intent);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                        if (activity != null && finish) {
                            activity.finish();
                        }
                        // Passing the settings list sends PermissionGrantCallback handlers to
                        // onPermissionsGranted instead of onDenied.
                        PermissionManager.this.dispatchResults(permissions, indicators, settingsPermissions);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dialog != null && dialog.getNegativeListener() != null) {
                            dialog.getNegativeListener().onClick(dialogInterface, which);
                        }
                        PermissionManager.this.dispatchResults(permissions, indicators, null);
                        if (activity != null && finish) {
                            activity.finish();
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * With no handler there is nobody to report to, so no check runs.
     */
    private void requestPermissionsBeforeM(Activity activity, String[] permissions, PermissionCallback handler) {
        if (handler == null) {
            return;
        }
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Only platform-known names that fail the check count as missing. The result is posted
            // at once and the handler removed.
            if (this.manifestPermissions.contains(permission) && PermissionUtils.checkPermission(activity, permission) != 0) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.isEmpty()) {
            handler.notifyResult(Arrays.asList(permissions), 0);
        } else {
            handler.notifyResult(missingPermissions, -1);
        }
        removeHandler(handler);
    }

    /**
     * Example: [CAMERA, a custom name] with CAMERA not granted gives [CAMERA], because the custom
     * name is not in manifestPermissions.
     */
    private List<String> getDeniedPermissions(Activity activity, String[] permissions, PermissionCallback handler) {
        List<String> missingPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (this.manifestPermissions.contains(permission) && !hasPermission(activity, permission)) {
                missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    /**
     * Nothing is shown for a null dialog, or when the title, message and both button texts are all
     * empty.
     */
    private void showRationaleDialog(Context context, PermissionDialog dialog, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (dialog == null) {
            return;
        }
        boolean shouldShow = false;
        AlertDialog.Builder builder = dialogBuilderFactory != null ? dialogBuilderFactory.createDialogBuilder(context) : new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(dialog.getTitle(context))) {
            builder.setTitle(dialog.getTitle(context));
            shouldShow = true;
        }
        if (!TextUtils.isEmpty(dialog.getMessage(context))) {
            builder.setMessage(dialog.getMessage(context));
            shouldShow = true;
        }
        // Button setup runs when either text is non-empty. The dialog then cannot be cancelled, so
        // closing it always goes through a button.
        if (!(TextUtils.isEmpty(dialog.getCancelText(context)) && TextUtils.isEmpty(dialog.getGoToSettingsText(context)))) {
            if (!TextUtils.isEmpty(dialog.getCancelText(context))) {
                builder.setNegativeButton(dialog.getCancelText(context), negativeListener);
            }
            if (!TextUtils.isEmpty(dialog.getGoToSettingsText(context))) {
                builder.setPositiveButton(dialog.getGoToSettingsText(context), positiveListener);
            }
            builder.setCancelable(false);
            shouldShow = true;
        }
        if (shouldShow) {
            builder.show();
        }
    }
}
