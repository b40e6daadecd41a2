// Stand-in for the platform's base data service (stubs/ replaces the host platform).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    private BaseDataServiceHelper() {
    }

    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        throw new UnsupportedOperationException("BaseDataServiceHelper.getBaseDataFilter");
    }
}
