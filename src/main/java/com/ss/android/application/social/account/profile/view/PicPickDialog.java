/*
 * Presents a two-choice dialog, camera or gallery, built on the framework
 * android.app.DialogFragment rather than the androidx one. onCreate drops the title bar,
 * onCreateView inflates the layout and wires both buttons, and onResume sizes the window from two
 * dimension resources. Each button tells the optional PickListener which choice was made and then
 * dismisses the dialog.
 */
package com.ss.android.application.social.account.profile.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bv.android.sdk.social.account.R;

public class PicPickDialog extends DialogFragment {
    private View rootView;
    private TextView cameraButton;
    private TextView galleryButton;

    /**
     * This field is package-private and set through setListener. It may be null, in which case a
     * tap only closes the dialog.
     */
    PickListener listener;
    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    public static PicPickDialog newInstance() {
        return new PicPickDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.headpic_pick_dialog, container, false);
        cameraButton = rootView.findViewById(R.id.pick_pic_camera);
        galleryButton = rootView.findViewById(R.id.pick_pic_gallery);
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraSelected();
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                PicPickDialog.this.dismiss();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGallerySelected();
                }
                PicPickDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getTheme() keeps the current theme; only the style is switched to one without a title.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onResume() {
        super.onResume();

        int width = getResources().getDimensionPixelSize(R.dimen.account_modify_dialog_commen_width);
        int height = getResources().getDimensionPixelSize(R.dimen.account_modify_dialog_pick_commen_height);
        // Both the width and the height are forced from resources, so the content cannot grow the
        // window past the height resource.
        getDialog().getWindow().setLayout(width, height);
    }

    public interface PickListener {
        void onCameraSelected();
        void onGallerySelected();
    }
}
