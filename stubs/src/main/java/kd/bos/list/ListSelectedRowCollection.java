// Stand-in for the platform's selected list rows (stubs/ replaces the host platform); the host adds the rows a
// person selected.
package kd.bos.list;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }
}
