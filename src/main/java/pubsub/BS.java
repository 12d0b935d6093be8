/*
 * Proxy for a native object that exposes no readable fields. The public constructor allocates the
 * object through __New, and hashOnRead passes a boolean to it.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class BS implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    BS(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public BS() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public native void hashOnRead(boolean enabled);

    @Override
    public boolean equals(Object o) {
        // There are no fields to compare, so any two BS instances are equal, and hashCode returns
        // 1, the hash of an empty array, for every one of them.
        if (o == null || !(o instanceof BS)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("BS").append("{");
        return b.append("}").toString();
    }
}
