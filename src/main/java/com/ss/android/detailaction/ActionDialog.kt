/*
 * Shows a bottom-anchored dialog of action items grouped in rows. An outer vertical RecyclerView
 * has one row per inner list, and each row is a horizontal RecyclerView bound to a
 * DetailActionAdapter with the shared listener. onCreate inflates the layout, sizes the window in
 * initWindow and then wires views in initViews. setItems must come after onCreate, and items must
 * be set before the outer list lays out, since both are lateinit. show and dismiss slide the
 * layout along translationY over 250 ms, and subclasses can replace the layout, adapter,
 * decoration and row binding.
 */
package com.ss.android.detailaction

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.res.Resources
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bv.android.sdk.detailaction.R
import com.ss.android.framework.compat.DisplayUtils
import com.ss.android.uilib.decoration.DividerItemDecoration
import com.ss.android.uilib.dialog.SafeDialog
import com.ss.android.uilib.util.ViewUtils

open class ActionDialog(
        private val activity: Activity,
        private val fullWidth: Boolean,
        private val listener: ItemClickListener<in DetailActionItem, in ActionDialog>
) : SafeDialog(activity, R.style.full_screen_dialog) {

    /**
     * 要显示的所有菜单项。第一项为上排的，如果有第二项，则为下排的。
     */
    private lateinit var items: List<List<DetailActionItem>>

    private lateinit var cancelBtn: TextView

    /**
     * Set in initViews, so usable only after onCreate.
     */
    protected lateinit var dialogRecyclerView: RecyclerView

    private val defaultLayoutRes: Int = R.layout.abs_action_dialog

    /**
     * Null before onCreate; while it is null, show and dismiss skip the slide animation.
     */
    private var dialogLayout: View? = null

    private val resources: Resources = activity.resources

    /**
     * One ColumnViewHolder per inner list; getItemCount reads the lateinit items, so it throws if
     * setItems has not run.
     */
    private val columnAdapter: RecyclerView.Adapter<ColumnViewHolder> =
            object : RecyclerView.Adapter<ColumnViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColumnViewHolder {
                    return ColumnViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                    R.layout.abs_action_column,
                                    parent,
                                    false
                            )
                    )

                }

                override fun getItemCount() = items.size

                override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) {
                    bindColumn(holder.recyclerView, items[position])
                }

            }

    protected open fun getLayoutRes(): Int = defaultLayoutRes

    protected fun getDialogLayout() = dialogLayout

    open fun createAdapter(): RecyclerView.Adapter<ColumnViewHolder> {
        return columnAdapter
    }

    protected open fun createItemDecoration(): RecyclerView.ItemDecoration = DividerItemDecoration(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the root's layout_ attributes are ignored.
        dialogLayout = LayoutInflater.from(context).inflate(getLayoutRes(), null)
        setContentView(dialogLayout!!)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // initWindow must precede row binding: it sets screenWidth, which bindColumn uses in its
        // spacing math.
        initWindow()
        initViews()
        dialogLayout!!.requestFocus()
    }

    /**
     * measure(0, 0) passes unspecified specs. Shifting the layout down by its measured height
     * hides the sheet below the bottom edge until the show animation slides it back to 0.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        dialogLayout?.apply {
            measure(0, 0)
            translationY = measuredHeight.toFloat()
        }
    }

    private var screenWidth = 0

    protected open fun initWindow() {
        window!!.windowManager.defaultDisplay.let { d ->
            val point = Point()
            DisplayUtils.getSize(d, point)
            screenWidth = point.x
        }
        window!!.apply {
            setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }

    }

    protected open fun initViews() {

        // The layout must contain recyclerView and cancel_btn; if either is missing, this throws.
        dialogRecyclerView = dialogLayout!!.findViewById<RecyclerView>(R.id.recyclerView)!!
        dialogRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        dialogRecyclerView.setHasFixedSize(true)
        dialogRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        dialogRecyclerView.adapter = createAdapter()
        dialogRecyclerView.addItemDecoration(createItemDecoration())
        cancelBtn = dialogLayout!!.findViewById<TextView>(R.id.cancel_btn)!!
        cancelBtn.setOnClickListener { onCancelClick(it) }
    }

    protected open fun bindColumn(
            recyclerView: RecyclerView,
            list: List<DetailActionItem>
    ) {
        recyclerView.layoutManager = WrapHeightLinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false
        )
        recyclerView.setHasFixedSize(true)
        // An empty row is hidden instead of bound.
        if (list.isEmpty()) {
            ViewUtils.setVisibility(recyclerView, View.GONE)
        } else {
            recyclerView.adapter = DetailActionAdapter(context, listener, list, this)
            val leftOffset = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding)
            val colCount = 5
            // Spare width per column, in whole pixels: screen width minus the right offset, the
            // padding and five item widths, divided by 5. Example: 1080, 20, 40 and an item width
            // of 150 give (1080 - 20 - 40 - 750) / 5 = 54.
            val space = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_right_offset) - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) - resources.getDimensionPixelOffset(R.dimen.share_dialog_item_width) * colCount) / colCount
            var itemSpace = space
            if (fullWidth) {
                itemSpace = 0
            }

            // Spacing is added only when it is positive and the padding is not negative. A
            // full-width dialog, or a negative space on a narrow screen, adds no decoration.
            if (itemSpace > 0 && leftOffset >= 0) {
                recyclerView.addItemDecoration(SpacingDecoration(itemSpace, leftOffset))
            }
        }
    }

    private fun animateDialog(show: Boolean) {
        if (dialogLayout != null) {
            // Posted so the layout has a height. A height of 0 or less falls back to the screen
            // height, so the sheet still leaves the screen fully.
            dialogLayout?.post {
                val view = dialogLayout!!
                var dialogHeight = view.height.toFloat()
                if (dialogHeight <= 0) {
                    dialogHeight = ViewUtils.getScreenHeight(context).toFloat()
                }
                val animator = if (show) {
                    ObjectAnimator.ofPropertyValuesHolder(
                            view,
                            PropertyValuesHolder.ofFloat("translationY", dialogHeight, 0f)
                    )
                } else {
                    ObjectAnimator.ofPropertyValuesHolder(
                            view,
                            PropertyValuesHolder.ofFloat("translationY", 0f, dialogHeight)
                    ).apply {
                        // Hiding ends the dialog on both end and cancel, so an interrupted slide
                        // still closes it.
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) {
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                invokeSuperDismiss()
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                invokeSuperDismiss()
                            }

                            override fun onAnimationStart(animation: Animator) {
                            }

                        })
                    }
                }
                animator.duration = 250
                animator.start()
            }
        } else {
            if (show) {
                super.show()
            } else {
                super.dismiss()
            }
        }
    }

    /**
     * Gives the listener and posted lambdas a path to Dialog.dismiss that skips this class's
     * animated override.
     */
    private fun invokeSuperDismiss() {
        super.dismiss()
    }

    override fun show() {
        // Dialog.show runs onCreate on first use, so dialogLayout exists before the slide-in is
        // requested.
        super.show()
        animateDialog(true)
    }

    override fun dismiss() {
        if (dialogLayout != null) {
            animateDialog(false)
            // Fallback that closes the dialog 250 ms later if the animation callbacks have not.
            // The isShowing check keeps it from acting after an earlier dismissal.
            dialogLayout?.postDelayed(
                    {
                        if (isShowing) {
                            invokeSuperDismiss()
                        }
                    },
                    250
            )
        } else {
            super.dismiss()
        }
    }

    fun onCancelClick(v: View) {
        // Closes only while isHostAlive is true.
        if (isHostAlive) {
            dismiss()
        }
    }

    protected open fun setItems(data: List<List<DetailActionItem>>) {
        this.items = data
        // Rebinds every row of whatever adapter is attached, including one from an overriding
        // createAdapter.
        dialogRecyclerView.adapter?.notifyDataSetChanged()
    }

    fun getItems() = items

    fun getCancelButton() = cancelBtn

    fun getListener() = listener

    interface ItemClickListener<T : DetailActionItem, P : ActionDialog> {
        fun onItemClick(dialog: P, view: View, item: T)
    }

    companion object {
    }

    class ColumnViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each row layout must hold a RecyclerView with id recyclerView; otherwise the !! throws.
         */
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)!!
    }
}
