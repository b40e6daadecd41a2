// Stand-in for the platform's list view (stubs/ replaces the host platform).
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {

    String getBillFormId();

    ListSelectedRowCollection getSelectedRows();
}
