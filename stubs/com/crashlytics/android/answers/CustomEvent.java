// Stand-in for Crashlytics Answers' CustomEvent: a named event with custom attributes; not the
// library.
package com.crashlytics.android.answers;

public final class CustomEvent extends AnswersEvent<CustomEvent> {
    private final String eventName;

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String toString() {
        return "{eventName:\"" + eventName + "\", customAttributes:" + customAttributes + "}";
    }
}
