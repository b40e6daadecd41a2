// Stand-in for the platform's form plug-in (stubs/ replaces the host platform): the events the stand-in view
// raises, in the platform's order when a form opens (custom control metas, entity type, new data, after new
// data, before bind), and later on value changes and control lookups.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;

public interface IFormPlugin {

    void setView(IFormView view);

    default void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    }

    default void getEntityType(GetEntityTypeEventArgs e) {
    }

    default void createNewData(BizDataEventArgs e) {
    }

    default void afterCreateNewData(EventObject e) {
    }

    default void beforeBindData(EventObject e) {
    }

    default void onGetControl(OnGetControlArgs e) {
    }

    default void propertyChanged(PropertyChangedArgs e) {
    }
}
