// Stand-in for the platform's session (stubs/ replaces the host platform): the open views by page id.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** Keeps the view under its page id, in place of any view opened before under that id. */
    public void register(IFormView view) {
        views.put(view.getPageId(), view);
    }
}
