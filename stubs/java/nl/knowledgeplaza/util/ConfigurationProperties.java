// Stand-in for ConfigurationProperties of the outside library nl.knowledgeplaza.util, which no
// registry serves: only the members this project calls.
package nl.knowledgeplaza.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class ConfigurationProperties {

    private static final ConfigurationProperties INSTANCE = new ConfigurationProperties();

    private final Properties properties = new Properties();

    private ConfigurationProperties() {
        try (InputStream in = ConfigurationProperties.class.getResourceAsStream("/configuration.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ConfigurationProperties get() {
        return INSTANCE;
    }

    /** The setting's value: a system property of that name when one is set, else configuration.properties. */
    public String get2(final Object owner, final String name) {
        return System.getProperty(name, properties.getProperty(name));
    }
}
