// Stand-in for the maker's class.
package torn.omea.framework.core;

public interface OmeaObjectId extends java.io.Serializable {
    OmeaPool getPool();
}
