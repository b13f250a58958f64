package com.ss.android.application.app.mine.tpoints.statistic.event;

import com.ss.android.framework.statistic.event.BaseV3Event;

/**
 * Both fields keep defaults when unset: login_status 0, enter_from null.
 */
public class TaskListShowEvent extends BaseV3Event {
    public int login_status;
    public String enter_from;

    @Override
    public String getTagName() {
        return "tpoints_task_list_show";
    }
}
