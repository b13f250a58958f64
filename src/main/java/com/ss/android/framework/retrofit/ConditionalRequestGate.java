package com.ss.android.framework.retrofit;

public abstract class ConditionalRequestGate {
    protected boolean useTtnet() {
        // checkCondition runs only when the net SDK type is 1.
        return NetModelPref.getNetSdkType() == 1 && checkCondition();
    }

    /**
     * @return whether the subclass's own condition is met
     */
    protected abstract boolean checkCondition();
}
