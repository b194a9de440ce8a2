/*
 * Part of the stand-in for the host (Jira): the plugin's entity store. The host's bridge implements it over
 * activeobjects-core's EntityManager.
 */
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

public interface ActiveObjects {

    <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);

    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    <T extends RawEntity<K>, K> T get(Class<T> type, K key);

    void delete(RawEntity<?>... entities);

    void migrate(Class<? extends RawEntity<?>>... entities);

    void flushAll();
}
