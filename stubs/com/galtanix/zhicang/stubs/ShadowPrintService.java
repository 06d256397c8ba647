package com.galtanix.zhicang.stubs;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system print service, which Robolectric lacks: PrintManager.print records the
 * job it is handed (name, adapter, attributes) and prints nothing.
 */
@Implements(PrintManager.class)
public class ShadowPrintService {

    public record Job(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {}

    public static final List<Job> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(new Job(printJobName, documentAdapter, attributes));
        return null;
    }

    @Resetter
    public static void reset() {
        jobs.clear();
    }
}
