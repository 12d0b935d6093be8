/*
 * Builds a node with an identity, a free port, connection limits and the agent "pubsub-test", runs
 * its daemon on a new thread and waits briefly for it to report running. address gives the
 * multiaddr that other nodes dial.
 */
package pubsub;

import java.net.ServerSocket;

/** Starts nodes on 127.0.0.1 with ports of their own, each daemon on its own thread. */
final class Nodes {
    private Nodes() {}

    static Node start(MapListener listener) throws Exception {
        Node node = new Node(listener);
        node.identity();
        try (ServerSocket socket = new ServerSocket(0)) {
            node.setPort(socket.getLocalPort());
        }
        node.setGracePeriod("20s");
        node.setLowWater(10);
        node.setHighWater(20);
        node.setAgent("pubsub-test");
        // An exception from daemon is passed to listener.error, so it appears in the log as "error
        // …".
        new Thread(() -> {
            try {
                node.daemon();
            } catch (Exception e) {
                listener.error(e.toString());
            }
        }).start();
        // Waits at most 100 times 50 ms, about 5 seconds, and returns the node even if it never
        // reported running.
        for (int i = 0; i < 100 && !node.getRunning(); i++) {
            Thread.sleep(50);
        }
        return node;
    }

    static String address(Node node) {
        return "/ip4/127.0.0.1/tcp/" + node.getPort() + "/p2p/" + node.getPeerID();
    }
}
