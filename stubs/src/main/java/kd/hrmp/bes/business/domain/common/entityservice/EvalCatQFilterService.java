// Stand-in for the sibling app's evaluation category filter (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.common.entityservice;

import kd.bos.orm.query.QFilter;

public class EvalCatQFilterService {

    private EvalCatQFilterService() {
    }

    public static QFilter getSIHCEvalCatQFilter() {
        throw new UnsupportedOperationException("EvalCatQFilterService.getSIHCEvalCatQFilter");
    }
}
