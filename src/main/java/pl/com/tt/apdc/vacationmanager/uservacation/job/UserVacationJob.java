/*
 * Runs a daily maintenance job through the Atlassian scheduler. Each run first removes vacation
 * documents whose issue is gone, then updates recurring user vacations. The run hour comes from
 * the plugin configuration and is turned into a cron expression; with no hour configured, nothing
 * is scheduled. reloadJobRunner rebuilds the whole setup: it clears every job of this runner key,
 * registers the runner again and schedules a fresh job. onStart calls it when the plugin starts.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.job;

import com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.lifecycle.LifecycleAware;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.config.RunMode;
import com.atlassian.scheduler.config.Schedule;
import com.atlassian.scheduler.status.JobDetails;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentIntegrityService;

@Component
@ExportAsService(LifecycleAware.class)
public class UserVacationJob implements JobRunner, LifecycleAware {

    private static final Logger log = LoggerFactory.getLogger(UserVacationJob.class);

    private final SchedulerService schedulerService;
    private final ConfigurationService configurationService;
    /**
     * Registration, scheduling and the lookup in unscheduleAllJobs all use this key, so it is what
     * ties each job to this runner.
     */
    private static final String JOB_RUNNER_KEY = "Vacation Manager Plugin";
    /**
     * Every scheduling call uses this one id.
     */
    private static final String JOB_ID = "User Vacation Job";
    private final UserVacationManager userVacationManager;
    private final VacationDocumentIntegrityService vacationDocumentIntegrityService;

    @Autowired
    public UserVacationJob(@ComponentImport SchedulerService schedulerService, ConfigurationService configurationService, UserVacationManager userVacationManager,
                           VacationDocumentIntegrityService vacationDocumentIntegrityService) {

        this.schedulerService = schedulerService;
        // The runner is registered once more by registerJobRunner during each reload.
        this.schedulerService.registerJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY), this);
        this.configurationService = configurationService;
        this.userVacationManager = userVacationManager;
        this.vacationDocumentIntegrityService = vacationDocumentIntegrityService;
    }

    /**
     * Schedules the job at the plugin's start, as saving the settings does; before setup the job
     * hour is null and nothing is scheduled.
     */
    @Override
    public void onStart() {
        reloadJobRunner();
    }

    public void unregisterJobRunner(){
        schedulerService.unregisterJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY));
    }

    public void registerJobRunner(){
        schedulerService.registerJobRunner(JobRunnerKey.of(JOB_RUNNER_KEY), this);
        serviceRegisterJobRunner();
    }

    /**
     * Old schedules are removed first, so a changed or cleared hour never leaves the previous
     * schedule active. Registering and scheduling then use the configuration as it stands now.
     */
    public void reloadJobRunner(){
        unscheduleAllJobs();
        unregisterJobRunner();
        registerJobRunner();
    }

    private void serviceRegisterJobRunner() {

        // Returning here after reloadJobRunner leaves this runner with no scheduled job at all.
        if (getCronExpression() == null) {
            return;
        }
            try {
                // RUN_LOCALLY keeps the job on the node that scheduled it. The parameter map is
                // empty because runJob reads no parameters.
                schedulerService.scheduleJob(JobId.of(JOB_ID), JobConfig.forJobRunnerKey(
                        JobRunnerKey.of(JOB_RUNNER_KEY))
                        .withRunMode(RunMode.RUN_LOCALLY)
                        .withParameters(new HashMap<>())
                        .withSchedule(Schedule.forCronExpression(getCronExpression())));
            } catch (SchedulerServiceException e) {
                // A failure is only logged, and the job stays unscheduled until the next reload.
                log.info("Cannot initialize Vacation Manager scheduler job! ", e);
            }
    }

    /**
     * Builds a cron expression of seconds, minutes, hours, day of month, month and day of week.
     * For example, job time 3 gives "0 0 3 * * ?", a run each day at 03:00:00. The hour is
     * inserted as it is, so the configuration must hold a valid hour; the configuration is read
     * twice.
     */
    private String getCronExpression() {
        if (configurationService.getConfiguration().getJobTime() == null) {
            return null;
        } else {
            return "0 0 " + configurationService.getConfiguration().getJobTime() + " * * ?";
        }
    }

    @Nullable
    @Override
    public JobRunnerResponse runJob(JobRunnerRequest jobRunnerRequest) {

        // Any exception thrown here propagates to the scheduler instead of being reported as a
        // failed response. Documents whose issue is gone give their days back before vacations
        // are rolled forward.
        vacationDocumentIntegrityService.removeAllVacationDocumentsWithoutIssue();
        userVacationManager.updateAllRecurringVacations();

        // Success is reported whenever both calls return; this method never returns null despite
        // the annotation.
        return JobRunnerResponse.success();
    }

    /**
     * Removes every job of this runner key, not only JOB_ID; when none is found, the loop does
     * nothing.
     */
    public void unscheduleAllJobs(){

        List<JobDetails> allVMJobs = schedulerService.getJobsByJobRunnerKey(JobRunnerKey.of(JOB_RUNNER_KEY));
        for (JobDetails jobDetails : allVMJobs) {
            schedulerService.unscheduleJob(jobDetails.getJobId());
        }
    }
}
