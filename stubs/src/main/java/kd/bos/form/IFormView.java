// Stand-in for the platform's form view (stubs/ replaces the host platform); kd.bos.mvc.form.FormView keeps what
// a person would see.
package kd.bos.form;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    String getPageId();

    IFormView getParentView();

    IFormView getMainView();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void createControlIndex(List<Control> controls);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    void updateView();

    void updateView(String key);

    void showForm(FormShowParameter parameter);

    void cacheFormShowParameter();

    void sendFormAction(IFormView view);

    void executeClientCommand(String command, Object... args);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void download(String url);
}
