/*
 * Part of the stand-in for the host (Jira): the plugin's descriptor, atlassian-plugin.xml, read from
 * the classpath. It gives the modules the host loads: the i18n resource, the entities and upgrade
 * tasks of the <ao> module, the packages of the <rest> modules, the <webwork1> actions with their
 * views, the custom field types with their views and the web items with their conditions.
 */
package standin.host;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the descriptor once: load finds the file through the class loader and wraps any read or
 * parse failure in IllegalStateException, then the constructor walks only the root's direct child
 * elements and files each one by tag name, skipping tags it does not know. Actions are keyed by
 * alias and custom field types by module key, so a repeated alias or key keeps the last one, and a
 * later i18n resource replaces an earlier one. A web item's conditions become one tree: condition
 * recurses into <conditions> groups, drops groups that end up empty, and returns null when an
 * element holds none. getCustomFieldType accepts only keys of the form "<plugin key>:<module
 * key>", so for plugin key "p" the key "p:x" finds module "x" and anything else gives null.
 */
public class PluginDescriptor {

    public static final String FILE = "atlassian-plugin.xml";

    private final String key;
    private final String name;
    private String i18nLocation;
    private final List<String> entityClasses = new ArrayList<>();
    private final List<String> upgradeTaskClasses = new ArrayList<>();
    private final List<Rest> restModules = new ArrayList<>();
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final List<WebItem> webItems = new ArrayList<>();
    private final Map<String, CustomFieldTypeModule> customFieldTypes = new LinkedHashMap<>();

    /** A <rest> module: its path, version and the packages of its resources. */
    public static class Rest {
        public final String path;
        public final String version;
        public final List<String> packages;

        Rest(String path, String version, List<String> packages) {
            this.path = path;
            this.version = version;
            this.packages = packages;
        }
    }

    /** A webwork action: its class and the view of each result. */
    public static class Action {
        public final String className;
        public final Map<String, String> views;

        Action(String className, Map<String, String> views) {
            this.className = className;
            this.views = views;
        }
    }

    /** A <customfield-type>: its class and the location of its view template. */
    public static class CustomFieldTypeModule {
        public final String className;
        public final String view;

        CustomFieldTypeModule(String className, String view) {
            this.className = className;
            this.view = view;
        }
    }

    /** A web item: its key, the i18n key of its label, its link and its condition (or null). */
    public static class WebItem {
        public final String key;
        public final String labelKey;
        public final String link;
        public final Condition condition;

        WebItem(String key, String labelKey, String link, Condition condition) {
            this.key = key;
            this.labelKey = labelKey;
            this.link = link;
            this.condition = condition;
        }
    }

    /**
     * A <condition class="..."> with its params, or a <conditions type="AND|OR"> of nested ones;
     * invert="true" turns either around.
     */
    public static class Condition {
        public final String className;
        public final Map<String, String> params;
        public final boolean or;
        public final List<Condition> nested;
        public final boolean invert;

        Condition(String className, Map<String, String> params, boolean or, List<Condition> nested, boolean invert) {
            this.className = className;
            this.params = params;
            this.or = or;
            this.nested = nested;
            this.invert = invert;
        }
    }

    private PluginDescriptor(Element root) {
        key = root.getAttribute("key");
        name = root.getAttribute("name");
        for (Element module : children(root)) {
            switch (module.getTagName()) {
                case "resource":
                    if ("i18n".equals(module.getAttribute("type"))) {
                        i18nLocation = module.getAttribute("location");
                    }
                    break;
                case "ao":
                    for (Element e : children(module, "entity")) {
                        entityClasses.add(text(e));
                    }
                    for (Element e : children(module, "upgradeTask")) {
                        upgradeTaskClasses.add(text(e));
                    }
                    break;
                case "rest":
                    List<String> packages = new ArrayList<>();
                    for (Element e : children(module, "package")) {
                        packages.add(text(e));
                    }
                    restModules.add(new Rest(module.getAttribute("path"), module.getAttribute("version"), packages));
                    break;
                case "webwork1":
                    for (Element group : children(module, "actions")) {
                        for (Element action : children(group, "action")) {
                            Map<String, String> views = new LinkedHashMap<>();
                            for (Element view : children(action, "view")) {
                                views.put(view.getAttribute("name"), text(view));
                            }
                            actions.put(action.getAttribute("alias"), new Action(action.getAttribute("name"), views));
                        }
                    }
                    break;
                case "customfield-type":
                    String view = null;
                    for (Element resource : children(module, "resource")) {
                        if ("view".equals(resource.getAttribute("name"))) {
                            view = resource.getAttribute("location");
                        }
                    }
                    customFieldTypes.put(module.getAttribute("key"),
                            new CustomFieldTypeModule(module.getAttribute("class"), view));
                    break;
                case "web-item":
                    Element label = first(module, "label");
                    Element link = first(module, "link");
                    webItems.add(new WebItem(module.getAttribute("key"),
                            label == null ? module.getAttribute("name") : label.getAttribute("key"),
                            link == null ? "" : text(link), condition(module, false)));
                    break;
                default:
                    break;
            }
        }
    }

    /** Reads atlassian-plugin.xml from the classpath. */
    public static PluginDescriptor load() {
        try (InputStream in = PluginDescriptor.class.getClassLoader().getResourceAsStream(FILE)) {
            if (in == null) {
                throw new IllegalStateException(FILE + " is not on the classpath");
            }
            return new PluginDescriptor(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement());
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + FILE, e);
        }
    }

    /** The conditions of an element, joined with AND (or OR), or null when it has none. */
    private static Condition condition(Element parent, boolean or) {
        List<Condition> nested = new ArrayList<>();
        for (Element e : children(parent)) {
            boolean invert = "true".equals(e.getAttribute("invert"));
            if ("condition".equals(e.getTagName())) {
                Map<String, String> params = new LinkedHashMap<>();
                for (Element param : children(e, "param")) {
                    params.put(param.getAttribute("name"),
                            param.hasAttribute("value") ? param.getAttribute("value") : text(param));
                }
                nested.add(new Condition(e.getAttribute("class"), params, false, Collections.emptyList(), invert));
            } else if ("conditions".equals(e.getTagName())) {
                Condition group = condition(e, "OR".equalsIgnoreCase(e.getAttribute("type")));
                if (group != null) {
                    nested.add(new Condition(null, Collections.emptyMap(), group.or, group.nested, invert));
                }
            }
        }
        return nested.isEmpty() ? null : new Condition(null, Collections.emptyMap(), or, nested, false);
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> elements = new ArrayList<>();
        for (Element e : children(parent)) {
            if (tag.equals(e.getTagName())) {
                elements.add(e);
            }
        }
        return elements;
    }

    private static Element first(Element parent, String tag) {
        List<Element> elements = children(parent, tag);
        return elements.isEmpty() ? null : elements.get(0);
    }

    private static String text(Element e) {
        return e.getTextContent().trim();
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    /** The location of the i18n properties (without ".properties"), or null. */
    public String getI18nLocation() {
        return i18nLocation;
    }

    public List<String> getEntityClasses() {
        return entityClasses;
    }

    public List<String> getUpgradeTaskClasses() {
        return upgradeTaskClasses;
    }

    public List<Rest> getRestModules() {
        return restModules;
    }

    /** The action of this alias, or null. */
    public Action getAction(String alias) {
        return actions.get(alias);
    }

    public List<WebItem> getWebItems() {
        return webItems;
    }

    /** The plugin's custom field type of this type key (plugin key:module key), or null. */
    public CustomFieldTypeModule getCustomFieldType(String typeKey) {
        String prefix = key + ":";
        return typeKey != null && typeKey.startsWith(prefix) ? customFieldTypes.get(typeKey.substring(prefix.length())) : null;
    }
}
