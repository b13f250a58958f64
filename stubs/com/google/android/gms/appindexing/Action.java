// Stand-in for Play app indexing's Action (not served on Maven Central): a typed action on a Thing.
package com.google.android.gms.appindexing;

public class Action {
    public final String type;
    public final Thing object;
    public final String actionStatus;

    private Action(Builder builder) {
        type = builder.type;
        object = builder.object;
        actionStatus = builder.actionStatus;
    }

    public static class Builder {
        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }
}
