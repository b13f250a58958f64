/*
 * Sends the analytics events of the new-user information dialog through EventReporter from one
 * shared instance. Each method fills a fresh event object and reports it at once, so the calls
 * share no state and need no particular order. The alert events all carry the same alert id, and
 * follow changes always carry the same source and position.
 */
package com.ss.android.application.article.portrait.helper

import com.ss.android.framework.statistic.event.EventNames
import com.ss.android.framework.statistic.event.EventReporter
import com.ss.android.framework.statistic.event.StatEventParams
import kotlin.LazyThreadSafetyMode

class UserPortraitEventSender private constructor() {
  fun reportStage(stageLevel: Int) {
    val event = StatEventParams.AlertShowEvent()
    event.mAlertId = "new_user_info_collection"
    event.mStageLevel = stageLevel
    EventReporter.reportEvent(event)
  }

  fun reportChoose(choose: String, stageLevel: Int) {
    val event = StatEventParams.AlertClickEvent()
    event.mAlertId = "new_user_info_collection"
    event.choose = choose
    event.mStageLevel = stageLevel
    EventReporter.reportEvent(event)
  }

  fun reportUserInfo(choose: String, firstChoose: String, stageLevel: Int, age: String?, gender: String?, followedAuthorCount: Int, activeFollowedAuthorCount: Int, followedList: String?) {
    val event = StatEventParams.NewUserInfoCollectionResultEvent()
    event.choose = choose
    event.firstChoose = firstChoose
    event.stageLevel = stageLevel
    event.age = age
    event.gender = gender
    event.followedAuthorCount = followedAuthorCount
    event.activeFollowedAuthorCount = activeFollowedAuthorCount
    event.followedList = followedList
    EventReporter.reportEvent(event)
  }

  fun reportMediaFollow(followAction: Boolean, mediaId: String?, mediaName: String?) {
    // A true action means the user now follows the source and produces a follow event. False
    // produces an unfollow event with the same fields.
    if (followAction) {
      val event = EventNames.RtFollowEvent()
      event.mMediaId = mediaId
      event.mMediaName = mediaName
      event.mSource = "new_user_info_collection_alert"
      event.mPosition = "alert"
      EventReporter.reportEvent(event)
    } else {
      val event = StatEventParams.RtUnfollowEvent()
      event.mMediaId = mediaId
      event.mMediaName = mediaName
      event.mSource = "new_user_info_collection_alert"
      event.mPosition = "alert"
      EventReporter.reportEvent(event)
    }
  }

  fun reportFollowList(followAction: Boolean, followList: List<String?>?) {
    // Joins the entries with commas and skips null entries after the first one, so a, null, b
    // gives "a,b".
    val followSb = StringBuilder()
    followSb.append(followList?.get(0))
    followList?.let {
      for (i in 1 until it.size) {
        if (it[i] != null) {
          followSb.append(",")
          followSb.append(it[i])
        }
      }
    }
    // True reports that all default follows were restored in the follow-list field. False reports
    // that all were cancelled, in the unfollow-list field.
    if (followAction) {
      val event = StatEventParams.AlertRecoverAllDefaultFollowedEvent()
      event.mFollowList = followSb.toString()
      EventReporter.reportEvent(event)
    } else {
      val event = StatEventParams.AlertCancelAllDefaultFollowedEvent()
      event.mUnFollowList = followSb.toString()
      EventReporter.reportEvent(event)
    }
  }

  companion object {
    /**
     * Synchronized lazy creation builds exactly one instance on first use, even when several
     * threads ask for it at once.
     */
    val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserPortraitEventSender() }
  }
}
