// Stand-in for Firebase JobDispatcher's Job and Job.Builder: the service class, tag, extras,
// trigger, constraints and flags of one scheduled job; not the library.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {
    final String service;
    final String tag;
    final Bundle extras;
    final boolean recurring;
    final int lifetime;
    final boolean replaceCurrent;
    final JobTrigger trigger;
    final int constraints;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
        constraints = builder.constraints;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private String service;
        private String tag;
        private Bundle extras = new Bundle();
        private boolean recurring;
        private int lifetime = 1;
        private boolean replaceCurrent;
        // the library's default: as soon as possible
        private JobTrigger trigger = Trigger.executionWindow(0, 30);
        private int constraints;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> serviceClass) {
            service = serviceClass.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras != null ? extras : new Bundle();
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = 0;
            for (int constraint : constraints) {
                this.constraints |= constraint;
            }
            return this;
        }

        /**
         * This build checks only that a service and a tag were set, and throws
         * IllegalStateException otherwise; the library's validator rejects more kinds of bad job,
         * with its own exception.
         */
        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("a job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
