// Stand-in for the sibling app's tracked evaluated-org service (stubs/ replaces the sibling app).
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class TrackEvalObjOrgEntityService {

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("TrackEvalObjOrgEntityService.query");
    }
}
