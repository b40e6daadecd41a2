// Stand-in for the sibling app's evaluation task service (stubs/ replaces the sibling app), over the store.
package kd.hrmp.bes.business.domain.entityservice.evalsubtask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;

public class EvalTaskEntityService {

    /** The whole task with its entries, or null. */
    public DynamicObject queryOneById(Long id) {
        return DataStore.loadById("bes_evaltask", id);
    }
}
