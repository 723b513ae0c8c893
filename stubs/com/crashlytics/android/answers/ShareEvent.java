// Stand-in for Crashlytics Answers' ShareEvent: a share event with its method, content type and
// custom attributes; not the library.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareEvent extends AnswersEvent<ShareEvent> {
    private final Map<String, String> predefinedAttributes = new LinkedHashMap<>();

    public ShareEvent putMethod(String method) {
        predefinedAttributes.put("method", method);
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        predefinedAttributes.put("contentType", contentType);
        return this;
    }

    @Override
    public String toString() {
        return "{type:\"share\", predefinedAttributes:" + predefinedAttributes + ", customAttributes:" + customAttributes + "}";
    }
}
