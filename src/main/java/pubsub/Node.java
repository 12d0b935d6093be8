/*
 * Front end to a native node object. The public constructor passes a Listener to __NewNode and
 * keeps the returned refnum. Configuration values are then read and written through native
 * accessors: grace period, water marks, port, peer ID, keys, repo path, agent, running flag and
 * listener. Operations such as adding files, publishing, subscribing and swarm connections are
 * native calls that declare Exception. Several operations take callback objects, among them
 * LoaderClose, LsInfoClose, WriterStream and PubsubPeer. equals, hashCode and toString read all
 * eleven fields live.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Node implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    /**
     * Handle of the native node, final and registered with Seq in both constructors.
     */
    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * The listener is handed to native code at creation; getListener and setListener can read it
     * back or swap it later.
     */
    public Node(Listener listener) {
        this.refnum = __NewNode(listener);
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewNode(Listener listener);

    /**
     * Adopts an existing native node by refnum without allocating a new one. It is
     * package-private, so only this package can call it.
     */
    Node(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public final native String getGracePeriod();

    public final native void setGracePeriod(String v);

    public final native long getLowWater();

    public final native void setLowWater(long v);

    public final native long getHighWater();

    public final native void setHighWater(long v);

    public final native long getPort();

    public final native void setPort(long v);

    public final native String getPeerID();

    public final native void setPeerID(String v);

    public final native String getPrivateKey();

    public final native void setPrivateKey(String v);

    public final native String getPublicKey();

    public final native void setPublicKey(String v);

    public final native String getRepoPath();

    public final native void setRepoPath(String v);

    public final native String getAgent();

    public final native void setAgent(String v);

    public final native boolean getRunning();

    public final native void setRunning(boolean v);

    public final native Listener getListener();

    public final native void setListener(Listener v);

    public native String addFile(String path) throws Exception;

    public native void cidCheck(String cid) throws Exception;

    public native void daemon() throws Exception;

    /**
     * The close callback travels with the cid. The returned Loader is a separate proxy holding its
     * own refnum.
     */
    public native Loader getLoader(String cid, LoaderClose close) throws Exception;

    public native String getRawPrivateKey() throws Exception;

    public native Reader getReader(String cid) throws Exception;

    public native String id() throws Exception;

    public native String idWithTimeout(String pid, int timeout) throws Exception;

    public native void identity() throws Exception;

    public native boolean isConnected(String pid) throws Exception;

    /**
     * LsInfoClose extends LoaderClose, so the callback passed here offers both lsInfo and close.
     */
    public native void ls(String cid, LsInfoClose info) throws Exception;

    public native void pidCheck(String pid) throws Exception;

    public native String pidInfo(String pid) throws Exception;

    public native void publish(String topic, byte[] data) throws Exception;

    public native void rm(String cid) throws Exception;

    public native String stream(WriterStream stream) throws Exception;

    public native void subscribe(String topic) throws Exception;

    public native boolean swarmConnect(String addr, int timeout) throws Exception;

    public native boolean swarmDisconnect(String pid) throws Exception;

    public native String swarmPeer(String peerID) throws Exception;

    /**
     * Unlike the other operations, swarmPeers declares no exception and returns a long directly.
     */
    public native long swarmPeers();

    /**
     * Takes the PubsubPeer first and the topic second, whereas publish and subscribe take the
     * topic first.
     */
    public native void topicPeers(PubsubPeer pubsubPeer, String topic) throws Exception;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Node)) {
            return false;
        }
        Node that = (Node) o;
        // Fields are compared in declaration order, and the first difference returns false. A
        // comparison of two equal nodes costs 22 native getter calls.
        String thisGracePeriod = this.getGracePeriod();
        String thatGracePeriod = that.getGracePeriod();
        if (thisGracePeriod == null) {
            if (thatGracePeriod != null) {
                return false;
            }
        } else if (!thisGracePeriod.equals(thatGracePeriod)) {
            return false;
        }
        // LowWater, HighWater and Port are primitive longs compared with !=, so they need no null
        // checks.
        if (this.getLowWater() != that.getLowWater()) {
            return false;
        }
        if (this.getHighWater() != that.getHighWater()) {
            return false;
        }
        if (this.getPort() != that.getPort()) {
            return false;
        }
        String thisPeerID = this.getPeerID();
        String thatPeerID = that.getPeerID();
        if (thisPeerID == null) {
            if (thatPeerID != null) {
                return false;
            }
        } else if (!thisPeerID.equals(thatPeerID)) {
            return false;
        }
        String thisPrivateKey = this.getPrivateKey();
        String thatPrivateKey = that.getPrivateKey();
        if (thisPrivateKey == null) {
            if (thatPrivateKey != null) {
                return false;
            }
        } else if (!thisPrivateKey.equals(thatPrivateKey)) {
            return false;
        }
        String thisPublicKey = this.getPublicKey();
        String thatPublicKey = that.getPublicKey();
        if (thisPublicKey == null) {
            if (thatPublicKey != null) {
                return false;
            }
        } else if (!thisPublicKey.equals(thatPublicKey)) {
            return false;
        }
        String thisRepoPath = this.getRepoPath();
        String thatRepoPath = that.getRepoPath();
        if (thisRepoPath == null) {
            if (thatRepoPath != null) {
                return false;
            }
        } else if (!thisRepoPath.equals(thatRepoPath)) {
            return false;
        }
        String thisAgent = this.getAgent();
        String thatAgent = that.getAgent();
        if (thisAgent == null) {
            if (thatAgent != null) {
                return false;
            }
        } else if (!thisAgent.equals(thatAgent)) {
            return false;
        }
        // Running is a primitive boolean. The Listener comparison that follows relies on the
        // listener's own equals.
        if (this.getRunning() != that.getRunning()) {
            return false;
        }
        Listener thisListener = this.getListener();
        Listener thatListener = that.getListener();
        if (thisListener == null) {
            if (thatListener != null) {
                return false;
            }
        } else if (!thisListener.equals(thatListener)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The eleven values are folded as 31*h + element, starting from h = 1. Long fields box to
        // Long, so a port of 4001 contributes 4001. Booleans box to 1231 or 1237, and null strings
        // or a null listener contribute 0.
        return Arrays.hashCode(new Object[] {getGracePeriod(), getLowWater(), getHighWater(), getPort(), getPeerID(), getPrivateKey(), getPublicKey(), getRepoPath(), getAgent(), getRunning(), getListener()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Node").append("{");
        b.append("GracePeriod:").append(getGracePeriod()).append(",");
        b.append("LowWater:").append(getLowWater()).append(",");
        b.append("HighWater:").append(getHighWater()).append(",");
        b.append("Port:").append(getPort()).append(",");
        b.append("PeerID:").append(getPeerID()).append(",");
        b.append("PrivateKey:").append(getPrivateKey()).append(",");
        b.append("PublicKey:").append(getPublicKey()).append(",");
        b.append("RepoPath:").append(getRepoPath()).append(",");
        b.append("Agent:").append(getAgent()).append(",");
        b.append("Running:").append(getRunning()).append(",");
        b.append("Listener:").append(getListener()).append(",");
        // The output lists all eleven fields, each followed by a comma, before the closing brace.
        return b.append("}").toString();
    }
}
