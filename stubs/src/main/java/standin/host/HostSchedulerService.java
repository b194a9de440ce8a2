/*
 * Part of the stand-in for the host (Jira): the scheduler. It keeps the registered job runners and
 * the scheduled jobs, and runs each job's runner in this process at the times of its cron
 * expression, on one thread of a scheduled executor.
 */
package standin.host;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.scheduling.support.CronExpression;
import org.springframework.stereotype.Component;

import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.SchedulerService;
import com.atlassian.scheduler.SchedulerServiceException;
import com.atlassian.scheduler.config.JobConfig;
import com.atlassian.scheduler.config.JobId;
import com.atlassian.scheduler.config.JobRunnerKey;
import com.atlassian.scheduler.status.JobDetails;

@Component
public class HostSchedulerService implements SchedulerService, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(HostSchedulerService.class);

    private final Map<JobRunnerKey, JobRunner> runners = new ConcurrentHashMap<>();
    /**
     * Jobs live only in this map, so none outlast the process, whereas the host keeps its
     * cluster-wide jobs in its database.
     */
    private final Map<JobId, Job> jobs = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "standin-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void registerJobRunner(JobRunnerKey jobRunnerKey, JobRunner jobRunner) {
        runners.put(jobRunnerKey, jobRunner);
    }

    @Override
    public void unregisterJobRunner(JobRunnerKey jobRunnerKey) {
        runners.remove(jobRunnerKey);
    }

    /** Schedules the job, replacing the job of the same id. */
    @Override
    public synchronized void scheduleJob(JobId jobId, JobConfig jobConfig) throws SchedulerServiceException {
        CronExpression cron;
        try {
            // Only cron schedules are read here, through Spring's parser, which wants six fields
            // starting with seconds and has no year field as the host's cron syntax does. A
            // missing or unreadable expression gives a bare SchedulerServiceException.
            cron = CronExpression.parse(jobConfig.getSchedule().getCronExpression());
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new SchedulerServiceException();
        }
        unscheduleJob(jobId);
        Job job = new Job(jobId, jobConfig, cron);
        jobs.put(jobId, job);
        job.scheduleNext();
        log.info("Scheduled job {}, next run at {}", jobId, job.planned);
    }

    @Override
    public synchronized void unscheduleJob(JobId jobId) {
        Job job = jobs.remove(jobId);
        if (job != null) {
            job.next.cancel(false);
        }
    }

    @Override
    public List<JobDetails> getJobsByJobRunnerKey(JobRunnerKey jobRunnerKey) {
        List<JobDetails> found = new ArrayList<>();
        for (Job job : jobs.values()) {
            if (job.config.getJobRunnerKey().equals(jobRunnerKey)) {
                found.add(job);
            }
        }
        return found;
    }

    /** Stops running jobs when the host's context closes. */
    @Override
    public void destroy() {
        executor.shutdownNow();
    }

    /** A scheduled job: it runs its runner at the next time of its cron, then schedules the next. */
    private class Job implements JobDetails {

        private final JobId id;
        private final JobConfig config;
        private final CronExpression cron;
        private LocalDateTime planned;
        private ScheduledFuture<?> next;

        Job(JobId id, JobConfig config, CronExpression cron) {
            this.id = id;
            this.config = config;
            this.cron = cron;
        }

        @Override
        public JobId getJobId() {
            return id;
        }

        @Override
        public Date getNextRunTime() {
            return planned == null ? null : Date.from(planned.atZone(ZoneId.systemDefault()).toInstant());
        }

        /** The executor's clock may fire a little early, so the next time follows the planned one. */
        void scheduleNext() {
            LocalDateTime now = LocalDateTime.now();
            planned = cron.next(planned != null && planned.isAfter(now) ? planned : now);
            next = executor.schedule(this::run, Duration.between(now, planned).toMillis(), TimeUnit.MILLISECONDS);
        }

        private void run() {
            JobRunner runner = runners.get(config.getJobRunnerKey());
            if (runner == null) {
                log.warn("No job runner registered for {}; job {} skipped", config.getJobRunnerKey(), id);
            } else {
                try {
                    // The request is empty here, while the host's request gives the job id, its
                    // config and the start time. The runner's response is dropped.
                    runner.runJob(new JobRunnerRequest() { });
                } catch (RuntimeException e) {
                    log.error("Job " + id + " failed", e);
                }
            }
            synchronized (HostSchedulerService.this) {
                if (jobs.get(id) == this) {
                    scheduleNext();
                }
            }
        }
    }
}
