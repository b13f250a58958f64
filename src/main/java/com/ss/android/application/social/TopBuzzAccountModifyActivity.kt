/*
 * Screen for editing the signed-in user's name, description and avatar. Stored values come from
 * SocialAccountManager, and each edit is compared against them to tint the save button and to
 * decide whether leaving needs the discard dialog. Text watchers cap the name at 25 characters and
 * the description at a limit from DisplaySettings. The description fields are hidden when that
 * limit is not positive. Saving packs the fields into UserProfileInfo for the presenter built in
 * onCreate, which calls back showProgress, finishEditing or setLoading; setLoading(true) refreshes
 * the account, returns result 122 and closes.
 */
package com.ss.android.application.social

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.core.SocialAccountManager
import com.ss.android.application.app.display.DisplaySettings
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.application.social.account.delegate.sso.SsoUrlConfig
import com.ss.android.application.social.account.profile.model.UserProfileInfo
import com.ss.android.application.social.account.profile.presenter.AccountModifyContract
import com.ss.android.application.social.account.profile.presenter.AccountModifyPresenter
import com.ss.android.application.social.account.profile.view.AbsAccountModifyActivity
import com.ss.android.application.social.account.profile.view.DiscardConfirmDialog
import com.ss.android.application.social.account.profile.view.DiscardListener
import com.ss.android.application.social.account.profile.view.PicPickDialog
import com.ss.android.framework.app.AppContextHolder
import com.ss.android.framework.statistic.StatisticFlags
import com.ss.android.uilib.base.SSImageView
import com.ss.android.uilib.util.StatusBarUtils
import com.ss.android.uilib.util.ViewUtils

class TopBuzzAccountModifyActivity : AbsAccountModifyActivity(), AccountModifyContract.View2,
    DiscardListener {

    /**
     * Filled in bindUserInfo; zero or less means the description UI is hidden and saving sends the
     * stored description unchanged.
     */
    private var descLimit = 0

    private lateinit var headImage: SSImageView

    private var avatarPickerDialog: PicPickDialog? = null
    private lateinit var nameText: EditText
    private lateinit var descText: EditText
    private lateinit var descLetterLimitText: TextView
    private lateinit var saveButton: TextView
    private var discardDialog: DiscardConfirmDialog? = null
    private lateinit var cancelButton: SSImageView
    private lateinit var progressDialog: ProgressDialog

    private lateinit var presenter: AccountModifyContract.Presenter

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent on API 19 and above, so the root layout is padded
        // below by the status bar height to keep content from drawing under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        if (!StatisticFlags.isTracingEnabled()) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        } else {
            slideBackHelper?.setStatusBarColorRes(R.color.status_bar_color_s1)
        }

        var rootLayout = findViewById<ConstraintLayout>(R.id.account_change_root_layout)
        rootLayout!!.setPadding(0, StatusBarUtils.getStatusBarHeight(baseContext), 0, 0)

        // Created only here, so saveData in the save click depends on onCreate having run first.
        presenter = AccountModifyPresenter(this);
    }

    override fun initViews() {
        headImage = findViewById(R.id.account_head_image)!!
        nameText = findViewById(R.id.account_name_text)!!
        descText = findViewById(R.id.account_desc_text)!!
        descLetterLimitText = findViewById(R.id.account_desc_letter_limit)!!
        saveButton = findViewById(R.id.ss_change_account_save)!!
        cancelButton = findViewById(R.id.ss_change_account_cancel)!!

        progressDialog = ProgressDialog(getActivity())
        avatarPickerDialog = PicPickDialog.newInstance()
        // Sets a custom progress drawable on the dialog that stays on screen between showProgress
        // and finishEditing or setLoading(true).
        progressDialog.setProgressDrawable(resources.getDrawable(R.drawable.account_modify_prograss_bg))
        avatarPickerDialog?.setListener(object : PicPickDialog.PickListener {
            // request codes for the camera and gallery pickers
            override fun onCameraSelected() {
                retryPendingRequest(1008)
            }

            override fun onGallerySelected() {
                retryPendingRequest(1009)
            }
        })
        val placeholder =
            VectorDrawableCompat.create(resources, R.drawable.vector_pic_face, null)
        GlideImageLoader2.loadLocalAvatar(
            this,
            getAvatarUrl(),
            headImage,
            placeholder,
            false
        )

        bindUserInfo()

        // The dialog reports its choice to onOptionSelected through this activity as its
        // DiscardListener.
        discardDialog = DiscardConfirmDialog.Builder()
            .setTitle(resources.getString(R.string.account_modify_discard_dialog_title))
            .setContent(resources.getString(R.string.account_modify_discard_dialog_content))
            .setCancelText(resources.getString(R.string.account_modify_cancel))
            .setConfirmText(resources.getString(R.string.account_modify_discard))
            .build()
        discardDialog?.setListener(this)

        bindClickListeners()
    }

    private fun bindUserInfo() {
        // name
        nameText.setText(getName())
        // Places the cursor after the prefilled name.
        nameText.setSelection(getName().length)
        nameText.addTextChangedListener(object : TextWatcher {
            // Kept per watcher so repeated overflows reuse one Toast instead of building a new one
            // each time.
            private var toast: Toast? = null
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Typing a 27th character gives delete(25, 27), leaving 25 with the cursor at
                    // the end. The delete fires this watcher again, but at length 25 nothing is
                    // cut, so it stops.
                    if (it.length > 25) {
                        toast?.let {} ?: run {
                            toast = Toast.makeText(
                                AppContextHolder.getAppContext(),
                                R.string.account_length_name_input_too_more_tip, Toast.LENGTH_SHORT
                            )
                        }
                        toast?.show()
                        it.delete(25, it.length)
                        nameText.setSelection(25)
                    }

                    // Runs after any truncation so the button colour reflects the text that
                    // remains.
                    updateSaveButtonColor(it, descText.text)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        // description
        descLimit = DisplaySettings.getInstance().userDescriptionLetterLimit.value
        if (descLimit > 0) {
            // The text is set before the watcher is attached, so the remaining-count label is only
            // refreshed by later edits.
            descText.setText(getDescription())
            descText.addTextChangedListener(object : TextWatcher {
                private var toast: Toast? = null
                @SuppressLint("ShowToast")
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        // With a limit of 100, pasting up to 105 characters gives delete(100,
                        // 105), trimming back to the limit.
                        if (it.length > descLimit) {
                            toast?.let {} ?: run {
                                toast = Toast.makeText(
                                    AppContextHolder.getAppContext(),
                                    resources.getString(R.string.account_length_desc_input_too_more_tip, descLimit.toString()), Toast.LENGTH_SHORT
                                )
                            }
                            // Never null here, because the branch above creates it on first use.
                            toast!!.show()
                            it.delete(descLimit, it.length)
                            descText.setSelection(descLimit)
                        }
                        updateSaveButtonColor(nameText.text, it)
                        updateDescLetterCount(it)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        } else {
            // The prompt, counter, field and divider are all hidden together when no description
            // limit is configured.
            ViewUtils.setVisibilitySafely(findViewById(R.id.account_desc_prompt), View.GONE)
            ViewUtils.setVisibilitySafely(findViewById(R.id.account_desc_letter_limit), View.GONE)
            ViewUtils.setVisibilitySafely(descText, View.GONE)
            ViewUtils.setVisibilitySafely(findViewById(R.id.account_desc_divider), View.GONE)
        }
    }

    private fun bindClickListeners() {
        // One listener serves all three clickable views and picks the action by view id.
        val onClickListener = View.OnClickListener { view ->
            val build = view?.id
            when {
                build == R.id.account_head_layout -> avatarPickerDialog?.show(
                    fragmentManager,
                    "image"
                )
                build == R.id.ss_change_account_save -> {
                    // Save is ignored when nothing differs from the stored profile or the name
                    // field is empty.
                    if (!hasUnsavedChanges() || !isNameNonEmpty()) return@OnClickListener

                    val name = nameText.text.toString()
                    var avatar: String? = getAvatarUrl()
                    // After a crop, the cropped file path replaces the stored avatar URL. It is
                    // null if no crop file exists.
                    if (isEditMode()) {
                        avatar = cropImageFile?.absolutePath
                    }
                    // Uses the stored description when the field is hidden, so a hidden field
                    // never overwrites it.
                    val description = if (descLimit > 0) descText.text.toString() else getDescription()
                    val requestUrl = SsoUrlConfig.getInstance().updateUserInfoUrl
                    presenter.saveData(UserProfileInfo(name, avatar, description, requestUrl))
                }
                build == R.id.ss_change_account_cancel -> confirmExit()
            }
        }

        saveButton.setOnClickListener(onClickListener)
        cancelButton.setOnClickListener(onClickListener)
        findViewById<View>(R.id.account_head_layout)!!.setOnClickListener(onClickListener)

    }

    /**
     * Shows the freshly cropped image from disk and, once the crop flag is set, marks save as
     * active regardless of text changes.
     */
    override fun onCropResult() {
        GlideImageLoader2.loadImage(
            applicationContext,
            cropImageFile?.absolutePath,
            headImage,
            R.drawable.headportrait_loading,
            true
        )
        if (isEditMode()) {
            saveButton.setTextColor(resources.getColor(R.color.c7))
        }
    }

    private fun updateSaveButtonColor(name: CharSequence?, desc: CharSequence?) {
        // Active colour c7 needs a name that is not blank after trimming, plus a name or
        // description that differs from the stored one. For example, a stored name "Ann" kept as
        // is with an edited description gives c7, while a name of only spaces gives c3. The crop
        // flag is not consulted here.
        if (!TextUtils.isEmpty(name?.trim()) && (isNameChanged(name) || isDescChanged(desc))) {
            saveButton.setTextColor(resources.getColor(R.color.c7))
        } else {
            saveButton.setTextColor(resources.getColor(R.color.c3))
        }
    }

    private fun updateDescLetterCount(text: CharSequence?) {
        text?.let {
            // With a limit of 100 and 93 characters typed, 7 remain, which is 10 or fewer, so the
            // warning colour C8_test is used; 11 or more keeps C3_test.
            val remainCount = descLimit - it.length
            if (remainCount > 10) {
                descLetterLimitText.setTextColor(resources.getColor(R.color.C3_test))
            } else {
                descLetterLimitText.setTextColor(resources.getColor(R.color.C8_test))
            }
            descLetterLimitText.text = "$remainCount"
        }
    }

    /**
     * Only true has an effect: it closes the progress dialog, clears the crop flag, refreshes the
     * cached account, returns result 122 and closes the screen. False is ignored.
     */
    override fun setLoading(show: Boolean) {
        if (show) {
            progressDialog.dismiss()
            cropped = false
            SocialAccountManager.getInstance().refreshOnResume(this)
            setResult(122)
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.ss_account_change_ms

    /**
     * Back follows the same discard check as the cancel button instead of closing at once.
     */
    override fun onBackPressed() {
        confirmExit()
    }

    override fun getActivity(): Activity {
        return this
    }

    private fun confirmExit() {
        // Asks before closing only when there is something to lose; otherwise the screen closes
        // directly.
        if (hasUnsavedChanges()) {
            discardDialog?.show(supportFragmentManager, "discard")
        } else {
            finish()
        }
    }

    private fun hasUnsavedChanges(): Boolean {
        // A cropped avatar alone counts as a change, even when both text fields match the stored
        // values.
        return isEditMode() || isNameChanged(nameText.text.toString()) || isDescChanged(descText.text.toString())
    }

    private fun isNameNonEmpty(): Boolean {
        // Checks the untrimmed text, so a name made only of spaces passes.
        return !TextUtils.isEmpty(nameText.text.toString())
    }

    override fun getName(): String {
        return SocialAccountManager.getInstance().userName
    }

    override fun getAvatarUrl(): String {
        return SocialAccountManager.getInstance().avatarUrl
    }

    override fun getDescription(): String {
        return SocialAccountManager.getInstance().userDescription
    }

    private fun isNameChanged(name: CharSequence?): Boolean {
        // TextUtils.equals compares character content, so an Editable and a String with the same
        // characters count as unchanged.
        return !TextUtils.equals(name, getName())
    }

    override fun isEditMode(): Boolean {
        // The crop flag is inherited from the base activity; setLoading(true) clears it.
        return cropped
    }

    private fun isDescChanged(desc: CharSequence?): Boolean {
        return !TextUtils.equals(desc, getDescription())
    }

    /**
     * Whatever the option value is, the dialog is dismissed and the screen closes, discarding the
     * edits.
     */
    override fun onOptionSelected(option: String?) {
        discardDialog?.dismiss()
        finish()
    }

    override fun showProgress() {
        // Shown while the presenter saves; finishEditing or setLoading(true) dismisses it.
        progressDialog.show()
    }

    override fun finishEditing() {
        progressDialog.dismiss()
    }
}
