/*
 * Answers every call with a one-entry map from the name palio to the instance connector's JDBC
 * URL, ignoring the arguments.
 */
package palio.services.designer;

import java.util.Collections;

import palio.Instance;

import torn.omea.net.Call;
import torn.omea.net.ServiceAgent;

/**
 * Connectory instancji: name -> JDBC URL.
 */
public class PalioConnectorsServiceAgent implements ServiceAgent {
    private final Instance instance;

    public PalioConnectorsServiceAgent(Instance instance) {
        this.instance = instance;
    }

    public void handleCall(Object service, Call call) {
        call.say(Collections.singletonMap("palio", instance.getPalioConnector().getUrl()));
    }
}
