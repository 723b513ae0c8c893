package com.ralnenex.handsfreetime;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the system print spooler, which Robolectric lacks: it keeps the title of each
 * print job an app hands to PrintManager. Use with {@code @Config(shadows = PrintManagerShadow.class)}.
 */
@Implements(PrintManager.class)
public class PrintManagerShadow {
    public static final List<String> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(printJobName);
        return null;
    }
}
