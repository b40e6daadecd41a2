// Stand-in for the platform's list view (stubs/ replaces the host platform): a view of a list form, with the
// bill form it lists and the rows selected in it.
package kd.bos.mvc.list;

import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListSelectedRowCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(ListShowParameter parameter, IFormView parentView) {
        super(parameter, parentView);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
