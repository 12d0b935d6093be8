/*
 * Callback interface that receives one peer identifier string per call.
 */
package pubsub;

public interface PubsubPeer {
    void peer(String peer);
}
