package com.galtanix.zhicang.stubs;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the system print service, which Robolectric lacks: PrintManager.print records the
 * job it is handed (name, adapter, attributes) in this PrintManager's list and prints nothing.
 */
@Implements(PrintManager.class)
public class ShadowPrintService {

    public record Job(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {}

    public final List<Job> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        jobs.add(new Job(printJobName, documentAdapter, attributes));
        return null;
    }
}
