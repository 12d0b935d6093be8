/*
 * Stream contract that extends LoaderClose with data and a read that may throw.
 */
package pubsub;

public interface WriterStream extends LoaderClose {
    @Override
    boolean close();
    
    byte[] data();
    
    long read() throws Exception;

}
