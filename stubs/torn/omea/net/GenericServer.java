// Stand-in for the maker's class.
package torn.omea.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.errors.OmeaException;

/** Serves its providers one call at a time: a connection carries one Call and its answer. */
public class GenericServer extends Server {
    private final Map providers = new HashMap();
    private final Authorizer authorizer;
    private final ServerSocket socket;

    public GenericServer(int port, Authorizer authorizer) throws IOException {
        this.authorizer = authorizer;
        this.socket = new ServerSocket(port);
    }

    public void setServiceProvider(String name, ServiceAgent agent) {
        providers.put(name, agent);
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void start() {
        new Thread() {
            public void run() {
                while (true) {
                    try (Socket client = socket.accept()) {
                        write(client, answer(new ObjectInputStream(client.getInputStream())));
                    } catch (IOException e) {
                        // the client is gone, or the answer cannot be sent
                    }
                }
            }
        }.start();
    }

    private static void write(Socket socket, Object object) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        out.writeObject(object);
        out.flush();
    }

    private Object answer(ObjectInputStream in) {
        try {
            Call call = (Call)in.readObject();
            call.user = authorizer.authorize(call.target, call.login, call.password);
            ServerUtils.user.set(call.user);
            ((ServiceAgent)providers.get(call.service)).handleCall(call.target, call);
            return call.answer;
        } catch (OmeaException e) {
            return e;
        } catch (Exception e) {
            return new OmeaException(e.toString());
        } finally {
            ServerUtils.user.remove();
        }
    }

    /** Client side: throws the exception answered. */
    public static Object call(String host, int port, Call call) throws Exception {
        try (Socket socket = new Socket(host, port)) {
            write(socket, call);
            Object answer = new ObjectInputStream(socket.getInputStream()).readObject();
            if (answer instanceof OmeaException) {
                throw (OmeaException)answer;
            }
            return answer;
        }
    }
}
