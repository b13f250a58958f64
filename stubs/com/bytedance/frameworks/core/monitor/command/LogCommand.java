// Stand-in for the outside monitor SDK's log-store command: a numbered action the store runs on its logs.
package com.bytedance.frameworks.core.monitor.command;

public class LogCommand {

    /** Drops every log the store keeps locally. */
    public static final int CLEAR_LOCAL = 5;

    public final int type;

    private LogCommand(int type) {
        this.type = type;
    }

    public static LogCommand create(int type) {
        return new LogCommand(type);
    }
}
