/*
 * Wraps a native object, identified by an integer refnum, and exposes its trickle, raw-leaves,
 * no-copy and chunker settings as getter and setter pairs. Each getter and setter is a native
 * call. equals, hashCode and toString are computed from those four live values rather than from
 * refnum, so their results change whenever a setter runs.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Adder implements Seq.Proxy {
    static {
        // Runs Pubsub.touch() once, when the class is first initialised and before any Adder
        // exists.
        Pubsub.touch();
    }

    /**
     * Handle of the native object. It is fixed for the proxy's lifetime and ignored by equals and
     * hashCode.
     */
    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * This is the only constructor and it is package-private, so callers outside the package
     * cannot build an Adder themselves. The refnum is registered with Seq at once.
     */
    Adder(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public final native boolean getTrickle();

    public final native void setTrickle(boolean v);

    public final native boolean getRawLeaves();

    public final native void setRawLeaves(boolean v);

    public final native boolean getNoCopy();

    public final native void setNoCopy(boolean v);

    public final native String getChunker();

    public final native void setChunker(String v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Adder)) {
            return false;
        }
        Adder that = (Adder) o;
        if (this.getTrickle() != that.getTrickle()) {
            return false;
        }
        if (this.getRawLeaves() != that.getRawLeaves()) {
            return false;
        }
        if (this.getNoCopy() != that.getNoCopy()) {
            return false;
        }
        String thisChunker = this.getChunker();
        String thatChunker = that.getChunker();
        if (thisChunker == null) {
            if (thatChunker != null) {
                return false;
            }
        } else if (!thisChunker.equals(thatChunker)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Booleans box to 1231 for true and 1237 for false, and a null chunker adds 0. For
        // example, Trickle=true with the other flags false and a null chunker gives
        // 31*(31*(31*(31+1231)+1237)+1237) = 38823346.
        return Arrays.hashCode(new Object[] {getTrickle(), getRawLeaves(), getNoCopy(), getChunker()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Adder").append("{");
        b.append("Trickle:").append(getTrickle()).append(",");
        b.append("RawLeaves:").append(getRawLeaves()).append(",");
        b.append("NoCopy:").append(getNoCopy()).append(",");
        b.append("Chunker:").append(getChunker()).append(",");
        return b.append("}").toString();
    }
}
