// Stand-in for a Play-services flag holder that FileUtils.getConfig reads and does not use.
package config;

public final class ConfigHolder {
}
