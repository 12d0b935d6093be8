package pubsub

import (
	"context"
	"errors"
	"io"
	"os"
	"path/filepath"
	"time"

	"github.com/ipfs/boxo/blockservice"
	chunker "github.com/ipfs/boxo/chunker"
	"github.com/ipfs/boxo/exchange"
	"github.com/ipfs/boxo/ipld/merkledag"
	ft "github.com/ipfs/boxo/ipld/unixfs"
	"github.com/ipfs/boxo/ipld/unixfs/importer/balanced"
	"github.com/ipfs/boxo/ipld/unixfs/importer/helpers"
	"github.com/ipfs/boxo/ipld/unixfs/importer/trickle"
	uio "github.com/ipfs/boxo/ipld/unixfs/io"
	"github.com/ipfs/go-cid"
	ipld "github.com/ipfs/go-ipld-format"
)

var (
	errClosed  = errors.New("stopped by close()")
	errNotOpen = errors.New("not opened: use getReader or getLoader")
)

// Link names a child by its CID.
type Link struct {
	Name string
	Hash string
}

// DirEntry is an entry of a folder.
type DirEntry struct {
	Name string
	Type int32
	Err  error
}

// dag gives the node's DAG service: through bitswap while the daemon runs,
// else from the local blocks only.
func (n *Node) dag() ipld.DAGService {
	var ex exchange.Interface
	if o, err := n.online(); err == nil {
		ex = o.ex
	}
	return merkledag.NewDAGService(blockservice.New(n.bs, ex))
}

// Adder turns files and streams into UnixFS DAGs.
type Adder struct {
	Trickle   bool
	RawLeaves bool
	NoCopy    bool
	Chunker   string

	ctx context.Context
	dag ipld.DAGService
}

// NewAdder makes an Adder with plain defaults that puts into dag.
func NewAdder(ctx context.Context, dag ipld.DAGService) *Adder {
	return &Adder{ctx: ctx, dag: dag}
}

func (a *Adder) addReader(r io.Reader) (ipld.Node, error) {
	spl, err := chunker.FromString(r, a.Chunker)
	if err != nil {
		return nil, err
	}
	params := helpers.DagBuilderParams{Dagserv: a.dag, Maxlinks: helpers.DefaultLinksPerBlock, RawLeaves: a.RawLeaves}
	db, err := params.New(spl)
	if err != nil {
		return nil, err
	}
	if a.Trickle {
		return trickle.Layout(db)
	}
	return balanced.Layout(db)
}

// addPath adds a file, a symlink or a folder with everything in it.
func (a *Adder) addPath(path string) (ipld.Node, error) {
	st, err := os.Lstat(path)
	if err != nil {
		return nil, err
	}
	switch {
	case st.Mode()&os.ModeSymlink != 0:
		target, err := os.Readlink(path)
		if err != nil {
			return nil, err
		}
		data, err := ft.SymlinkData(target)
		if err != nil {
			return nil, err
		}
		nd := merkledag.NodeWithData(data)
		return nd, a.dag.Add(a.ctx, nd)
	case st.IsDir():
		dir, err := uio.NewDirectory(a.dag)
		if err != nil {
			return nil, err
		}
		entries, err := os.ReadDir(path)
		if err != nil {
			return nil, err
		}
		for _, e := range entries {
			child, err := a.addPath(filepath.Join(path, e.Name()))
			if err != nil {
				return nil, err
			}
			if err := dir.AddChild(a.ctx, e.Name(), child); err != nil {
				return nil, err
			}
		}
		nd, err := dir.GetNode()
		if err != nil {
			return nil, err
		}
		return nd, a.dag.Add(a.ctx, nd)
	default:
		f, err := os.Open(path)
		if err != nil {
			return nil, err
		}
		defer f.Close()
		return a.addReader(f)
	}
}

// AddFile adds a file, or a folder with its contents, and gives the root CID.
func (n *Node) AddFile(path string) (string, error) {
	defer n.bs.pinLock()()
	nd, err := NewAdder(context.Background(), n.dag()).addPath(path)
	if err != nil {
		return "", err
	}
	return nd.Cid().String(), nil
}

// Stream adds what stream yields and gives its CID.
func (n *Node) Stream(stream WriterStream) (string, error) {
	defer n.bs.pinLock()()
	nd, err := NewAdder(context.Background(), n.dag()).addReader(&Writer{Writer: stream})
	if err != nil {
		return "", err
	}
	return nd.Cid().String(), nil
}

// Writer reads a WriterStream as an io.Reader.
type Writer struct {
	Writer WriterStream

	rest []byte
}

// Read copies the stream's next bytes into b; at the stream's end it gives
// io.EOF, and once Close answers true an error.
func (w *Writer) Read(b []byte) (int, error) {
	if w.Writer == nil {
		return 0, errors.New("no WriterStream to read")
	}
	if len(w.rest) == 0 {
		if w.Writer.Close() {
			return 0, errClosed
		}
		k, err := w.Writer.Read()
		if err != nil {
			return 0, err
		}
		if k <= 0 {
			return 0, io.EOF
		}
		data := w.Writer.Data()
		if k > len(data) {
			return 0, errors.New("stream: read() counts more bytes than data() holds")
		}
		w.rest = data[:k]
	}
	k := copy(b, w.rest)
	w.rest = w.rest[k:]
	return k, nil
}

// watch calls cancel once c.Close answers true; stop ends the watch.
func watch(c LoaderClose, cancel func()) (stop func()) {
	done := make(chan struct{})
	go func() {
		tick := time.NewTicker(100 * time.Millisecond)
		defer tick.Stop()
		for {
			select {
			case <-done:
				return
			case <-tick.C:
				if c.Close() {
					cancel()
					return
				}
			}
		}
	}()
	return func() { close(done) }
}

func (n *Node) file(ctx context.Context, c string) (uio.DagReader, error) {
	id, err := cid.Decode(c)
	if err != nil {
		return nil, err
	}
	dag := n.dag()
	nd, err := dag.Get(ctx, id)
	if err != nil {
		return nil, err
	}
	return uio.NewDagReader(ctx, nd, dag)
}

// load reads up to size bytes of r.
func load(ctx context.Context, r uio.DagReader, size int64) ([]byte, error) {
	if r == nil {
		return nil, errNotOpen
	}
	if size < 0 {
		return nil, errors.New("negative size")
	}
	size = min(size, int64(r.Size()))
	buf := make([]byte, size)
	k, err := r.CtxReadFull(ctx, buf)
	if err == io.EOF || err == io.ErrUnexpectedEOF {
		err = nil
	}
	return buf[:k], err
}

// Reader reads a file: Load, ReadAt and Seek, with Size its size, Data the
// bytes read last and Read their count.
type Reader struct {
	Size int64
	Data []byte
	Read int64

	r uio.DagReader
}

// GetReader opens the file cid, fetching it from connected peers if it is not local.
func (n *Node) GetReader(c string) (*Reader, error) {
	r, err := n.file(context.Background(), c)
	if err != nil {
		return nil, err
	}
	return &Reader{Size: int64(r.Size()), r: r}, nil
}

// Load reads up to all bytes from the current position.
func (r *Reader) Load(all int64) error {
	data, err := load(context.Background(), r.r, all)
	r.Data, r.Read = data, int64(len(data))
	return err
}

// ReadAt reads up to size bytes from offset.
func (r *Reader) ReadAt(offset int64, size int64) error {
	if err := r.Seek(offset); err != nil {
		return err
	}
	return r.Load(size)
}

// Seek moves to offset.
func (r *Reader) Seek(offset int64) error {
	if r.r == nil {
		return errNotOpen
	}
	_, err := r.r.Seek(offset, io.SeekStart)
	return err
}

// Close ends the reader.
func (r *Reader) Close() error {
	if r.r == nil {
		return errNotOpen
	}
	return r.r.Close()
}

// Loader is a Reader whose waits stop when a LoaderClose says so.
type Loader struct {
	Size int64
	Data []byte
	Read int64

	r      uio.DagReader
	ctx    context.Context
	cancel func()
}

// GetLoader opens the file cid. It and the loader's calls stop once a
// LoaderClose answers true, and the loader stays closed.
func (n *Node) GetLoader(c string, close LoaderClose) (*Loader, error) {
	ctx, cancel := context.WithCancel(context.Background())
	stop := watch(close, cancel)
	r, err := n.file(ctx, c)
	stop()
	if ctx.Err() != nil {
		err = errClosed
	}
	if err != nil {
		cancel()
		return nil, err
	}
	return &Loader{Size: int64(r.Size()), r: r, ctx: ctx, cancel: cancel}, nil
}

// Load reads up to size bytes from the current position.
func (l *Loader) Load(size int64, close LoaderClose) error {
	if l.r == nil {
		return errNotOpen
	}
	stop := watch(close, l.cancel)
	data, err := load(l.ctx, l.r, size)
	stop()
	l.Data, l.Read = data, int64(len(data))
	if l.ctx.Err() != nil {
		return errClosed
	}
	return err
}

// Seek moves to offset.
func (l *Loader) Seek(offset int64, close LoaderClose) error {
	if l.r == nil {
		return errNotOpen
	}
	stop := watch(close, l.cancel)
	_, err := l.r.Seek(offset, io.SeekStart)
	stop()
	if l.ctx.Err() != nil {
		return errClosed
	}
	return err
}

// Close ends the loader.
func (l *Loader) Close() error {
	if l.r == nil {
		return errNotOpen
	}
	l.cancel()
	return l.r.Close()
}

// Ls calls info.LsInfo for each entry of the folder cid, until info.Close
// answers true.
func (n *Node) Ls(c string, info LsInfoClose) error {
	id, err := cid.Decode(c)
	if err != nil {
		return err
	}
	ctx, cancel := context.WithCancel(context.Background())
	defer cancel()
	defer watch(info, cancel)()
	dag := n.dag()
	nd, err := dag.Get(ctx, id)
	if err != nil {
		return err
	}
	dir, err := uio.NewDirectoryFromNode(dag, nd)
	if err != nil {
		return err
	}
	return dir.ForEachLink(ctx, func(l *ipld.Link) error {
		if info.Close() {
			return errClosed
		}
		child, err := dag.Get(ctx, l.Cid)
		if err != nil {
			return err
		}
		typ, size := int32(TFile), uint64(len(child.RawData()))
		if fs, err := ft.ExtractFSNode(child); err == nil {
			switch fs.Type() {
			case ft.TDirectory, ft.THAMTShard:
				typ, size = TDirectory, l.Size
			case ft.TSymlink:
				typ, size = TSymlink, uint64(len(fs.Data()))
			default:
				size = fs.FileSize()
			}
		}
		info.LsInfo(l.Name, l.Cid.String(), int(size), typ)
		return nil
	})
}

// RefWriter walks the links below a node: each CID once when Unique, down
// to MaxDepth levels (-1: all of them).
type RefWriter struct {
	Unique   bool
	MaxDepth int
	PrintFmt string

	dag  ipld.NodeGetter
	seen *cid.Set
}

func (rw *RefWriter) evalRefs(ctx context.Context, c cid.Cid, depth int, fn func(cid.Cid)) error {
	if rw.MaxDepth >= 0 && depth >= rw.MaxDepth {
		return nil
	}
	nd, err := rw.dag.Get(ctx, c)
	if err != nil {
		return err
	}
	for _, l := range nd.Links() {
		if rw.Unique && !rw.seen.Visit(l.Cid) {
			continue
		}
		fn(l.Cid)
		if err := rw.evalRefs(ctx, l.Cid, depth+1, fn); err != nil {
			return err
		}
	}
	return nil
}

// Rm deletes the local blocks of the content cid, under the GC lock.
func (n *Node) Rm(c string) error {
	id, err := cid.Decode(c)
	if err != nil {
		return err
	}
	defer n.bs.gcLock()()
	ctx := context.Background()
	rw := &RefWriter{Unique: true, MaxDepth: -1, dag: merkledag.NewDAGService(blockservice.New(n.bs, nil)), seen: cid.NewSet()}
	refs := []cid.Cid{id}
	if err := rw.evalRefs(ctx, id, 0, func(c cid.Cid) { refs = append(refs, c) }); err != nil {
		return err
	}
	for _, c := range refs {
		if err := n.bs.DeleteBlock(ctx, c); err != nil {
			return err
		}
	}
	return nil
}
