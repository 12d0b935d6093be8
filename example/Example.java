/*
 * Starts two nodes on loopback, connects the second to the first, copies one file from the first
 * to the second, then sends one pub/sub message between them and shuts both down. MemoryListener
 * gives each node an in-memory block store and prints what the node reports. The shared latch
 * received links the listener's pubsub callback to the final wait in main. start must run on a
 * node before its address is built or any network call is made, because it sets the identity and
 * port and waits for the daemon.
 */
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import pubsub.Listener;
import pubsub.Node;
import pubsub.Reader;

/**
 * Two nodes on 127.0.0.1: the first adds the file named on the command line and
 * the second reads it back; the first publishes a message that the second prints.
 */
public class Example {
    /**
     * A single count, so the first pubsub callback on either node releases the await in main;
     * later countDown calls on a latch already at zero have no effect.
     */
    static final CountDownLatch received = new CountDownLatch(1);

    /** Keeps a node's blocks in memory and prints what the node tells it. */
    static class MemoryListener implements Listener {
        final String name;
        /**
         * The block store, keyed by the strings the node passes in; blockPut keeps the given array
         * itself rather than a copy.
         */
        final Map<String, byte[]> blocks = new ConcurrentHashMap<>();

        MemoryListener(String name) { this.name = name; }

        public void blockDelete(String key) { blocks.remove(key); }
        public byte[] blockGet(String key) { return blocks.get(key); }
        public boolean blockHas(String key) { return blocks.containsKey(key); }
        public void blockPut(String key, byte[] value) { blocks.put(key, value); }
        public long blockSize(String key) { return blocks.get(key).length; }
        public void error(String msg) { System.out.println(name + " error: " + msg); }
        public void info(String msg) { System.out.println(name + ": " + msg); }
        public void pubsub(String topic, byte[] msg) {
            System.out.println(name + " got on " + topic + ": " + new String(msg));
            // Releases the received.await in main, which otherwise gives up after 10 seconds and
            // prints false.
            received.countDown();
        }
        public void reachablePrivate() { System.out.println(name + ": reachable privately"); }
        public void reachablePublic() { System.out.println(name + ": reachable publicly"); }
        public void reachableUnknown() { System.out.println(name + ": reachability unknown"); }
        public void verbose(String msg) { System.out.println(name + ": " + msg); }
    }

    /**
     * Gives the node an identity, a free port and connection settings, runs its blocking daemon on
     * a new thread and returns once the node reports running; this wait has no time limit.
     */
    static Thread start(Node node) throws Exception {
        node.identity();
        // Binding port 0 lets the OS choose a free port; try-with-resources closes this socket
        // before the daemon binds the same port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            node.setPort(socket.getLocalPort());
        }
        node.setGracePeriod("20s");
        node.setLowWater(10);
        node.setHighWater(20);
        node.setAgent("example");
        // daemon() is run on its own thread so start can return while the node keeps serving; its
        // exception is printed rather than thrown to main.
        Thread daemon = new Thread(() -> {
            try {
                node.daemon();
            } catch (Exception e) {
                System.out.println("daemon: " + e);
            }
        });
        daemon.start();
        // Polls every 50 ms until getRunning turns true.
        while (!node.getRunning()) {
            Thread.sleep(50);
        }
        return daemon;
    }

    public static void main(String[] args) throws Exception {
        Node first = new Node(new MemoryListener("first")), second = new Node(new MemoryListener("second"));
        Thread one = start(first), two = start(second);

        String address = "/ip4/127.0.0.1/tcp/" + first.getPort() + "/p2p/" + first.getPeerID();
        System.out.println("connected: " + second.swarmConnect(address, 10));

        String cid = first.addFile(args[0]);
        System.out.println("first added " + args[0] + " as " + cid);
        Reader reader = second.getReader(cid);
        // Passing getSize() asks for the whole content in one load.
        reader.load(reader.getSize());
        // When nothing was read, as for an empty file, an empty array is compared instead of
        // calling getData.
        byte[] data = reader.getRead() == 0 ? new byte[0] : reader.getData();
        System.out.println("second read " + reader.getRead() + " bytes, the same as the file: "
                + Arrays.equals(data, Files.readAllBytes(Path.of(args[0]))));
        reader.close();

        second.subscribe("example");
        // A one-element array, because the lambda below may only capture an effectively final
        // local but still has to record that a peer was seen.
        boolean[] joined = {false};
        // Polls up to 100 times at 100 ms, about 10 seconds, until the first node lists a peer on
        // the topic, so the message is not published before the subscription has reached it.
        for (int i = 0; i < 100 && !joined[0]; i++) {
            Thread.sleep(100);
            first.topicPeers(peer -> joined[0] = true, "example");
        }
        first.publish("example", "hello from the first node".getBytes());
        System.out.println("message arrived: " + received.await(10, TimeUnit.SECONDS));

        // Clearing running ends both daemon loops, and the joins wait for their threads to return.
        first.setRunning(false);
        second.setRunning(false);
        one.join();
        two.join();
        // Go's threads stay attached to the JVM, which would wait for them.
        System.exit(0);
    }
}
