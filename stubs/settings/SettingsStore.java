// Stand-in for the Play-services flag store behind FileUtils.getConfig: it holds no flags.
package settings;

public final class SettingsStore {
    public static final SettingsStore instance = new SettingsStore();

    public Loader get() {
        return new Loader();
    }

    public static final class Loader {
        public Object load() {
            return null;
        }
    }
}
