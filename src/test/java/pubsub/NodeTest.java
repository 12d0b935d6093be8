/*
 * Tests Node configuration, identity, id checks and the plain value types. Settings made before
 * identity are read back unchanged. identity either creates a key or, given a private key, derives
 * the same peer ID, public key and raw private key as the node it came from; both new Node and
 * Pubsub.newNode are used. Value types are checked for equals, hashCode and their toString format;
 * the block store and datastore types are only built and called, and must not throw.
 */
package pubsub;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import org.junit.jupiter.api.Test;

class NodeTest {
    /**
     * A fixed content ID that cidCheck must accept; with an x appended it must fail pidCheck.
     */
    static final String CID = "QmdfTbBqBPQ7VNxZEYEj14VmRuZBkqFbiwReogJgS1zR1n";

    @Test
    void settingsReadBackAndIdentityIsMadeOrDerived() throws Exception {
        MapListener listener = new MapListener();
        Node node = new Node(listener);
        node.setGracePeriod("30s");
        node.setLowWater(10);
        node.setHighWater(20);
        node.setPort(4001);
        node.setRepoPath("/tmp/repo");
        node.setAgent("agent/1");
        assertEquals("30s", node.getGracePeriod());
        assertEquals(10, node.getLowWater());
        assertEquals(20, node.getHighWater());
        assertEquals(4001, node.getPort());
        assertEquals("/tmp/repo", node.getRepoPath());
        assertEquals("agent/1", node.getAgent());
        assertSame(listener, node.getListener());

        node.identity();
        // A new identity is expected to give a peer ID with this prefix and a raw private key of
        // 64 bytes once Base64-decoded.
        assertTrue(node.getPeerID().startsWith("12D3KooW"), node.getPeerID());
        assertEquals(64, Base64.getDecoder().decode(node.getRawPrivateKey()).length);

        Node again = Pubsub.newNode(new MapListener());
        // Copying the private key onto a second node must reproduce every part of the identity.
        again.setPrivateKey(node.getPrivateKey());
        again.identity();
        assertEquals(node.getPeerID(), again.getPeerID());
        assertEquals(node.getPublicKey(), again.getPublicKey());
        assertEquals(node.getRawPrivateKey(), again.getRawPrivateKey());
    }

    @Test
    void checksRefuseInvalidIds() throws Exception {
        Node node = new Node(new MapListener());
        node.identity();
        node.cidCheck(CID);
        node.pidCheck(node.getPeerID());
        assertThrows(Exception.class, () -> node.cidCheck("not-a-cid"));
        assertThrows(Exception.class, () -> node.cidCheck(""));
        assertThrows(Exception.class, () -> node.pidCheck(CID + "x"));
        assertThrows(Exception.class, () -> node.pidCheck(""));
    }

    @Test
    void identityRefusesABadPrivateKey() {
        Node node = new Node(new MapListener());
        // A private key that identity must refuse; daemon must then fail as well.
        node.setPrivateKey("bm90IGEga2V5");
        assertThrows(Exception.class, node::identity);
        assertThrows(Exception.class, node::daemon);
    }

    @Test
    void valueTypesHoldAndCompare() throws Exception {
        ConnInfo a = new ConnInfo(), b = new ConnInfo();
        for (ConnInfo c : new ConnInfo[] {a, b}) {
            c.setAddr("/ip4/127.0.0.1/tcp/1");
            c.setPeer("p");
            c.setLatency(5);
            c.setMuxer("/yamux/1.0.0");
        }
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // toString lists each field as Name:value, and a comma follows each field, the last one
        // included.
        assertEquals("ConnInfo{Addr:/ip4/127.0.0.1/tcp/1,Peer:p,Latency:5,Muxer:/yamux/1.0.0,}", a.toString());
        b.setLatency(6);
        assertNotEquals(a, b);

        IdOutput id = new IdOutput();
        id.setID("i");
        id.setPublicKey("k");
        id.setAgentVersion("a");
        id.setProtocolVersion("v");
        assertEquals("IdOutput{ID:i,PublicKey:k,AgentVersion:a,ProtocolVersion:v,}", id.toString());
        Link link = new Link();
        link.setName("n");
        link.setHash(CID);
        assertEquals(CID, link.getHash());
        DirEntry entry = new DirEntry();
        entry.setName("d");
        entry.setType((int) Pubsub.TDirectory);
        // Setting the type to TDirectory must give one more than a fresh DirEntry's type.
        assertEquals(new DirEntry().getType() + 1, entry.getType());
        RefWriter refs = new RefWriter();
        refs.setUnique(true);
        refs.setMaxDepth(-1);
        refs.setPrintFmt("<dst>");
        assertEquals("RefWriter{Unique:true,MaxDepth:-1,PrintFmt:<dst>,}", refs.toString());
        StreamInfo stream = new StreamInfo();
        stream.setProtocol("/ipfs/bitswap");
        assertEquals("/ipfs/bitswap", stream.getProtocol());
        assertEquals(new ConnInfos(), new ConnInfos());

        // These calls are only expected to finish without throwing.
        new BS().hashOnRead(true);
        new VerifBS().hashOnRead(true);
        VerifBSGC gc = new VerifBSGC();
        gc.hashOnRead(true);
        assertFalse(gc.gcRequested());
        new Datastore(new MapListener()).close();
        Pubsub.newDatastore(new MapListener()).close();
    }
}
