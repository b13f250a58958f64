/*
 * Shows one BzImage full screen in a dialog by hosting a LargeImageFragment in its own child
 * container. setImage must be called before the fragment is created. Without an image, without a
 * usable URL or without an Activity context, the dialog dismisses itself. From onCreate to
 * onDestroy it listens on the default EventBus and dismisses on a LargeImageFragment.CloseEvent.
 * The back key goes first to the child fragment's close.
 */
package com.ss.android.application.article.largeimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvabex.buzzvideo.R;
import com.ss.android.buzz.BzImage;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.uilib.base.page.AbsDialogFragment;
import com.ss.android.utils.GsonHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LargeImageDialogFragment extends AbsDialogFragment {

    private BzImage image = null;
    private Rect sourceRect = null;

    /** The image to show; set before the dialog is shown. */
    public void setImage(BzImage image) {
        this.image = image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.image == null) {
            this.dismissAllowingStateLoss();
        } else {
            // Style 2 is DialogFragment.STYLE_NO_FRAME. Registration is guarded because
            // registering the same subscriber twice makes EventBus throw.
            this.setStyle(2, R.style.AppTheme_Dialog_CommentDetail_Fullscreen);
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.image == null) {
            return null;
        } else {
            View view = inflater.inflate(R.layout.fragment_container, container, false);
            return view;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!this.showLargeImage(view)) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. With no child image fragment the dialog is
        // dismissed and the key consumed. With one, close is called and false is returned, so the
        // key also goes on to the dialog's own handling.
        Dialog dialog = new Dialog(this.getContext(), this.getTheme());
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == 4 && !LargeImageDialogFragment.this.handleBackPressed()) {
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both -1 values are MATCH_PARENT, stretching the dialog window across the screen.
        this.getDialog().getWindow().setLayout(-1, -1);
    }

    private boolean handleBackPressed() {
        // Looks up the child in the child fragment manager under the same container id that
        // showLargeImage fills.
        LargeImageFragment largeImageFragment = (LargeImageFragment)this.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (largeImageFragment != null) {
            largeImageFragment.close();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the BzImage into an ImageInfo by serializing it with the shared Gson and parsing that
     * JSON. It is then shown as a one-item list at index 0, with its first URL as the active one.
     * Returns false, which makes onViewCreated dismiss, when the image is null, its first URL is
     * null or empty, or the context is not an Activity.
     */
    private boolean showLargeImage(View container) {
        if (this.image != null) {
            BzImage bzImage = this.image;
            if (this.image.getFirstUrl() != null && !this.image.getFirstUrl().isEmpty()) {
                String activeUrl = this.image.getFirstUrl();
                if (!(this.getContext() instanceof Activity)) {
                    return false;
                } else {
                    Activity activity = (Activity)this.getContext();
                    String bzImageString = GsonHolder.getGson().toJson(bzImage);
                    ImageInfo imageInfo = ImageInfo.fromJsonStr(bzImageString);
                    List<ImageInfo> imageInfoList = new ArrayList<>();
                    imageInfoList.add(imageInfo);
                    LargeImageFragment largeImageFragment = LargeImageFragment.newInstance(imageInfoList, null, 0);
                    largeImageFragment.showInContainer(activity, this.getChildFragmentManager(), R.id.fragment_container, activeUrl, this.sourceRect, false, false);
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Subscribe
    public void onLargeImageDialogDismissEvent(LargeImageFragment.CloseEvent closeEvent) {
        this.dismissAllowingStateLoss();
    }
}
