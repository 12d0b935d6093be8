package pubsub;

/**
 * Node.ls takes this type. It redeclares close and adds lsInfo.
 */
public interface LsInfoClose extends LoaderClose {

    @Override
    boolean close();

    void lsInfo(String p0, String p1, long p2, int p3);
}
