/*
 * Part of the stand-in for the host (Jira): the plugin's ActiveObjects, a bridge onto
 * activeobjects-core's EntityManager over HSQLDB (a file database for the started host, an
 * in-memory one for tests). On start it runs the descriptor's upgrade tasks newer than the stored
 * model version, migrates the <ao> module's entities and stores the new model version.
 */
package standin.host;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.hsqldb.jdbc.JDBCDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import net.java.ao.ActiveObjectsException;
import net.java.ao.DBParam;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.db.HSQLDatabaseProvider;
import net.java.ao.schema.CachingNameConverters;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.EntityInfoResolverFactory;
import net.java.ao.schema.info.SimpleEntityInfoResolverFactory;

public class HostActiveObjects implements ActiveObjects {

    private static final Logger log = LoggerFactory.getLogger(HostActiveObjects.class);

    /** The host's own table of stored model versions, one row per plugin. */
    private static final String VERSION_TABLE = "STANDIN_AO_MODEL_VERSION";

    private final Database database;
    private final String tablePrefix;
    private final EntityManager entityManager;

    /** The HSQLDB data source; dispose shuts the database down. */
    private static class Database extends JDBCDataSource implements DisposableDataSource {
        @Override
        public void dispose() {
            try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
                statement.execute("SHUTDOWN");
            } catch (SQLException e) {
                log.warn("Database shutdown failed", e);
            }
        }
    }

    /**
     * The plugin's entity store in the HSQLDB database at this JDBC url, its tables named with a
     * prefix made from the plugin key.
     */
    public HostActiveObjects(String jdbcUrl, String pluginKey) {
        database = new Database();
        database.setUrl(jdbcUrl);
        database.setUser("SA");
        database.setPassword("");
        tablePrefix = "AO_" + hash(pluginKey) + "_";
        NameConverters nameConverters = new CachingNameConverters(new NameConverters() {
            private final TableNameConverter tables = new AtlassianTableNameConverter(name -> tablePrefix + name);
            private final FieldNameConverter fields = new AtlassianFieldNameConverter();
            private final SequenceNameConverter sequences = new AtlassianSequenceNameConverter();
            private final TriggerNameConverter triggers = new AtlassianTriggerNameConverter();
            private final IndexNameConverter indexes = new AtlassianIndexNameConverter();
            private final UniqueNameConverter uniques = new AtlassianUniqueNameConverter();

            @Override
            public TableNameConverter getTableNameConverter() {
                return tables;
            }

            @Override
            public FieldNameConverter getFieldNameConverter() {
                return fields;
            }

            @Override
            public SequenceNameConverter getSequenceNameConverter() {
                return sequences;
            }

            @Override
            public TriggerNameConverter getTriggerNameConverter() {
                return triggers;
            }

            @Override
            public IndexNameConverter getIndexNameConverter() {
                return indexes;
            }

            @Override
            public UniqueNameConverter getUniqueNameConverter() {
                return uniques;
            }
        });
        // Only the plugin's own tables belong to the entity manager.
        SchemaConfiguration schema = (tableName, caseSensitive) ->
                tableName.toUpperCase(Locale.ROOT).startsWith(tablePrefix);
        entityManager = new EntityManager(new HSQLDatabaseProvider(database), new EntityManagerConfiguration() {
            @Override
            public boolean useWeakCache() {
                return false;
            }

            @Override
            public NameConverters getNameConverters() {
                return nameConverters;
            }

            @Override
            public SchemaConfiguration getSchemaConfiguration() {
                return schema;
            }

            @Override
            public EntityInfoResolverFactory getEntityInfoResolverFactory() {
                return new SimpleEntityInfoResolverFactory();
            }
        });
    }

    private static String hash(String pluginKey) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pluginKey.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest)).substring(0, 6);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the upgrade tasks whose model version is newer than the stored one (oldest first), each
     * given the stored version ("0" when none is stored), then migrates the entities and stores the
     * newest model version.
     */
    public void start(String pluginKey, List<Class<? extends RawEntity<?>>> entities,
                      List<ActiveObjectsUpgradeTask> upgradeTasks) {
        List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>(upgradeTasks);
        tasks.sort((a, b) -> a.getModelVersion().isOlderThan(b.getModelVersion()) ? -1
                : b.getModelVersion().isOlderThan(a.getModelVersion()) ? 1 : 0);
        ModelVersion current = readModelVersion(pluginKey);
        for (ActiveObjectsUpgradeTask task : tasks) {
            if (current.isOlderThan(task.getModelVersion())) {
                log.info("Upgrading the entity model of {} from {} to {}", pluginKey, current, task.getModelVersion());
                task.upgrade(current, this);
                current = task.getModelVersion();
                storeModelVersion(pluginKey, current);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends RawEntity<?>>[] types = entities.toArray(new Class[0]);
        migrate(types);
    }

    private ModelVersion readModelVersion(String pluginKey) {
        try (Connection connection = database.getConnection()) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE
                        + " (PLUGIN_KEY VARCHAR(255) PRIMARY KEY, MODEL_VERSION VARCHAR(32) NOT NULL)");
            }
            try (PreparedStatement select = connection.prepareStatement(
                    "SELECT MODEL_VERSION FROM " + VERSION_TABLE + " WHERE PLUGIN_KEY = ?")) {
                select.setString(1, pluginKey);
                try (ResultSet rows = select.executeQuery()) {
                    return ModelVersion.valueOf(rows.next() ? rows.getString(1) : "0");
                }
            }
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    private void storeModelVersion(String pluginKey, ModelVersion version) {
        try (Connection connection = database.getConnection();
             PreparedStatement update = connection.prepareStatement(
                     "UPDATE " + VERSION_TABLE + " SET MODEL_VERSION = ? WHERE PLUGIN_KEY = ?");
             PreparedStatement insert = connection.prepareStatement(
                     "INSERT INTO " + VERSION_TABLE + " (PLUGIN_KEY, MODEL_VERSION) VALUES (?, ?)")) {
            update.setString(1, version.toString());
            update.setString(2, pluginKey);
            if (update.executeUpdate() == 0) {
                insert.setString(1, pluginKey);
                insert.setString(2, version.toString());
                insert.executeUpdate();
            }
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    /** The stored model version of the plugin ("0" when none is stored). */
    public ModelVersion getModelVersion(String pluginKey) {
        return readModelVersion(pluginKey);
    }

    /** Shuts the database down. */
    public void stop() {
        entityManager.getProvider().dispose();
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        try {
            return entityManager.create(type, params);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        try {
            return entityManager.find(type);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        try {
            return entityManager.find(type, query);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        try {
            return entityManager.get(type, key);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public void delete(RawEntity<?>... entities) {
        try {
            entityManager.delete(entities);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public void migrate(Class<? extends RawEntity<?>>... entities) {
        try {
            entityManager.migrate(entities);
        } catch (SQLException e) {
            throw new ActiveObjectsException(e);
        }
    }

    @Override
    public void flushAll() {
        entityManager.flushAll();
    }
}
