/*
 * Runs a stored object. It loads the id and code of the DS_OBJECTS row named by the first
 * argument, compiles the code once and keeps it in the instance cache keyed by id. It then
 * evaluates the script with the module bindings plus params set to the second argument. The answer
 * is the result as a string.
 */
package palio.services.designer;

import java.util.LinkedList;
import java.util.Map;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptException;

import palio.Instance;
import palio.PalioException;

import torn.omea.net.Call;
import torn.omea.net.Server;
import torn.omea.net.ServiceAgent;

/**
 * Wykonanie obiektu (name, params) compiled once into the instance cache.
 */
public class PalioExecutorServiceAgent implements ServiceAgent {
    private final Instance instance;

    public PalioExecutorServiceAgent(Instance instance, Server server, String name) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) throws PalioException {
        Object[] args = call.getArguments();
        LinkedList rows = instance.getPalioConnector().read(
                "select id, code from DS_OBJECTS where name = ?", new Object[] { args[0] });
        if (rows.isEmpty()) {
            throw new PalioException("Unknown object: " + args[0]);
        }
        Object[] row = (Object[])rows.getFirst();
        Map compiled = instance.getCompiledObjects();
        try {
            // A cached script is used even if its code has changed, until InstanceCacheUpdater
            // removes it after a commit touching that object.
            CompiledScript script = (CompiledScript)compiled.get(row[0]);
            if (script == null) {
                script = ((Compilable)instance.getScriptEngine()).compile((String)row[1]);
                compiled.put(row[0], script);
            }
            Bindings bindings = instance.createBindings();
            bindings.put("params", args[1]);
            // String.valueOf turns a null result into the text null.
            call.say(String.valueOf(script.eval(bindings)));
        } catch (ScriptException e) {
            throw new PalioException(e.getMessage());
        }
    }
}
