/*
 * Starts the server: main uses the default designer port and prints the port actually bound. start
 * reads the schema resource and creates an Instance for each argument triple, running the schema
 * on it. It then builds a GenericServer that authorizes through one PasswdServiceProvider and
 * registers that provider as a service as well. Finally it calls each public install_ method of
 * DesignerServices before starting the server.
 */
package palio.services.designer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import palio.Instance;
import palio.connectors.SQLConnector;
import palio.services.PasswdServiceProvider;
import palio.services.ServiceCenter;

import torn.omea.net.GenericServer;

/**
 * Start serwera przygotowalni: DesignerServer (instance jdbc-url admin-password)...
 */
public class DesignerServer {

    public static void main(String[] args) throws Exception {
        GenericServer server = start(ServiceCenter.DEFAULT_DESIGNER_PORT, args);
        System.out.println("Listening on port " + server.getPort());
    }

    /**
     * Creates the schemas and starts every install_* service.
     */
    public static GenericServer start(int port, String[] args) throws Exception {
        String schema = new String(DesignerServer.class.getResourceAsStream("/palio/schema.sql")
                .readAllBytes(), StandardCharsets.UTF_8);
        // Arguments come in triples of name, JDBC URL and admin password; an incomplete trailing
        // group is ignored, e.g. 7 arguments create two instances.
        for (int i = 0; i + 2 < args.length; i += 3) {
            new Instance(args[i], new SQLConnector(args[i + 1]), args[i + 2])
                    .getPalioConnector().execute(schema);
        }
        PasswdServiceProvider passwd = new PasswdServiceProvider();
        GenericServer server = new GenericServer(port, passwd);
        server.setServiceProvider(ServiceCenter.COMMONS_PASSWD, passwd);
        Method[] methods = DesignerServices.class.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().startsWith("install_")) {
                // Methods are invoked statically; one-parameter installers get the server, others
                // get the server and the password provider.
                methods[i].invoke(null, methods[i].getParameterCount() == 1
                        ? new Object[] { server } : new Object[] { server, passwd });
            }
        }
        server.start();
        return server;
    }
}
