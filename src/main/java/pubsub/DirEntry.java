/*
 * Carries a name, an integer type and an error value in a native object addressed by refnum, each
 * read and written through native accessors. equals, hashCode and toString combine all three live
 * values.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class DirEntry implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    DirEntry(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public DirEntry() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getName();

    public final native void setName(String v);

    public final native int getType();

    public final native void setType(int v);

    public final native Exception getErr();

    public final native void setErr(Exception v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DirEntry)) {
            return false;
        }
        DirEntry that = (DirEntry) o;
        String thisName = this.getName();
        String thatName = that.getName();
        if (thisName == null) {
            if (thatName != null) {
                return false;
            }
        } else if (!thisName.equals(thatName)) {
            return false;
        }
        // Type is a primitive int and is compared directly.
        if (this.getType() != that.getType()) {
            return false;
        }
        Exception thisErr = this.getErr();
        Exception thatErr = that.getErr();
        // Throwable does not override equals. Unless getErr returns a subclass that does, two
        // non-null errors match only when they are the same object.
        if (thisErr == null) {
            if (thatErr != null) {
                return false;
            }
        } else if (!thisErr.equals(thatErr)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Type is boxed to Integer, whose hash is the value itself, and a null name or error
        // contributes 0. For example, Name "a", Type 1 and Err null give (31*(31+97)+1)*31 =
        // 123039.
        return Arrays.hashCode(new Object[] {getName(), getType(), getErr()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("DirEntry").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Type:").append(getType()).append(",");
        b.append("Err:").append(getErr()).append(",");
        return b.append("}").toString();
    }
}
