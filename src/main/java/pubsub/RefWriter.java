/*
 * Java handle for a native object holding three settings, Unique, MaxDepth and PrintFmt, each read
 * and written only through native accessors. The public constructor allocates the native object
 * with __New, and the package-private one wraps an existing refnum.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class RefWriter implements Seq.Proxy {
    static { Pubsub.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    RefWriter(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public RefWriter() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native boolean getUnique();
    public final native void setUnique(boolean v);
    
    public final native long getMaxDepth();
    public final native void setMaxDepth(long v);
    
    public final native String getPrintFmt();
    public final native void setPrintFmt(String v);
    
    /**
     * Value equality over the three settings. PrintFmt is compared null-safely, so two handles
     * whose formats are both null count as equal.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RefWriter)) {
            return false;
        }
        RefWriter that = (RefWriter)o;
        if (this.getUnique() != that.getUnique()) {
            return false;
        }
        if (this.getMaxDepth() != that.getMaxDepth()) {
            return false;
        }
        String thisPrintFmt = this.getPrintFmt();
        String thatPrintFmt = that.getPrintFmt();
        if (thisPrintFmt == null) {
            if (thatPrintFmt != null) {
                return false;
            }
        } else if (!thisPrintFmt.equals(thatPrintFmt)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Arrays.hashCode works here because every element is a boxed value or a String, each
        // hashed by content, so instances that are equal under equals get equal hashes.
        return Arrays.hashCode(new Object[] {this.getUnique(), this.getMaxDepth(), this.getPrintFmt()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("RefWriter").append("{");
        b.append("Unique:").append(this.getUnique()).append(",");
        b.append("MaxDepth:").append(this.getMaxDepth()).append(",");
        // A trailing comma comes before the closing brace, e.g.
        // RefWriter{Unique:true,MaxDepth:3,PrintFmt:x,}.
        b.append("PrintFmt:").append(this.getPrintFmt()).append(",");
        return b.append("}").toString();
    }
    
}
