// Stand-in for the sibling app's tracked evaluated-person service (stubs/ replaces the sibling app), over the store.
package kd.hrmp.bes.business.domain.entityservice.evalsubtask.track;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.DataStore;

public class TrackEvalObjPerEntityService {

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return DataStore.load("bes_trackevalobjper", filters, null).toArray(new DynamicObject[0]);
    }
}
