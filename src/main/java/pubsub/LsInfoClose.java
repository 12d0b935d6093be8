package pubsub;

/**
 * Adds lsInfo to LoaderClose; Node.ls takes this type as its callback.
 */
public interface LsInfoClose extends LoaderClose {

    @Override
    boolean close();

    void lsInfo(String name, String hash, long size, int typ);
}
