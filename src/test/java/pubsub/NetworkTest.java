/*
 * Tests Node networking: the daemon's lifecycle, swarm connect and disconnect, identity queries,
 * pub/sub delivery, and calls that fail on bad input or before a daemon runs. Two shared nodes, a
 * and b, are started and connected once before all tests and stopped after them. Tests that need
 * exact peer counts or a stopped node start their own through Nodes.
 * publishedMessageReachesTheOtherNode expects lb.messages to hold exactly one entry, so no other
 * test may publish to b.
 */
package pubsub;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkTest {
    static MapListener la = new MapListener(), lb = new MapListener();
    static Node a, b;

    @BeforeAll
    static void start() throws Exception {
        a = Nodes.start(la);
        b = Nodes.start(lb);
        assertTrue(a.swarmConnect(Nodes.address(b), 10));
    }

    @AfterAll
    static void stop() throws Exception {
        a.setRunning(false);
        b.setRunning(false);
    }

    @Test
    void daemonRunsUntilRunningIsFalse() throws Exception {
        MapListener listener = new MapListener();
        Node node = Nodes.start(listener);
        assertTrue(node.getRunning());
        // The daemon is expected to log an info line naming its own tcp port; the whole log is the
        // failure message.
        assertTrue(listener.log.stream().anyMatch(m -> m.startsWith("info") && m.contains("/tcp/" + node.getPort())), listener.log.toString());
        node.setRunning(false);
        // Waits up to 50 times 50 ms, about 2.5 seconds, for the daemon to log "info stopped".
        for (int i = 0; i < 50 && !listener.log.contains("info stopped"); i++) {
            Thread.sleep(50);
        }
        assertTrue(listener.log.contains("info stopped"));
        assertThrows(Exception.class, node::id);
    }

    @Test
    void swarmConnectsDescribesAndDisconnects() throws Exception {
        MapListener listener = new MapListener();
        Node c = Nodes.start(listener);
        try {
            assertTrue(c.swarmConnect(Nodes.address(a), 10));
            assertTrue(c.isConnected(a.getPeerID()));
            // c is new and has dialled only a, so exactly one peer is expected.
            assertEquals(1, c.swarmPeers());
            String info = c.swarmPeer(a.getPeerID());
            assertTrue(info.contains("\"Peer\":\"" + a.getPeerID() + "\""), info);
            assertTrue(info.contains("/tcp/" + a.getPort()), info);
            assertTrue(listener.log.stream().anyMatch(m -> m.startsWith("verbose connected " + a.getPeerID())));
            assertTrue(c.swarmDisconnect(a.getPeerID()));
            assertFalse(c.isConnected(a.getPeerID()));
            // A second disconnect returns false because the peer is no longer connected.
            assertFalse(c.swarmDisconnect(a.getPeerID()));
            assertThrows(Exception.class, () -> c.swarmPeer(a.getPeerID()));
            c.setRunning(false);
            // Gives c time to shut down, after which a can no longer connect to its address.
            Thread.sleep(300);
            assertFalse(a.swarmConnect(Nodes.address(c), 2));
        } finally {
            c.setRunning(false);
        }
    }

    @Test
    void idDescribesThisNodeAndAnother() throws Exception {
        String own = a.id();
        assertTrue(own.contains("\"ID\":\"" + a.getPeerID() + "\""), own);
        assertTrue(own.contains("\"PublicKey\":\"" + a.getPublicKey() + "\""), own);
        String other = a.idWithTimeout(b.getPeerID(), 10);
        assertTrue(other.contains("\"ID\":\"" + b.getPeerID() + "\""), other);
        // "pubsub-test" is the agent that Nodes.start sets on every node it starts.
        assertTrue(other.contains("\"AgentVersion\":\"pubsub-test\""), other);
        assertTrue(other.contains("\"PublicKey\":\"" + b.getPublicKey() + "\""), other);
        assertEquals(other, a.pidInfo(b.getPeerID()));
    }

    @Test
    void publishedMessageReachesTheOtherNode() throws Exception {
        b.subscribe("news");
        List<String> peers = new ArrayList<>();
        // Polls up to 100 times at 100 ms until a sees a peer on the topic; b must be that peer
        // and the only one.
        for (int i = 0; i < 100 && peers.isEmpty(); i++) {
            Thread.sleep(100);
            a.topicPeers(peers::add, "news");
        }
        assertEquals(List.of(b.getPeerID()), peers);
        a.publish("news", "hello".getBytes());
        for (int i = 0; i < 100 && lb.messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // Both logs go into the failure message to show why delivery did not happen.
        assertEquals(List.of("news:hello"), lb.messages, lb.log + " " + la.log);
    }

    @Test
    void callsFailOnBadInputOrBeforeDaemon() throws Exception {
        assertThrows(Exception.class, () -> a.swarmConnect("/ip4/127.0.0.1/tcp/notaport", 1));
        assertThrows(Exception.class, () -> a.swarmConnect("/ip4/127.0.0.1/tcp/1", 1));
        assertThrows(Exception.class, () -> a.isConnected("nope"));
        // idle has an identity but no running daemon: swarmPeers answers 0 while connecting,
        // publishing, subscribing and remote id lookups are expected to throw.
        Node idle = new Node(new MapListener());
        idle.identity();
        assertEquals(0, idle.swarmPeers());
        assertThrows(Exception.class, () -> idle.swarmConnect(Nodes.address(a), 1));
        assertThrows(Exception.class, () -> idle.publish("news", new byte[1]));
        assertThrows(Exception.class, () -> idle.subscribe("news"));
        assertThrows(Exception.class, () -> idle.idWithTimeout(a.getPeerID(), 1));
    }
}
