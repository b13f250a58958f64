package com.alvabex.feature.fantasy;

import com.alvabex.feature.fantasy.utils.CommonParams;
import com.alvabex.feature.fantasy.utils.EventTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's process-wide state shared between its screens: whether the new-user guide has run.
 */
public class FantasyHandlerManager {

    private static final FantasyHandlerManager INSTANCE = new FantasyHandlerManager();

    private volatile boolean guideDone;
    private int guideQuestionCount;

    public static FantasyHandlerManager getInstance() {
        return INSTANCE;
    }

    /** The guide ran (or was left) in this process, so it is not shown again. */
    public boolean isGuideDone() {
        return guideDone;
    }

    public void setGuideDone(boolean guideDone) {
        this.guideDone = guideDone;
    }

    /** The guide video stopped at one of its sample questions; reported with its number. */
    public synchronized void onGuideQuestion() {
        guideQuestionCount++;
        JSONObject params = new JSONObject();
        try {
            params.put("question_index", guideQuestionCount);
            params.put("enter_from", CommonParams.getEnterFrom());
        } catch (JSONException e) {
            // keys are never null
        }
        EventTracker.onEvent("million_guide_question", params);
    }
}
