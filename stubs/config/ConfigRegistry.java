// Stand-in for the Play-services flag registry that FileUtils.getConfig reads.
package config;

public final class ConfigRegistry {
    public static ConfigHolder holder = new ConfigHolder();
}
