/*
 * Holds four strings in a native object reached by refnum: ID, public key, agent version and
 * protocol version. The public constructor allocates a new object through __New, and the
 * package-private constructor adopts an existing refnum. Every accessor crosses to native code.
 * equals, hashCode and toString read all four values afresh on each call, so their results follow
 * any later setter.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class IdOutput implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    /**
     * Native handle, registered with Seq in both constructors and never reassigned.
     */
    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    IdOutput(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public IdOutput() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getID();

    public final native void setID(String v);

    public final native String getPublicKey();

    public final native void setPublicKey(String v);

    public final native String getAgentVersion();

    public final native void setAgentVersion(String v);

    public final native String getProtocolVersion();

    public final native void setProtocolVersion(String v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof IdOutput)) {
            return false;
        }
        IdOutput that = (IdOutput) o;
        String thisID = this.getID();
        String thatID = that.getID();
        // Each of the four fields uses the same null-safe check: both null passes, one null fails,
        // and otherwise String.equals decides. The first mismatch returns false without reading
        // the remaining fields.
        if (thisID == null) {
            if (thatID != null) {
                return false;
            }
        } else if (!thisID.equals(thatID)) {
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
        String thisAgentVersion = this.getAgentVersion();
        String thatAgentVersion = that.getAgentVersion();
        if (thisAgentVersion == null) {
            if (thatAgentVersion != null) {
                return false;
            }
        } else if (!thisAgentVersion.equals(thatAgentVersion)) {
            return false;
        }
        String thisProtocolVersion = this.getProtocolVersion();
        String thatProtocolVersion = that.getProtocolVersion();
        if (thisProtocolVersion == null) {
            if (thatProtocolVersion != null) {
                return false;
            }
        } else if (!thisProtocolVersion.equals(thatProtocolVersion)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null strings hash as 0, so an IdOutput whose fields are all null hashes to 31^4 =
        // 923521.
        return Arrays.hashCode(new Object[] {getID(), getPublicKey(), getAgentVersion(), getProtocolVersion()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("IdOutput").append("{");
        b.append("ID:").append(getID()).append(",");
        b.append("PublicKey:").append(getPublicKey()).append(",");
        b.append("AgentVersion:").append(getAgentVersion()).append(",");
        b.append("ProtocolVersion:").append(getProtocolVersion()).append(",");
        // The text ends with a comma before the closing brace, for example
        // IdOutput{ID:x,PublicKey:null,AgentVersion:null,ProtocolVersion:null,}.
        return b.append("}").toString();
    }
}
