package pubsub;

/**
 * Passed to the Node and Datastore constructors and held through their setListener.
 */
public interface Listener {

    void blockDelete(String key);

    byte[] blockGet(String key);

    boolean blockHas(String key);

    void blockPut(String key, byte[] value);

    long blockSize(String key);

    void error(String p0);

    void info(String p0);

    void pubsub(String p0, byte[] p1);

    void reachablePrivate();

    void reachablePublic();

    void reachableUnknown();

    void verbose(String p0);
}
