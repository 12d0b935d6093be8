/*
 * Java handle for a native object with a single Protocol string field. The public constructor
 * creates it fresh through __New, and the package-private constructor wraps an existing refnum.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class StreamInfo implements Seq.Proxy {
    static { Pubsub.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    StreamInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public StreamInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native String getProtocol();
    public final native void setProtocol(String v);
    
    /**
     * Two handles are equal when their Protocol values are both null or equal as strings,
     * whichever native objects they point to.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof StreamInfo)) {
            return false;
        }
        StreamInfo that = (StreamInfo)o;
        String thisProtocol = this.getProtocol();
        String thatProtocol = that.getProtocol();
        if (thisProtocol == null) {
            if (thatProtocol != null) {
                return false;
            }
        } else if (!thisProtocol.equals(thatProtocol)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Wrapping the single value in an array means a null Protocol hashes to 31 (31 * 1 + 0)
        // instead of throwing.
        return Arrays.hashCode(new Object[] {this.getProtocol()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("StreamInfo").append("{");
        b.append("Protocol:").append(this.getProtocol()).append(",");
        return b.append("}").toString();
    }
    
}
