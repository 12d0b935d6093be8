/*
 * Callback with a single boolean method, taken by Loader.load, Loader.seek and Node.getLoader.
 */
package pubsub;

public interface LoaderClose {

    boolean close();
}
