// Stand-in for the platform's list filter parameter (stubs/ replaces the host platform).
package kd.bos.list;

import java.io.Serializable;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private QFilter filter;

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }
}
