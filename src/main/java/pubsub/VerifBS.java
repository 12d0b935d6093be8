/*
 * Java handle for a native object whose only operation is hashOnRead; it exposes no readable
 * fields, so all instances compare alike.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class VerifBS implements Seq.Proxy {
    static { Pubsub.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    VerifBS(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public VerifBS() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public native void hashOnRead(boolean enabled);
    
    /**
     * With nothing to compare, every non-null VerifBS equals every other one, even handles to
     * different native objects.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VerifBS)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // An empty array always hashes to 1, which keeps hashCode consistent with all instances
        // being equal.
        return Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VerifBS").append("{");
        return b.append("}").toString();
    }
    
}
