// Stand-in for the sibling app's tracked evaluated-person service (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TrackEvalObjPerEntityService {

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("TrackEvalObjPerEntityService.query");
    }
}
