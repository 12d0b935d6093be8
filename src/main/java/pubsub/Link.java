/*
 * Pairs a name with a hash string inside a native object addressed by refnum, exposing both
 * through native accessors. Equality, hashing and the text form use only these two values.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Link implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    /**
     * Identifies the native object. equals never compares it, so distinct proxies with equal Name
     * and Hash are equal.
     */
    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    Link(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public Link() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }

    private static native int __New();

    public final native String getName();

    public final native void setName(String v);

    public final native String getHash();

    public final native void setHash(String v);

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Link)) {
            return false;
        }
        Link that = (Link) o;
        String thisName = this.getName();
        String thatName = that.getName();
        // Name and then Hash are checked with the same null-safe pattern, in which two nulls count
        // as equal.
        if (thisName == null) {
            if (thatName != null) {
                return false;
            }
        } else if (!thisName.equals(thatName)) {
            return false;
        }
        String thisHash = this.getHash();
        String thatHash = that.getHash();
        if (thisHash == null) {
            if (thatHash != null) {
                return false;
            }
        } else if (!thisHash.equals(thatHash)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // For example, Name "a" and Hash null give (31+97)*31 = 3968.
        return Arrays.hashCode(new Object[] {getName(), getHash()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Link").append("{");
        b.append("Name:").append(getName()).append(",");
        b.append("Hash:").append(getHash()).append(",");
        return b.append("}").toString();
    }
}
