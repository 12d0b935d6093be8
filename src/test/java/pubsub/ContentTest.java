/*
 * Tests content storage on Node: adding a folder and listing it, streaming bytes in and reading
 * them back, removing content, bad input, and fetching content across two nodes. Helpers make
 * seeded random data, an LsInfoClose that records entries, and a WriterStream that hands out
 * fixed-size chunks; each close() answer lets a test make the node stop early. Most tests use a
 * node with no daemon, backed by a MapListener's block map. The two-node test starts daemons
 * through Nodes and clears running in finally.
 */
package pubsub;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentTest {
    /**
     * JUnit makes a new temporary directory for each test and deletes it afterwards.
     */
    @TempDir Path dir;

    static byte[] bytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes equal sizes give equal bytes; two calls to bytes(300_000)
        // return the same content.
        new Random(size).nextBytes(data);
        return data;
    }

    /** Collects "name type size" per entry; close() answers stop. */
    static LsInfoClose collect(List<String> entries, List<String> hashes, boolean stop) {
        return new LsInfoClose() {
            @Override public boolean close() { return stop; }
            @Override public void lsInfo(String name, String hash, long size, int typ) {
                // Directories get no size, so the folder lists as "a.txt 2 5", "link 4 5" and "sub
                // 1".
                entries.add(name + " " + typ + (typ == Pubsub.TDirectory ? "" : " " + size));
                hashes.add(hash);
            }
        };
    }

    /** Yields data in chunks of the given size; close() answers stop. */
    static WriterStream stream(byte[] data, int chunk, boolean stop) {
        return new WriterStream() {
            int at = 0;
            byte[] next;
            @Override public boolean close() { return stop; }
            @Override public byte[] data() { return next; }
            // Copies the next chunk and advances at; once at reaches the end it returns 0. For
            // example, 300,000 bytes in chunks of 290,000 read as 290,000, then 10,000, then 0.
            @Override public long read() {
                next = Arrays.copyOfRange(data, at, Math.min(data.length, at + chunk));
                at += next.length;
                return next.length;
            }
        };
    }

    /**
     * Lays out a 5-byte text file, a subfolder holding 300,000 seeded bytes, and a symbolic link
     * with the relative target a.txt.
     */
    String folder() throws Exception {
        Path folder = dir.resolve("folder");
        Files.createDirectories(folder.resolve("sub"));
        Files.writeString(folder.resolve("a.txt"), "alpha");
        Files.write(folder.resolve("sub").resolve("b.bin"), bytes(300_000));
        Files.createSymbolicLink(folder.resolve("link"), Path.of("a.txt"));
        return folder.toString();
    }

    @Test
    void addsAFolderAndListsIt() throws Exception {
        Node node = new Node(new MapListener());
        String root = node.addFile(folder());
        List<String> entries = new ArrayList<>(), hashes = new ArrayList<>();
        node.ls(root, collect(entries, hashes, false));
        assertEquals(List.of("a.txt 2 5", "link 4 5", "sub 1"), entries);
        List<String> inner = new ArrayList<>();
        // Index 2 is the hash of sub, because entries come back in the order a.txt, link, sub.
        node.ls(hashes.get(2), collect(inner, new ArrayList<>(), false));
        assertEquals(List.of("b.bin 2 300000"), inner);
        // When close() answers true, ls is expected to fail with the message "stopped by close()".
        Exception stopped = assertThrows(Exception.class, () -> node.ls(root, collect(new ArrayList<>(), new ArrayList<>(), true)));
        assertEquals("stopped by close()", stopped.getMessage());
        // Index 0 is a.txt, a plain file, so listing it is expected to fail.
        assertThrows(Exception.class, () -> node.ls(hashes.get(0), collect(new ArrayList<>(), new ArrayList<>(), false)));
    }

    @Test
    void streamsBytesInAndReadsThemBack() throws Exception {
        Node node = new Node(new MapListener());
        byte[] data = bytes(300_000);
        // A chunk size of 290,000 feeds the 300,000 bytes in two pieces.
        String cid = node.stream(stream(data, 290_000, false));
        Reader reader = node.getReader(cid);
        assertEquals(data.length, reader.getSize());
        reader.load(10);
        assertEquals(10, reader.getRead());
        assertArrayEquals(Arrays.copyOf(data, 10), reader.getData());
        assertEquals(reader, reader);
        assertEquals(reader.hashCode(), reader.hashCode());
        // readAt reads 10 bytes at an absolute offset, and getData then returns those bytes.
        reader.readAt(262_140, 10);
        assertArrayEquals(Arrays.copyOfRange(data, 262_140, 262_150), reader.getData());
        // Seeks to 5 bytes before the end, so a load of 100 returns only those 5 bytes and the
        // next load reads 0.
        reader.seek(299_995);
        reader.load(100);
        assertArrayEquals(Arrays.copyOfRange(data, 299_995, 300_000), reader.getData());
        reader.load(100);
        assertEquals(0, reader.getRead());
        reader.close();
        // Streaming the same bytes in chunks of 1000 must give the same cid, so the id depends on
        // the content and not on the chunk sizes.
        assertEquals(cid, node.stream(stream(data, 1000, false)));
        assertThrows(Exception.class, () -> node.stream(stream(data, 1000, true)));
    }

    @Test
    void rmDeletesTheContentsBlocks() throws Exception {
        MapListener listener = new MapListener();
        Node node = new Node(listener);
        String root = node.addFile(folder());
        assertTrue(listener.blocks.size() > 4);
        node.rm(root);
        // rm must delete every block of the content through blockDelete, leaving the map empty,
        // after which no reader can be opened.
        assertEquals(Map.of(), listener.blocks);
        assertThrows(Exception.class, () -> node.getReader(root));
    }

    @Test
    void badPathsIdsAndUnopenedReadersThrow() {
        Node node = new Node(new MapListener());
        assertThrows(Exception.class, () -> node.addFile(dir.resolve("missing").toString()));
        assertThrows(Exception.class, () -> node.getReader("not-a-cid"));
        assertThrows(Exception.class, () -> node.rm("not-a-cid"));
        // A Reader, Loader or Writer made with its own constructor instead of through a node is
        // expected to throw when used.
        assertThrows(Exception.class, () -> new Reader().load(1));
        assertThrows(Exception.class, () -> new Loader().seek(0, () -> false));
        assertThrows(Exception.class, () -> new Writer().read(new byte[1]));
    }

    @Test
    void contentAddedOnOneNodeIsReadOnAnotherAndLoadersStop() throws Exception {
        Node a = Nodes.start(new MapListener()), b = Nodes.start(new MapListener());
        try {
            Path file = dir.resolve("shared.bin");
            byte[] data = bytes(400_000);
            Files.write(file, data);
            String cid = a.addFile(file.toString());
            assertTrue(b.swarmConnect(Nodes.address(a), 10));
            Reader reader = b.getReader(cid);
            reader.load(data.length);
            assertArrayEquals(data, reader.getData());

            Loader loader = b.getLoader(cid, () -> false);
            loader.seek(5, () -> false);
            loader.load(5, () -> false);
            assertArrayEquals(Arrays.copyOfRange(data, 5, 10), loader.getData());
            assertEquals(loader, loader);
            assertEquals(loader.hashCode(), loader.hashCode());
            loader.close();

            a.swarmDisconnect(b.getPeerID());
            long until = System.currentTimeMillis() + 500;
            // Content streamed on b and then removed there exists on neither node, and a is
            // disconnected, so the loader below can never find it.
            String unknown = b.stream(stream(bytes(100), 100, false));
            b.rm(unknown);
            Exception stopped = assertThrows(Exception.class, () -> b.getLoader(unknown, () -> System.currentTimeMillis() > until));
            assertEquals("stopped by close()", stopped.getMessage());
            assertTrue(System.currentTimeMillis() >= until);
        } finally {
            a.setRunning(false);
            b.setRunning(false);
        }
    }
}
