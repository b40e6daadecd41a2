// Stand-in for the platform's page cache (stubs/ replaces the host platform): a text map kept per view.
package kd.bos.form;

public interface IPageCache {

    void put(String key, String value);

    String get(String key);

    void remove(String key);
}
