/*
 * Dispatches each call by taking the service name as an instance name. On first use it gets that
 * instance's agent from the subclass, then reuses that agent for every later call with the same
 * name.
 */
package palio.services;

import java.util.HashMap;
import java.util.Map;

import palio.Instance;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.Server;
import torn.omea.net.ServiceAgent;

/**
 * Forwards each call to its target instance's own service.
 */
public abstract class ServicePerInstanceMultiplexer implements ServiceAgent {
    private final Server server;
    private final Map services = new HashMap();

    public ServicePerInstanceMultiplexer(Server server) {
        this.server = server;
    }

    protected abstract ServiceAgent createServiceForInstance(Instance instance, Server server);

    public void handleCall(Object service, Call call) throws OmeaException {
        Instance instance = Instance.getInstance((String)service);
        // An unknown name gives a null instance; it is passed to createServiceForInstance, and the
        // result is cached under the null key.
        ServiceAgent agent = (ServiceAgent)services.get(instance);
        if (agent == null) {
            agent = createServiceForInstance(instance, server);
            services.put(instance, agent);
        }
        agent.handleCall(service, call);
    }
}
