/*
 * Part of the stand-in for the host (Jira): the plugin's texts. It reads the properties file that
 * the i18n resource of the plugin descriptor (atlassian-plugin.xml) names, and fills a text's
 * {0}, {1}, ... with the arguments through MessageFormat. An unknown key gives the key itself.
 */
package standin.host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

import org.springframework.stereotype.Component;

import com.atlassian.jira.util.I18nHelper;

@Component
public class HostI18nHelper implements I18nHelper {

    private final Properties texts = new Properties();

    public HostI18nHelper() throws Exception {
        String location = PluginDescriptor.load().getI18nLocation();
        if (location == null) {
            throw new IllegalStateException(PluginDescriptor.FILE + " has no i18n resource");
        }
        try (InputStream in = HostI18nHelper.class.getClassLoader().getResourceAsStream(location + ".properties")) {
            if (in == null) {
                throw new IllegalStateException(location + ".properties is not on the classpath");
            }
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    private String text(String key, Object... args) {
        String text = texts.getProperty(key);
        if (text == null) {
            return key;
        }
        return args.length == 0 ? text : new MessageFormat(text, Locale.ENGLISH).format(args);
    }

    @Override
    public String getText(String key) {
        return text(key);
    }

    @Override
    public String getText(String key, String value1) {
        return text(key, value1);
    }

    @Override
    public String getText(String key, Object parameters) {
        return text(key, parameters);
    }

    @Override
    public String getText(String key, String value1, String value2) {
        return text(key, value1, value2);
    }

    @Override
    public String getText(String key, Object value1, Object value2, Object value3, Object value4) {
        return text(key, value1, value2, value3, value4);
    }
}
