// Stand-in for the maker's class.
package torn.omea.net;

public interface User extends java.io.Serializable {
}
