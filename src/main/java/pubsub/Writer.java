/*
 * Java handle for a native object that holds a WriterStream field and offers a native read into a
 * byte buffer the caller supplies. The public constructor allocates the native object through
 * __New, and the package-private one wraps an existing refnum.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Writer implements Seq.Proxy {
    static { Pubsub.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    Writer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Writer() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native WriterStream getWriter();
    public final native void setWriter(WriterStream v);
    
    public native long read(byte[] b) throws Exception;
    
    /**
     * Equality defers to WriterStream.equals. For the proxy implementation in Pubsub, which does
     * not override equals, that means reference identity.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Writer)) {
            return false;
        }
        Writer that = (Writer)o;
        WriterStream thisWriter = this.getWriter();
        WriterStream thatWriter = that.getWriter();
        if (thisWriter == null) {
            if (thatWriter != null) {
                return false;
            }
        } else if (!thisWriter.equals(thatWriter)) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // Hashes through the WriterStream's own hashCode, and a null writer hashes to 31.
        return Arrays.hashCode(new Object[] {this.getWriter()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Writer").append("{");
        b.append("Writer:").append(this.getWriter()).append(",");
        return b.append("}").toString();
    }
    
}
