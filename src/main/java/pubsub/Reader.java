/*
 * Java handle for a native reader object whose Size, Data and Read fields are reached only through
 * native getters and setters. The public constructor allocates a fresh native object with __New,
 * and the package-private one wraps an existing refnum. equals, hashCode and toString fetch
 * current field values natively on each call, so their results can change as the native state
 * changes.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Reader implements Seq.Proxy {
    static { Pubsub.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    /**
     * Both constructors register the wrapper with Seq.trackGoRef; this one skips __New because the
     * refnum already exists.
     */
    Reader(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public Reader() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    public final native long getSize();
    public final native void setSize(long v);
    
    public final native byte[] getData();
    public final native void setData(byte[] v);
    
    public final native long getRead();
    public final native void setRead(long v);
    
    public native void close() throws Exception;
    
    public native void load(long all) throws Exception;
    
    public native void readAt(long offset, long size) throws Exception;
    
    public native void seek(long offset) throws Exception;
    
    /**
     * Equality compares field values, not refnums. Two handles to different native readers are
     * equal when Size, Read and the contents of Data all match.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Reader)) {
            return false;
        }
        Reader that = (Reader)o;
        if (this.getSize() != that.getSize()) {
            return false;
        }
        byte[] thisData = this.getData();
        byte[] thatData = that.getData();
        if (thisData == null) {
            if (thatData != null) {
                return false;
            }
        } else if (!Arrays.equals(thisData, thatData)) {
            return false;
        }
        if (this.getRead() != that.getRead()) {
            return false;
        }
        return true;
    }
    
    @Override public int hashCode() {
        // deepHashCode hashes the byte array by content, which matches the Arrays.equals check in
        // equals. Arrays.hashCode would use the array's identity hash instead.
        return Arrays.deepHashCode(new Object[] {this.getSize(), this.getData(), this.getRead()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Reader").append("{");
        b.append("Size:").append(this.getSize()).append(",");
        // Appending a byte[] prints its type and identity hash, not its bytes.
        b.append("Data:").append(this.getData()).append(",");
        b.append("Read:").append(this.getRead()).append(",");
        return b.append("}").toString();
    }
    
}
