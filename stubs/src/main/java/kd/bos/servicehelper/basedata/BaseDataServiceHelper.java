// Stand-in for the platform's base data service (stubs/ replaces the host platform): base data is visible to the
// organisation that created it (field createorg).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        return new QFilter("createorg", QCP.equals, orgId);
    }
}
