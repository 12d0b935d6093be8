/*
 * Proxy for a native object that offers nothing beyond allocation. The public constructor creates
 * the object through __New, and the package-private constructor wraps an existing refnum.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class ConnInfos implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    ConnInfos(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public ConnInfos() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    @Override
    public boolean equals(Object o) {
        // Nothing is compared, so every ConnInfos equals every other one, which matches the
        // constant 1 returned by hashCode.
        if (o == null || !(o instanceof ConnInfos)) {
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
        b.append("ConnInfos").append("{");
        return b.append("}").toString();
    }
}
