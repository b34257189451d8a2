// Stand-in for the maker's class.
package torn.omea.net;

public class Server {
}
