/*
 * Times a piece of work: starts a watch, then stops it and logs the time taken by class and method.
 */
package kd.sihc.soeem.common.utils;

import org.apache.commons.lang3.time.StopWatch;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StopWatchUtils {

    private static final Log LOG = LogFactory.getLog(StopWatchUtils.class);

    private StopWatchUtils() {
    }

    public static StopWatch startWatchTime() {
        return StopWatch.createStarted();
    }

    public static void stopWatchTime(StopWatch stopWatch, Class<?> clazz, String methodName, String message) {
        stopWatch.stop();
        LOG.info("{}.{} took {} ms {}", clazz.getSimpleName(), methodName, stopWatch.getTime(), message == null ? "" : message);
    }
}
