/*
 * Keeps address, peer, latency and muxer values in a native object reached through refnum. Callers
 * either wrap an existing refnum or allocate a fresh object with the public constructor, then read
 * and write each value through native getters and setters. equals, hashCode and toString all read
 * the four live values, so two proxies with different refnums compare equal when their values
 * match.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

/**
      ConnInfo is info about a single connection
*/
public final class ConnInfo implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    ConnInfo(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public ConnInfo() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getAddr();

    public final native void setAddr(String v);

    public final native String getPeer();

    public final native void setPeer(String v);

    public final native long getLatency();

    public final native void setLatency(long v);

    public final native String getMuxer();

    public final native void setMuxer(String v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof ConnInfo)) {
            return false;
        }
        ConnInfo that = (ConnInfo) o;
        String thisAddr = this.getAddr();
        String thatAddr = that.getAddr();
        // Null-safe string comparison: two nulls match, null against a non-null string fails, and
        // otherwise String.equals decides. The same pattern repeats for Peer and Muxer.
        if (thisAddr == null) {
            if (thatAddr != null) {
                return false;
            }
        } else if (!thisAddr.equals(thatAddr)) {
            return false;
        }
        String thisPeer = this.getPeer();
        String thatPeer = that.getPeer();
        if (thisPeer == null) {
            if (thatPeer != null) {
                return false;
            }
        } else if (!thisPeer.equals(thatPeer)) {
            return false;
        }
        // Latency is a primitive long, so it is compared with != and needs no null check.
        if (this.getLatency() != that.getLatency()) {
            return false;
        }
        String thisMuxer = this.getMuxer();
        String thatMuxer = that.getMuxer();
        if (thisMuxer == null) {
            if (thatMuxer != null) {
                return false;
            }
        } else if (!thisMuxer.equals(thatMuxer)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // getLatency is boxed to Long before hashing, so a latency of 5 contributes
        // Long.hashCode(5), which is 5.
        return Arrays.hashCode(new Object[] {getAddr(), getPeer(), getLatency(), getMuxer()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ConnInfo").append("{");
        b.append("Addr:").append(getAddr()).append(",");
        b.append("Peer:").append(getPeer()).append(",");
        b.append("Latency:").append(getLatency()).append(",");
        // Every field is followed by a comma, including the last one, giving for example
        // ConnInfo{Addr:a,Peer:p,Latency:5,Muxer:null,}.
        b.append("Muxer:").append(getMuxer()).append(",");
        return b.append("}").toString();
    }
}
