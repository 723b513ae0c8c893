// Stand-in for Play services Drive's ExecutionOptions: how a commit runs. With no remote copy on
// the device the conflict strategy changes nothing; notifyOnCompletion sends a CompletionEvent to
// the app's DriveEventService. Not the library.
package com.google.android.gms.drive;

public final class ExecutionOptions {
    public static final int CONFLICT_STRATEGY_OVERWRITE_REMOTE = 0;

    final int conflictStrategy;
    final boolean notifyOnCompletion;

    private ExecutionOptions(int conflictStrategy, boolean notifyOnCompletion) {
        this.conflictStrategy = conflictStrategy;
        this.notifyOnCompletion = notifyOnCompletion;
    }

    public static final class Builder {
        private int conflictStrategy = CONFLICT_STRATEGY_OVERWRITE_REMOTE;
        private boolean notifyOnCompletion;

        public Builder setConflictStrategy(int conflictStrategy) {
            this.conflictStrategy = conflictStrategy;
            return this;
        }

        public Builder setNotifyOnCompletion(boolean notifyOnCompletion) {
            this.notifyOnCompletion = notifyOnCompletion;
            return this;
        }

        public ExecutionOptions build() {
            return new ExecutionOptions(conflictStrategy, notifyOnCompletion);
        }
    }
}
