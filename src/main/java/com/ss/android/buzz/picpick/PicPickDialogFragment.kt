/*
 * Shows a dialog with camera, gallery and cancel buttons; each one dismisses the dialog, and the
 * first two then start the injected ImagePicker. Injection happens in onAttach, before the view is
 * built, so the picker is set by the time a button can be clicked. onResume sizes the window to
 * full width at the bottom of the screen.
 */
package com.ss.android.buzz.picpick

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.alvabex.buzzvideo.R
import com.ss.android.utils.picker.ImagePicker
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * @desc 选择图片弹窗
 */
class PicPickDialogFragment : DialogFragment() {
    @Inject
    lateinit var modifyHelper: ImagePicker

    override fun onAttach(context: Context?) {
        // Injected before super.onAttach, the order AndroidSupportInjection expects for support
        // fragments.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog.setCanceledOnTouchOutside(true)
        return inflater.inflate(R.layout.buzz_pic_pick_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the layout lacks this id; the dialog closes before the picker starts.
        view.findViewById<Button>(R.id.pick_from_camera)!!.setOnClickListener {
            dismissAllowingStateLoss()
            modifyHelper.takePhotoWithPermission()
        }
        view.findViewById<Button>(R.id.pick_from_gallery)!!.setOnClickListener {
            dismissAllowingStateLoss()
            modifyHelper.pickImageWithPermission()
        }
        view.findViewById<Button>(R.id.cancel)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onResume() {
        // Re-applied on every resume; the null-safe calls skip sizing when the dialog has no
        // window.
        val params: WindowManager.LayoutParams? = dialog.window?.attributes

        //设置宽度
        params?.width = WindowManager.LayoutParams.MATCH_PARENT

        //设置高度
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT

        //设置显示位置
        params?.gravity = Gravity.BOTTOM

        //设置对话框的大小
        dialog.window?.attributes = params
        super.onResume()
    }
}
