// Stand-in for Firebase JobDispatcher (not served): a job description and its builder.
package com.firebase.jobdispatcher;

import java.util.ArrayList;
import java.util.List;

public class Job implements JobParameters {

    private final String tag;
    private final Class<? extends JobService> service;
    private final JobTrigger trigger;
    private final int lifetime;
    private final boolean recurring;
    private final boolean replaceCurrent;
    private final List<Integer> constraints;

    private Job(Builder b) {
        tag = b.tag;
        service = b.service;
        trigger = b.trigger;
        lifetime = b.lifetime;
        recurring = b.recurring;
        replaceCurrent = b.replaceCurrent;
        constraints = new ArrayList<>(b.constraints);
    }

    @Override
    public String getTag() {
        return tag;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private JobTrigger trigger;
        private int lifetime = 1;
        private boolean recurring;
        private boolean replaceCurrent;
        private final List<Integer> constraints = new ArrayList<>();

        Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder addConstraint(int constraint) {
            constraints.add(constraint);
            return this;
        }

        public Job build() {
            // Only tag and service are checked here; the real builder validates the whole job and
            // throws ValidationException.
            if (tag == null || service == null) {
                throw new IllegalStateException("a job needs a tag and a service");
            }
            return new Job(this);
        }
    }
}
