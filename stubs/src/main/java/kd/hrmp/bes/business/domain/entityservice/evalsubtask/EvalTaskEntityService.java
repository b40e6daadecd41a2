// Stand-in for the sibling app's evaluation task service (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import kd.bos.dataentity.entity.DynamicObject;

public class EvalTaskEntityService {

    public DynamicObject queryOneById(Long id) {
        throw new UnsupportedOperationException("EvalTaskEntityService.queryOneById");
    }
}
