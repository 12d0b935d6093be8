/*
 * Sets up the package: loading this class calls Seq.touch and then the native _init. Every other
 * class in the package calls touch first, so that this setup has run before any of its native
 * methods. The class also holds the type flag constants, the two native factories that take a
 * Listener, and private proxy classes. Each proxy wraps a reference number for a natively
 * implemented object, so Java code can use it through one of the package's interfaces.
 */
package pubsub;

import go.Seq;

public abstract class Pubsub {
    static {
        // Order matters: _init is native, so the library has to be loaded before the next line
        // calls it.
        Seq.touch(); // for loading the native library
        _init();
    }
    
    private Pubsub() {} // uninstantiable
    
    // touch is called from other bound packages to initialize this package
    public static void touch() {}
    
    private static native void _init();
    
    /**
     * The three type values are distinct powers of two (1, 2, 4), so they can be OR-ed without
     * overlap, e.g. 1 | 4 = 5 sets both the directory and symlink bits.
     */
    public static final long TDirectory = 1L;
    
    public static final long TFile = 2L;
    
    public static final long TSymlink = 4L;
    
    public static native Datastore newDatastore(Listener listener);
    
    public static native Node newNode(Listener listener);
    
    /**
     * Each proxy below follows one pattern. refnum names an existing native object, the
     * constructor registers this wrapper for it with Seq.trackGoRef, and every interface method is
     * native, so the Java side holds no state of its own.
     */
    private static final class proxyListener implements Seq.Proxy, Listener
    {
        private final int refnum;
        
        /**
         * Bumps the count that Seq keeps for refnum before handing the number out, so the number
         * can be passed on while this wrapper still holds its own reference.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Package-private: this wraps a refnum that already exists rather than allocating a new
         * native object.
         */
        proxyListener(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void blockDelete(String cid);
        
        @Override public native byte[] blockGet(String cid);
        
        @Override public native boolean blockHas(String cid);
        
        @Override public native void blockPut(String cid, byte[] block);
        
        @Override public native long blockSize(String cid);
        
        @Override public native void error(String msg);
        
        @Override public native void info(String msg);
        
        @Override public native void pubsub(String topic, byte[] msg);
        
        @Override public native void reachablePrivate();
        
        @Override public native void reachablePublic();
        
        @Override public native void reachableUnknown();
        
        @Override public native void verbose(String msg);
        
    }
    
    /**
     * Like LsInfoClose and WriterStream, this reports the outcome of close as a boolean instead of
     * throwing.
     */
    private static final class proxyLoaderClose implements Seq.Proxy, LoaderClose
    {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyLoaderClose(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native boolean close();
        
    }
    
    private static final class proxyLsInfoClose implements Seq.Proxy, LsInfoClose
    {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyLsInfoClose(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native boolean close();
        
        @Override public native void lsInfo(String name, String hash, long size, int typ);
        
    }
    
    private static final class proxyPubsubPeer implements Seq.Proxy, PubsubPeer
    {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyPubsubPeer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native void peer(String id);
        
    }
    
    private static final class proxyWriterStream implements Seq.Proxy, WriterStream
    {
        private final int refnum;
        
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        proxyWriterStream(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        @Override public native boolean close();
        
        @Override public native byte[] data();
        
        /**
         * This is the only proxy method declared to throw, so a failure in the native read reaches
         * Java callers as a checked Exception.
         */
        @Override public native long read() throws Exception;
        
    }
    
}
