// Stand-in for the sibling app's tracked evaluated-org service (stubs/ replaces the sibling app), over the store.
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class TrackEvalObjOrgEntityService {

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.load("bes_trackevalobjorg", filters, null).toArray(new DynamicObject[0]);
    }
}
