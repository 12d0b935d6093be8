/*
 * Holds a size, a byte buffer and a read count in a native object addressed by refnum. load and
 * seek each take a LoaderClose callback, and they and close declare Exception for native failures.
 * equals and hashCode treat the buffer by its content, not its identity.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Loader implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Loader(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Loader() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native long getSize();

    public final native void setSize(long v);

    public final native byte[] getData();

    public final native void setData(byte[] v);

    public final native long getRead();

    public final native void setRead(long v);

    public native void close() throws Exception;

    public native void load(long size, LoaderClose close) throws Exception;

    public native void seek(long offset, LoaderClose close) throws Exception;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Loader)) {
            return false;
        }
        Loader that = (Loader) o;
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

    @Override
    public int hashCode() {
        // deepHashCode hashes the byte array by its content, which keeps hashCode consistent with
        // the Arrays.equals check. Plain Arrays.hashCode would use the array's identity hash here.
        return Arrays.deepHashCode(new Object[] {getSize(), getData(), getRead()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Loader").append("{");
        b.append("Size:").append(getSize()).append(",");
        b.append("Data:").append(getData()).append(",");
        b.append("Read:").append(getRead()).append(",");
        return b.append("}").toString();
    }
}
