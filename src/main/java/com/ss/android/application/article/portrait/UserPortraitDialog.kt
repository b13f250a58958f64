/*
 * Runs a two-page onboarding dialog built from one PortraitData. The first page collects a gender
 * and an age choice. The second page slides in a list of recommended sources to follow. Gender and
 * age choices are held in two shared payload objects that every item of their group points to. The
 * fields step, lastAction and baseSelectionAction record how far the user got and which button
 * they pressed. The call order is onCreate, then setupBaseSelection, then a base button click that
 * calls showRecommendPage, then dismiss, where submitInfo reports the result and posts it from a
 * background coroutine.
 */
package com.ss.android.application.article.portrait

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.alvabex.buzzvideo.R
import com.ss.android.application.article.category.CategoryManager
import com.ss.android.application.article.portrait.adapter.AgeBinder
import com.ss.android.application.article.portrait.adapter.MaleGenderBinder
import com.ss.android.application.article.portrait.adapter.OtherGenderBinder
import com.ss.android.application.article.portrait.adapter.RecommendHeaderBinder
import com.ss.android.application.article.portrait.adapter.RecommendUserBinder
import com.ss.android.application.article.portrait.adapter.RecommendUserViewBinder
import com.ss.android.application.article.portrait.adapter.SelectionTitleViewBinder
import com.ss.android.application.article.portrait.helper.UserPortraitEventSender
import com.ss.android.application.article.portrait.helper.UserPortraitPresenter
import com.ss.android.application.article.portrait.model.PortraitChannel
import com.ss.android.application.article.portrait.model.PortraitConfig
import com.ss.android.application.article.portrait.model.PortraitSource
import com.ss.android.application.article.portrait.model.PortraitTab
import com.ss.android.application.article.portrait.model2.PortraitData
import com.ss.android.framework.threadpool.ExecutorDispatchers
import com.ss.android.uilib.base.SSTextView
import com.ss.android.uilib.dialog.SafeDialog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus

class UserPortraitDialog(
    context: Context,
    private val userData: PortraitData,
    val presenter: UserPortraitPresenter
) : SafeDialog(context, R.style.UserPortraitDialog), View.OnClickListener {

    // base selection page
    private var contentLayout: FrameLayout? = null
    private var baseSelectionView: View? = null
    /**
     * 1 while the base page is shown and 2 once showRecommendPage runs; submitInfo only collects
     * sources when it is above 1.
     */
    private var step = 1
    /**
     * Action reported on dismiss; it stays "dismiss" unless a button sets it, and only "next"
     * allows the source subscription.
     */
    private var lastAction = "dismiss"
    private var baseSelectionNextButton: SSTextView? = null
    /**
     * Set only by the base page buttons; base info is posted only when it is "next", so closing on
     * the first page keeps "dismiss" and posts nothing.
     */
    private var baseSelectionAction = "dismiss"
    private val baseTitle: String?
        get() = userData.base?.title
    private val baseSelectionSkip: String?
        get() = userData.base?.skipBtn
    private val baseSelectionNext: String?
        get() = userData.base?.nextBtn
    private val recommendTitle: String?
        get() = userData.base?.age?.title
    private val recommendList: List<PortraitTab>?
        get() = userData.base?.age?.content
    private val genderTitle: String?
        get() = userData.base?.gender?.title
    private val genderList: List<PortraitChannel>?
        get() = userData.base?.gender?.content
    /**
     * One payload object is assigned to every gender item, so a value written through any item's
     * payload lands here; 0 counts as no gender chosen in hasSelection.
     */
    private var genderSelection =
        PortraitChannel.PortraitChannelPayload(0)
    /**
     * Shared by every age item like genderSelection; "unknown" counts as no age chosen.
     */
    private var ageSelection = PortraitTab.PortraitTabPayload("unknown")
    /**
     * Built once at construction: optional gender title, gender channels, optional age title, age
     * tabs. Items with selected > 0 preset the shared value, and the last such item wins; for
     * example, channels with ids 1 and 2 where only id 2 has selected=1 give genderSelection.value
     * = 2.
     */
    private val baseSelectionItems: List<Any> = ArrayList<Any>().apply {
        genderTitle?.let {
            add(PortraitConfig(it))
        }
        genderList?.let {
            for (data in it) {
                if (data.selected > 0) {
                    genderSelection.value = data.id
                }
                data.payload = genderSelection
            }
            addAll(it)
        }
        recommendTitle?.let {
            add(PortraitConfig(it))
        }
        recommendList?.let {
            for (data in it) {
                if (data.selected > 0) {
                    ageSelection.value = data.type
                }
                data.payload = ageSelection
            }
            addAll(it)
        }
    }

    // recommend user page
    private val recommendSkipText: String?
        get() = userData.recommend?.skipBtn
    private val recommendNextText: String?
        get() = userData.recommend?.nextBtn
    /**
     * Only the first tab gets a full-width header built with count = its source size, and its
     * sources are shown at level 1. Later tabs get a plain title and start hidden. Each source
     * starts checked if it is auto-subscribed or already followed.
     */
    private val recommendUserItems = ArrayList<Any>().apply {
        val recommendData = userData.recommend
        recommendData?.title?.let {
            add(PortraitConfig(it, 1))
        }
        recommendData?.content?.let {
            for (i in 0 until it.size) {
                val tab = it[i]
                if (i == 0) {
                    tab.name?.let { name ->
                        add(PortraitConfig(name, 2, tab.source?.size ?: 0))
                    }
                    tab.source?.let { list ->
                        for (source in list) {
                            source.checked =
                                (source.autoSubscribe > 0 || source.hasSubscribed > 0)
                            source.visible = true
                            source.level = 1
                        }
                        addAll(list)
                    }
                } else {
                    tab.name?.let { tabTitle ->
                        add(PortraitConfig(tabTitle))
                    }
                    tab.source?.let { list ->
                        for (source in list) {
                            source.checked =
                                (source.autoSubscribe > 0 || source.hasSubscribed > 0)
                            source.visible = false
                        }
                        addAll(list)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view must be set before configureWindow and bindViews, because findViewById
        // needs the inflated layout.
        setContentView(R.layout.user_protrait_dialog)
        configureWindow()
        bindViews()
        setCanceledOnTouchOutside(true)
    }

    private fun bindViews() {
        contentLayout = findViewById(R.id.user_portrait_dialog_content)
        setupBaseSelection()
    }

    private fun setupBaseSelection() {
        UserPortraitEventSender.instance.reportStage(step)
        // Inflated without attaching so it can be added here and later removed by onClick when
        // moving to the recommend page.
        baseSelectionView = LayoutInflater.from(context).inflate(R.layout.user_portrait_base_selection, contentLayout, false)
        contentLayout?.addView(baseSelectionView)

        findViewById<SSTextView>(R.id.base_selection_title)!!.run {
            text = baseTitle
        }

        findViewById<RecyclerView>(R.id.base_selection_rv)!!.run {
            val adapter = MultiTypeAdapter()
            // Each channel gets one of two binders, chosen per item by BaseSelectionTypePicker.
            adapter.register(PortraitChannel::class.java)
                .to(MaleGenderBinder(), OtherGenderBinder())
                .withClassLinker(BaseSelectionTypePicker)

            adapter.register(PortraitConfig::class.java, SelectionTitleViewBinder())
            adapter.register(PortraitTab::class.java, AgeBinder())
            this.adapter = adapter
            adapter.items = baseSelectionItems
            adapter.notifyDataSetChanged()
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    setNextEnabled(hasSelection())
                }
            })
            // Three columns: titles span all 3, so each heading takes a full row and the choices
            // fill three per row.
            val layoutManager = GridLayoutManager(this@UserPortraitDialog.context, 3)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(i: Int): Int {
                    // The bounds check returns 1 for any position outside the list instead of
                    // indexing past it.
                    return if (i < baseSelectionItems.size && baseSelectionItems[i] is PortraitConfig) 3 else 1
                }
            }
            this.layoutManager = layoutManager
        }
        findViewById<SSTextView>(R.id.base_selection_skip)!!.apply {
            text = baseSelectionSkip
        }.setOnClickListener(this)
        baseSelectionNextButton = findViewById(R.id.base_selection_next)
        baseSelectionNextButton?.text = baseSelectionNext
        setNextEnabled(hasSelection())
        baseSelectionNextButton?.setOnClickListener(this)
    }

    private fun showRecommendPage() {
        // lastAction is reset so that closing this page without a button reports "dismiss" and
        // blocks the subscription, even if Next was pressed on the first page.
        this.step = 2
        this.lastAction = "dismiss"
        UserPortraitEventSender.instance.reportStage(step)
        val recommendPageView = LayoutInflater.from(context).inflate(R.layout.user_portrait_recommend_user, contentLayout, false)
        // The transition must begin before addView so the new page's addition is animated. API 21
        // uses Gravity.RIGHT, later versions use Gravity.END, and below 21 there is no animation.
        // Any exception is logged and the page is still added.
        try {
            if (Build.VERSION.SDK_INT == 21) {
                TransitionManager.beginDelayedTransition(contentLayout, Slide(Gravity.RIGHT))
            } else if (Build.VERSION.SDK_INT > 21) {
                TransitionManager.beginDelayedTransition(contentLayout, Slide(Gravity.END))
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
        contentLayout?.addView(recommendPageView)

        // Looked up inside the new page view, since the base page's views were removed.
        recommendPageView.findViewById<RecyclerView>(R.id.recommend_user_rv)!!.run {
            val adapter = MultiTypeAdapter()
            adapter.register(PortraitConfig::class.java)
                .to(RecommendHeaderBinder(), RecommendUserBinder())
                .withClassLinker(RecommendTypePicker)
            adapter.register(PortraitSource::class.java, RecommendUserViewBinder())
            this.adapter = adapter
            adapter.items = recommendUserItems
            adapter.notifyDataSetChanged()
            val layoutManager = GridLayoutManager(this@UserPortraitDialog.context, 3)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(i: Int): Int {
                    return if (i < recommendUserItems.size && recommendUserItems[i] is PortraitConfig) 3 else 1
                }
            }
            this.layoutManager = layoutManager
        }
        recommendPageView.findViewById<SSTextView>(R.id.recommend_user_skip)!!.apply {
            text = recommendSkipText
        }.setOnClickListener(this)
        recommendPageView.findViewById<SSTextView>(R.id.recommend_user_next)!!.apply {
            text = recommendNextText
        }.setOnClickListener(this)
    }

    private fun configureWindow() {
        window?.run {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

    /**
     * Every way of closing goes through here, including the recommend buttons, back and touch
     * outside; it reports first, then submits.
     */
    override fun dismiss() {
        UserPortraitEventSender.instance.reportChoose(lastAction, step)
        submitInfo()
        super.dismiss()
    }

    /**
     * A base button records its action, reports it at step 1, swaps the base page for the
     * recommend page and keeps the dialog open. A recommend button only sets lastAction before
     * dismissing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.base_selection_skip, R.id.base_selection_next -> {
                baseSelectionAction = if (v.id == R.id.base_selection_skip) "skip" else "next"
                lastAction = baseSelectionAction
                UserPortraitEventSender.instance.reportChoose(baseSelectionAction, step)
                contentLayout?.removeView(baseSelectionView)
                showRecommendPage()
            }
            R.id.recommend_user_skip -> {
                lastAction = "skip"
                dismiss()
            }
            R.id.recommend_user_next -> {
                lastAction = "next"
                dismiss()
            }
            else -> {
                Crashlytics.logException(Exception("UserPortraitDialog onClick cannot match any case."))
            }
        }
    }

    private fun setNextEnabled(enable: Boolean) {
        baseSelectionNextButton?.isEnabled = enable
    }

    /**
     * True when either a gender id other than 0 or an age other than "unknown" is held.
     */
    private fun hasSelection() =
        genderSelection.value != 0 || ageSelection.value != "unknown"

    private fun submitInfo() {
        // Selections are copied into locals on the calling thread before the coroutine starts.
        val gender = genderSelection.value
        val age = ageSelection.value
        var sourceIds: String? = null
        var genderString = "unknown"
        // Maps the chosen gender id to its type string; with no match or a null type, "unknown" is
        // reported.
        for (item in baseSelectionItems) {
            if (item is PortraitChannel) {
                if (item.id == gender) {
                    genderString = item.type ?: genderString
                }
            }
        }
        val sourceList = ArrayList<Long>()
        var followedSourceCount = 0
        var bufferSourceCount = 0
        // Counts apply only once the recommend page was reached. For example, 3 checked sources of
        // which 1 is auto-subscribed give followedSourceCount 3 and a reported difference of 2.
        if (step > 1) {
            for (item in recommendUserItems) {
                if (item is PortraitSource) {
                    if (item.checked) {
                        if (item.autoSubscribe > 0) {
                            bufferSourceCount++
                        }
                        followedSourceCount++
                        sourceList.add(item.sourceId)
                    }
                }
            }
            // Comma-joined ids such as "11,42"; an empty string if none are checked, and still
            // null if the dialog closed at step 1.
            sourceIds = sourceList.joinToString(",")
        }

        // Runs on the API dispatcher in GlobalScope, so the requests are not tied to the dialog's
        // lifetime.
        GlobalScope.launch(ExecutorDispatchers.apiDispatcher) {
            try {
                // a failed request must not cancel the other one
                supervisorScope {
                    var baseJob: Deferred<Boolean>? = null
                    var sourceJob: Deferred<Boolean>? = null
                    // Base info is posted only after Next on the first page with a choice made.
                    // Sources are subscribed only after Next on the recommend page with at least
                    // one checked.
                    if (hasSelection() && baseSelectionAction == "next") {
                        baseJob = async {
                            presenter.postWithRetry(context,
                                presenter.buildBaseInfo(gender, age))
                        }
                    }
                    if (sourceList.isNotEmpty() && lastAction == "next") {
                        sourceJob = async { presenter.subscribeWithRetry(context, sourceList) }
                    }
                    // Awaiting rethrows a child's failure; the catch below swallows it so the
                    // refresh check still runs.
                    baseJob?.await()
                    sourceJob?.await()
                }
            } catch (e: Exception) {
                // ignore
            }
            // The category refresh depends only on what was chosen, not on whether the requests
            // ran or succeeded.
            if (hasSelection() || sourceList.isNotEmpty()) {
                CategoryManager.getInstance().refresh()
            }
        }

        // Reported immediately, without waiting for the coroutine; the seventh argument counts the
        // followed sources that were not auto-subscribed.
        UserPortraitEventSender.instance.reportUserInfo(
            lastAction,
            baseSelectionAction,
            step,
            age,
            genderString,
            followedSourceCount,
            followedSourceCount - bufferSourceCount,
            sourceIds
        )
    }

    /**
     * Items with an empty iconDefault use OtherGenderBinder; all others use MaleGenderBinder.
     */
    private object BaseSelectionTypePicker : ClassLinker<PortraitChannel> {
        override fun index(position: Int, t: PortraitChannel): Class<out ItemViewBinder<PortraitChannel, *>> {
            return if (TextUtils.isEmpty(t.iconDefault)) OtherGenderBinder::class.java else MaleGenderBinder::class.java
        }
    }

    /**
     * A minCount of 1 selects RecommendHeaderBinder; any other value, including the 2 passed for
     * the first tab's title, selects RecommendUserBinder.
     */
    private object RecommendTypePicker : ClassLinker<PortraitConfig> {
        override fun index(
            position: Int,
            t: PortraitConfig
        ): Class<out ItemViewBinder<PortraitConfig, *>> {
            return when (t.minCount) {
                1 -> {
                    RecommendHeaderBinder::class.java
                }
                else -> {
                    RecommendUserBinder::class.java
                }
            }
        }
    }
}
