/*
 * Keeps one Hibernate SessionFactory per database name, all built in the constructor from XML
 * files found under db/<name>/ in the WEB-INF folder. Later calls look a factory up by name in the
 * shared map to open a new session or fetch the current one. Closing a factory also removes its
 * entry, so a closed factory is never returned again. Only names given to the constructor (and not
 * yet closed) have a factory; getInstance returns null for any other name.
 */
package my.com.pririvo.persistence;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import my.com.pririvo.util.FileUtil;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.service.ServiceRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @hidden
 */
class SessionFactoryManager {
    final static Logger logger = LoggerFactory.getLogger(SessionFactoryManager.class);
    private Map<String, SessionFactory> sessionFactoryMap;

    /**
     * Builds every factory before returning, so a failure for any one name ends the constructor
     * with ExceptionInInitializerError. A repeated name builds a second factory that replaces the
     * first in the map.
     */
    public SessionFactoryManager(String... databaseNames) {
        this();

        sessionFactoryMap = new HashMap<String, SessionFactory>();

        for (String databaseName : databaseNames) {
            sessionFactoryMap.put(databaseName, buildSessionFactory(databaseName));
        }
    }

    private SessionFactoryManager() {
    }

    public SessionFactory getInstance(String database) {
        return sessionFactoryMap.get(database);
    }

    private SessionFactory buildSessionFactory(String database) {
        // The order matters: hibernate.cfg is read before hibernate.mapping, and both are read
        // into the same Configuration.
        return buildSessionFactoryFromFiles(database, "hibernate.cfg", "hibernate.mapping");
    }

    private String getFactoryFilePath(String database, String fileName) {
        // For database "sales" and fileName "hibernate.cfg", this passes
        // db/sales/hibernate.cfg.xml (with the platform separator) to FileUtil.getWebInfPath.
        return FileUtil.getWebInfPath("db" + File.separatorChar + database + File.separatorChar + fileName + ".xml");
    }

    /**
     * if files not existed, ignore it and continue
     *
     * @param database
     * @param files
     * @return
     */
    private SessionFactory buildSessionFactoryFromFiles(String database, String... files) {
        try {
            Configuration configuration = new Configuration();

            for (String file : files) {
                File f = new File(getFactoryFilePath(database, file));
                // A missing file is skipped. If neither file exists, the factory is built from the
                // Configuration's defaults alone.
                if (f.exists()) {
                    configuration.configure(f);
                }
            }

            // The registry takes the properties collected from every file read above.
            ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(configuration
                    .getProperties()).build();

            return configuration.buildSessionFactory(serviceRegistry);
        } catch (Throwable e) {
            e.printStackTrace();
            logger.error("Initial SessionFactory creation failed." + e);
            // Any Throwable, including Errors, is logged and rethrown wrapped.
            throw new ExceptionInInitializerError(e);
        }
    }

    public Session getOpenSession(String database) {
        return getInstance(database).openSession();
    }

    public Session getCurrentSession(String database) {
        // Unlike getOpenSession, whose new session the caller must close, this depends on the
        // current-session context set in the configuration files.
        return getInstance(database).getCurrentSession();
    }

    public void closeAll() {
        // iterate over a copy, close() removes entries from the map
        for (String database : new ArrayList<String>(sessionFactoryMap.keySet())) {
            close(database);
        }
    }

    /**
     * An unknown or already-closed name does nothing.
     */
    public void close(String database) {
        SessionFactory sessionFactory = sessionFactoryMap.get(database);
        if (sessionFactory != null) {
            sessionFactory.close();
            sessionFactoryMap.remove(database);
        }
    }
}
