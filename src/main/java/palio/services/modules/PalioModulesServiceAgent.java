/*
 * Answers every call, whatever its method or arguments, with a map from each module key the
 * instance reports to the names of the public methods that module's class declares itself. The
 * TreeMap keeps the answer sorted by module key.
 */
package palio.services.modules;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import palio.Instance;

import torn.omea.net.Call;
import torn.omea.net.ServiceAgent;

/**
 * Moduły kodu przygotowalni i ich metody.
 */
public class PalioModulesServiceAgent implements ServiceAgent {
    private final Instance instance;

    public PalioModulesServiceAgent(Instance instance) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) {
        Map result = new TreeMap();
        // Each entry's value must be a Class, because the cast below assumes it.
        for (Iterator it = instance.getModules().entrySet().iterator(); it.hasNext();) {
            Map.Entry module = (Map.Entry)it.next();
            // getDeclaredMethods leaves out inherited methods, so those of Object never appear. It
            // lists each overload separately, so a name can appear more than once in the list.
            Method[] methods = ((Class)module.getValue()).getDeclaredMethods();
            List names = new ArrayList();
            for (int i = 0; i < methods.length; i++) {
                if (Modifier.isPublic(methods[i].getModifiers())) {
                    names.add(methods[i].getName());
                }
            }
            result.put(module.getKey(), names);
        }
        call.say(result);
    }
}
