/*
 * Holds one named server instance: its SQL connector, its admin password, a cache of compiled
 * scripts and a Nashorn script engine. The constructor registers each new instance in a static map
 * by name, so getInstance finds it later; a second instance with the same name replaces the first
 * in that map. createBindings gives each script run a fresh binding set in which every module name
 * is bound to its Java class as a static type, so script code can call that class's static
 * methods, e.g. sql.toInQuery(...).
 */
package palio;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import jdk.dynalink.beans.StaticClass;

import palio.connectors.SQLConnector;
import palio.modules.Sql;
import palio.services.designer.DesignerServices;

import torn.omea.framework.core.OmeaContext;

/**
 * Instancja Palio. Its JavaScript engine (Nashorn) stands in for the designer code language.
 */
public class Instance {
    /**
     * Keyed by instance name and shared by every Instance in the JVM.
     */
    private static final Map instances = new HashMap();

    private final String name;
    private final SQLConnector connector;
    private final String adminPassword;
    /**
     * Maps DS_OBJECTS ids to compiled scripts; PalioExecutorServiceAgent fills it and
     * InstanceCacheUpdater removes entries after commits.
     */
    private final Map compiledObjects = new HashMap();
    private final Map modules = Collections.singletonMap("sql", Sql.class);
    /**
     * Null when the JVM offers no engine named nashorn; compiling and createBindings then fail
     * with a NullPointerException.
     */
    private final ScriptEngine scriptEngine = new ScriptEngineManager().getEngineByName("nashorn");

    public Instance(String name, SQLConnector connector, String adminPassword) {
        this.name = name;
        this.connector = connector;
        this.adminPassword = adminPassword;
        instances.put(name, this);
    }

    public static Instance getInstance(String name) {
        return (Instance)instances.get(name);
    }

    public String getName() {
        return name;
    }

    public SQLConnector getPalioConnector() {
        return connector;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public Map getCompiledObjects() {
        return compiledObjects;
    }

    public Map getModules() {
        return modules;
    }

    public ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    public Bindings createBindings() {
        Bindings bindings = scriptEngine.createBindings();
        for (Iterator it = modules.entrySet().iterator(); it.hasNext();) {
            Map.Entry module = (Map.Entry)it.next();
            bindings.put((String)module.getKey(), StaticClass.forClass((Class)module.getValue()));
        }
        return bindings;
    }

    public OmeaContext getVersionerSource() {
        return DesignerServices.getPalioDesignerServer(this);
    }
}
