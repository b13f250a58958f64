package cn.bralaro.transfer;

import android.content.Context;
import android.content.res.Resources;

import com.alvabex.buzzvideo.R;

/**
 * The texts of the share screen and of its dialogs, read from the resources once per screen.
 */
public class DialogTexts {
    /**
     * Null until a BaseActivity is created; getInstance throws NullPointerException before that.
     */
    private static Context appContext;
    private static DialogTexts instance;

    private final Resources res;

    private DialogTexts(Resources res) {
        this.res = res;
    }

    static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The Resources are read once, at the first call after init or a release.
     */
    public static synchronized DialogTexts getInstance() {
        if (instance == null) {
            instance = new DialogTexts(appContext.getResources());
        }
        return instance;
    }

    /**
     * release and clearInstance do the same: the next getInstance reads the resources again, for
     * example after a language change.
     */
    public static synchronized void release() {
        instance = null;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public String getInviteText() {
        return res.getString(R.string.tc_invite_text);
    }

    public String getDoneText() {
        return res.getString(R.string.tc_done_text);
    }

    public String getTetherMessage() {
        return res.getString(R.string.tc_tether_message);
    }

    public String getTetherPositiveText() {
        return res.getString(R.string.tc_tether_positive);
    }

    public String getTetherNegativeText() {
        // All three negative buttons share tc_cancel.
        return res.getString(R.string.tc_cancel);
    }

    public String getPermissionMessage() {
        return res.getString(R.string.tc_permission_message);
    }

    public String getPermissionPositiveText() {
        return res.getString(R.string.tc_permission_positive);
    }

    public String getPermissionNegativeText() {
        return res.getString(R.string.tc_cancel);
    }

    public String getSettingsMessage() {
        return res.getString(R.string.tc_settings_message);
    }

    public String getSettingsPositiveText() {
        return res.getString(R.string.tc_settings_positive);
    }

    public String getSettingsNegativeText() {
        return res.getString(R.string.tc_cancel);
    }
}
