// Stand-in for Google datatransport's JobInfoSchedulerService (a library internal merged into app/billing/tasks).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class JobInfoSchedulerService extends JobService {
    public static int m;

    @Override
    public boolean onStartJob(JobParameters params) {
        // Starts no upload, unlike the library, which does and returns true.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
