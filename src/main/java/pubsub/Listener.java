/*
 * Callback contract that callers implement and pass to the Node and Datastore constructors. The
 * shown code only stores, returns and compares it.
 */
package pubsub;

public interface Listener {

    void blockDelete(String key);

    byte[] blockGet(String key);

    boolean blockHas(String key);

    void blockPut(String key, byte[] value);

    long blockSize(String key);

    void error(String msg);

    void info(String msg);

    void pubsub(String topic, byte[] msg);

    void reachablePrivate();

    void reachablePublic();

    void reachableUnknown();

    void verbose(String msg);
}
