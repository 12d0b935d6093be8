/*
 * Java handle for a native object offering gcRequested and hashOnRead, with no readable fields.
 * The public constructor allocates it through __New.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class VerifBSGC implements Seq.Proxy {
    static { Pubsub.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    VerifBSGC(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public VerifBSGC() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public native boolean gcRequested();
    
    public native void hashOnRead(boolean enabled);
    
    /**
     * No state is compared, not even the gcRequested result, so any two non-null VerifBSGC
     * instances are equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VerifBSGC)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Every instance hashes to 1, the hash of an empty array, which matches the all-equal rule
        // in equals.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VerifBSGC").append("{");
        return b.append("}").toString();
    }
    
}
