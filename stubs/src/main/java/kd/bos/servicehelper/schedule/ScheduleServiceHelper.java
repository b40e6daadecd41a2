// Stand-in for the platform's job scheduler (stubs/ replaces the host platform): runs the job's task class in
// process, at once, with the job's params, and gives the job id.
package kd.bos.servicehelper.schedule;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    public static String dispatch(JobInfo jobInfo) {
        AbstractTask task;
        try {
            task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("task " + jobInfo.getTaskClassname(), e);
        }
        task.execute(RequestContext.get(), jobInfo.getParams());
        return jobInfo.getId();
    }
}
