// Stand-in for a Play-services flag-supplier interface merged into FileUtils; nothing calls it.
package config;

public interface ConfigProvider {
    Object getConfig();
}
