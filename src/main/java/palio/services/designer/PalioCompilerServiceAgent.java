/*
 * Compiles stored object code with the instance's script engine, to report errors without running
 * the code. The call arguments are object names; with none, every DS_OBJECTS row that has code is
 * compiled. The answer maps each failing name to its error message, sorted by name, and is empty
 * when everything compiles. The compiled scripts are discarded, so the instance cache is left
 * unchanged.
 */
package palio.services.designer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.script.Compilable;
import javax.script.ScriptException;

import palio.Instance;
import palio.PalioException;

import torn.omea.net.Call;
import torn.omea.net.ServiceAgent;

/**
 * Kompilator: answers name -> error of the named objects, or all.
 */
public class PalioCompilerServiceAgent implements ServiceAgent {
    private final Instance instance;

    public PalioCompilerServiceAgent(Instance instance) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) throws PalioException {
        List names = Arrays.asList(call.getArguments());
        Compilable compiler = (Compilable)instance.getScriptEngine();
        Map errors = new TreeMap();
        Iterator it = instance.getPalioConnector().read(
                "select name, code from DS_OBJECTS where code is not null").iterator();
        while (it.hasNext()) {
            Object[] row = (Object[])it.next();
            if (names.isEmpty() || names.contains(row[0])) {
                try {
                    compiler.compile((String)row[1]);
                } catch (ScriptException e) {
                    errors.put(row[0], e.getMessage());
                }
            }
        }
        call.say(errors);
    }
}
