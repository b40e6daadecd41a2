// Stand-in for the platform's list filter parameter (stubs/ replaces the host platform).
package kd.bos.list;

import java.io.Serializable;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter implements Serializable {

    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
