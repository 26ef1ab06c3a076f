/*
 * A periodic job whose run only starts BootService and logs it.
 */
package com.priritra.lunar_notice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // 定时启动BootService
        Intent intent2 = new Intent(getApplicationContext(), BootService.class);
        getApplicationContext().startService(intent2);
        Log.v("maxsu.Lunar_notice", "JobSchedulerService->onStartJob: start BootService");
        // Returning false marks the job finished at once, because startService returns without
        // waiting for the service.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
