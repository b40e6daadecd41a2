// Stand-in for the sibling app's evaluation category filter (stubs/ replaces the sibling app): a task's
// category (evalcat) holds the number of the cloud whose app owns it, here sihc.
package kd.hrmp.bes.business.domain.common.entityservice;

import kd.bos.orm.query.QFilter;

public class EvalCatQFilterService {

    private EvalCatQFilterService() {
    }

    public static QFilter getSIHCEvalCatQFilter() {
        return new QFilter("evalcat", "=", "sihc");
    }
}
