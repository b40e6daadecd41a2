// Stand-in for the platform's form view (stubs/ replaces the host platform). The host opens a view for a form id
// with open(): its model from the form's metadata, custom params from the show parameter, its plug-ins from the
// metadata, whose events run in the platform's order. It keeps what a person would see: visible and enabled
// state per control (and per row), notifications, downloads, forms shown, client commands and the page cache.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;
    private final IFormView parentView;
    private final FormDataModel model;
    private final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<Object[]> clientCommands = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();

    protected FormView(FormShowParameter formShowParameter, IFormView parentView) {
        this.formShowParameter = formShowParameter;
        this.parentView = parentView;
        this.model = new FormDataModel(this, DataStore.type(formShowParameter.getFormId()));
    }

    /** Opens the form the parameter names, as the platform would, under the given parent view (or none). */
    public static FormView open(FormShowParameter parameter, IFormView parent) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString());
        }
        FormView view = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter, parent)
                : new FormView(parameter, parent);
        SessionManager.getCurrent().register(view);
        MainEntityType type = view.model.getDataEntityType();
        for (String pluginClass : type.getPlugins()) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("form plug-in " + pluginClass, e);
            }
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(view);
        view.plugins.forEach(plugin -> plugin.loadCustomControlMetas(metas));
        view.customControlMetas.addAll(metas.getItems());
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(view, type);
        view.plugins.forEach(plugin -> plugin.getEntityType(typeArgs));
        if (typeArgs.getNewEntityType() != null) {
            type = typeArgs.getNewEntityType();
            view.model.setDataEntity(type, null);
        }
        BizDataEventArgs dataArgs = new BizDataEventArgs(view);
        view.plugins.forEach(plugin -> plugin.createNewData(dataArgs));
        DynamicObject data = (DynamicObject) dataArgs.getDataEntity();
        if (data == null) {
            data = FormDataModel.withDefaults(new DynamicObject(type));
            data.set("id", DataStore.newId());
        }
        view.model.setDataEntity(type, data);
        view.plugins.forEach(plugin -> plugin.afterCreateNewData(new EventObject(view)));
        view.plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(view)));
        return view;
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getMainView() {
        IFormView main = this;
        while (main.getParentView() != null) {
            main = main.getParentView();
        }
        return main == this ? null : main;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    /** Asks the plug-ins first, then the controls indexed or declared in the form's metadata. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        OnGetControlArgs args = new OnGetControlArgs(this, key);
        plugins.forEach(plugin -> plugin.onGetControl(args));
        if (args.getControl() != null) {
            return (T) args.getControl();
        }
        Control control = controls.get(key);
        if (control == null) {
            String kind = model.getDataEntityType().getControls().get(key);
            if (kind == null) {
                return null;
            }
            control = "entrygrid".equals(kind) ? new EntryGrid() : "cardentry".equals(kind) ? new CardEntry()
                    : "container".equals(kind) ? new Container() : new Control();
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control control : items) {
            controls.put(control.getKey(), control);
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    /**
     * Visible and enabled state is only kept in the maps that isVisible and isEnable read. The
     * platform also sends each change to the client, which shows, hides, enables or disables the
     * controls there.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            this.enable.put(key + "#" + rowIndex, enable);
        }
    }

    /** Drops the per-row enabled state kept for the fields of an entry's rows. */
    void dropRowEnable(DynamicObjectType rowType) {
        enable.keySet().removeIf(key -> key.indexOf('#') > 0 && rowType.getProperty(key.substring(0, key.lastIndexOf('#'))) != null);
    }

    /** Whether the control shows: true unless set otherwise. */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    /** Whether the control is enabled: true unless set otherwise. */
    public boolean isEnable(String key) {
        return !Boolean.FALSE.equals(enable.get(key));
    }

    /** Whether the field is enabled on the row: as set for the row, else as set for the field. */
    public boolean isEnable(String key, int rowIndex) {
        Boolean cell = enable.get(key + "#" + rowIndex);
        return cell == null ? isEnable(key) : cell;
    }

    @Override
    public void updateView() {
        plugins.forEach(plugin -> plugin.beforeBindData(new EventObject(this)));
    }

    /**
     * Only records the key for getUpdatedKeys, whereas the platform refreshes that control on the
     * client.
     */
    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /**
     * The shown form is opened here at once, so its plug-ins' events have all run before this
     * returns. The platform instead asks the client to open it.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        open(parameter, this);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void cacheFormShowParameter() {
        // the parameter object is kept by this view already
    }

    @Override
    public void sendFormAction(IFormView view) {
        // actions reach the client at once here
    }

    /**
     * Client commands, notifications and downloads are only added to lists that the getters read
     * back. Nothing is sent to a client, as the platform would do.
     */
    @Override
    public void executeClientCommand(String command, Object... args) {
        clientCommands.add(new Object[]{command, args});
    }

    public List<Object[]> getClientCommands() {
        return clientCommands;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void download(String url) {
        downloads.add(url);
    }

    public List<String> getDownloads() {
        return downloads;
    }

    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }
}
