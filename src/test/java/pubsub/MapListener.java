/*
 * Stores blocks in a concurrent map and turns each event into a log string with a prefix, such as
 * "info stopped" or "verbose connected …", which the tests search for. Pub/sub messages are kept
 * apart as "topic:text". Copy-on-write lists let a test read the log while node callbacks are
 * still adding to it.
 */
package pubsub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Listener that keeps blocks in a map and records what the node tells it. */
class MapListener implements Listener {
    final Map<String, byte[]> blocks = new ConcurrentHashMap<>();
    final List<String> log = new CopyOnWriteArrayList<>();
    final List<String> messages = new CopyOnWriteArrayList<>();

    @Override public void blockDelete(String key) { blocks.remove(key); }
    @Override public byte[] blockGet(String key) { return blocks.get(key); }
    @Override public boolean blockHas(String key) { return blocks.containsKey(key); }
    @Override public void blockPut(String key, byte[] value) { blocks.put(key, value); }
    @Override public long blockSize(String key) { return blocks.get(key).length; }
    @Override public void error(String msg) { log.add("error " + msg); }
    @Override public void info(String msg) { log.add("info " + msg); }
    /**
     * The payload becomes text in the platform charset, so "hello" on topic news is stored as
     * "news:hello".
     */
    @Override public void pubsub(String topic, byte[] msg) { messages.add(topic + ":" + new String(msg)); }
    @Override public void reachablePrivate() { log.add("reachable private"); }
    @Override public void reachablePublic() { log.add("reachable public"); }
    @Override public void reachableUnknown() { log.add("reachable unknown"); }
    @Override public void verbose(String msg) { log.add("verbose " + msg); }
}
