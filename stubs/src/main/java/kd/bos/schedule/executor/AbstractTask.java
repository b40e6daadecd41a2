// Stand-in for the platform's scheduled task base (stubs/ replaces the host platform).
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;
}
