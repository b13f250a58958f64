/*
 * Mutable holder for a level, starting at 1, and a Boolean flag, starting at false.
 */
package com.ss.android.framework.statistic.event;

public class ConfigState {
    private int level = 1;

    private Boolean flag = false;

    public void setLevel(int level){
        this.level = level;
    }

    public int getLevel(){
        return level;
    }

    public void setFlag(Boolean flag){
        this.flag = flag;
    }

    public Boolean getFlag(){
        return flag;
    }
}
