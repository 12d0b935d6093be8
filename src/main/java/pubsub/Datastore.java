/*
 * Wraps a native object built from a caller-supplied Listener. The public constructor hands that
 * listener to __NewDatastore and keeps the returned refnum. The listener can be read back or
 * replaced later, and close declares Exception for failures on the native side. Equality and
 * hashing depend only on the listener.
 */
package pubsub;

import go.Seq;

import java.util.Arrays;

public final class Datastore implements Seq.Proxy {
    static {
        Pubsub.touch();
    }

    private final int refnum;

    @Override
    public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public Datastore(Listener l) {
        this.refnum = __NewDatastore(l);
        Seq.trackGoRef(refnum, this);
    }

    private static native int __NewDatastore(Listener l);

    Datastore(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public final native Listener getListener();

    public final native void setListener(Listener v);

    public native void close() throws Exception;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Datastore)) {
            return false;
        }
        Datastore that = (Datastore) o;
        Listener thisListener = this.getListener();
        Listener thatListener = that.getListener();
        // Listener is an interface, so whether two listeners match is decided by the
        // implementation's equals, which defaults to identity.
        if (thisListener == null) {
            if (thatListener != null) {
                return false;
            }
        } else if (!thisListener.equals(thatListener)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {getListener()});
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Datastore").append("{");
        b.append("Listener:").append(getListener()).append(",");
        return b.append("}").toString();
    }
}
