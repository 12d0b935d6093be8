package pubsub

import (
	"context"
	"errors"
	"strings"
	"sync"
	"sync/atomic"

	"github.com/ipfs/boxo/blockstore"
	"github.com/ipfs/boxo/verifcid"
	blocks "github.com/ipfs/go-block-format"
	"github.com/ipfs/go-cid"
	ds "github.com/ipfs/go-datastore"
	dsq "github.com/ipfs/go-datastore/query"
	ipld "github.com/ipfs/go-ipld-format"
)

var (
	_ ds.Datastore          = (*Datastore)(nil)
	_ blockstore.Blockstore = (*VerifBSGC)(nil)
)

// Datastore is a go-datastore over a Listener: a key "/k" is the Listener's
// key "k".
type Datastore struct {
	Listener Listener
}

// NewDatastore makes a datastore over l.
func NewDatastore(l Listener) *Datastore {
	return &Datastore{Listener: l}
}

func name(k ds.Key) string {
	return strings.TrimPrefix(k.String(), "/")
}

func (d *Datastore) Get(_ context.Context, k ds.Key) ([]byte, error) {
	v := d.Listener.BlockGet(name(k))
	if v == nil && !d.Listener.BlockHas(name(k)) {
		return nil, ds.ErrNotFound
	}
	return v, nil
}

func (d *Datastore) Has(_ context.Context, k ds.Key) (bool, error) {
	return d.Listener.BlockHas(name(k)), nil
}

func (d *Datastore) GetSize(_ context.Context, k ds.Key) (int, error) {
	if !d.Listener.BlockHas(name(k)) {
		return -1, ds.ErrNotFound
	}
	return d.Listener.BlockSize(name(k)), nil
}

func (d *Datastore) Put(_ context.Context, k ds.Key, v []byte) error {
	d.Listener.BlockPut(name(k), v)
	return nil
}

func (d *Datastore) Delete(_ context.Context, k ds.Key) error {
	d.Listener.BlockDelete(name(k))
	return nil
}

// Query is not offered: a Listener cannot list its keys.
func (d *Datastore) Query(context.Context, dsq.Query) (dsq.Results, error) {
	return nil, errors.New("datastore: query is not supported")
}

func (d *Datastore) Sync(context.Context, ds.Key) error { return nil }

// Close has nothing to release: the blocks stay with the Listener.
func (d *Datastore) Close() error { return nil }

// BS is the block store on a Datastore, keyed by CID strings.
type BS struct {
	ds     *Datastore
	rehash atomic.Bool
}

// HashOnRead makes reads re-hash each block and refuse one that does not
// match its CID.
func (b *BS) HashOnRead(enabled bool) {
	b.rehash.Store(enabled)
}

func key(c cid.Cid) ds.Key {
	return ds.NewKey(c.String())
}

func (b *BS) Get(ctx context.Context, c cid.Cid) (blocks.Block, error) {
	data, err := b.ds.Get(ctx, key(c))
	if err == ds.ErrNotFound {
		return nil, ipld.ErrNotFound{Cid: c}
	}
	if err != nil {
		return nil, err
	}
	if b.rehash.Load() {
		sum, err := c.Prefix().Sum(data)
		if err != nil {
			return nil, err
		}
		if !sum.Equals(c) {
			return nil, blockstore.ErrHashMismatch
		}
	}
	return blocks.NewBlockWithCid(data, c)
}

func (b *BS) Put(ctx context.Context, blk blocks.Block) error {
	return b.ds.Put(ctx, key(blk.Cid()), blk.RawData())
}

func (b *BS) PutMany(ctx context.Context, blks []blocks.Block) error {
	for _, blk := range blks {
		if err := b.Put(ctx, blk); err != nil {
			return err
		}
	}
	return nil
}

func (b *BS) Has(ctx context.Context, c cid.Cid) (bool, error) {
	return b.ds.Has(ctx, key(c))
}

func (b *BS) GetSize(ctx context.Context, c cid.Cid) (int, error) {
	size, err := b.ds.GetSize(ctx, key(c))
	if err == ds.ErrNotFound {
		return -1, ipld.ErrNotFound{Cid: c}
	}
	return size, err
}

func (b *BS) DeleteBlock(ctx context.Context, c cid.Cid) error {
	return b.ds.Delete(ctx, key(c))
}

func (b *BS) AllKeysChan(context.Context) (<-chan cid.Cid, error) {
	return nil, errors.New("blockstore: listing keys is not supported")
}

// VerifBS is a BS that refuses CIDs with unsafe hashes.
type VerifBS struct {
	BS
}

func (v *VerifBS) Put(ctx context.Context, blk blocks.Block) error {
	if err := verifcid.ValidateCid(verifcid.DefaultAllowlist, blk.Cid()); err != nil {
		return err
	}
	return v.BS.Put(ctx, blk)
}

func (v *VerifBS) PutMany(ctx context.Context, blks []blocks.Block) error {
	for _, blk := range blks {
		if err := v.Put(ctx, blk); err != nil {
			return err
		}
	}
	return nil
}

func (v *VerifBS) Get(ctx context.Context, c cid.Cid) (blocks.Block, error) {
	if err := verifcid.ValidateCid(verifcid.DefaultAllowlist, c); err != nil {
		return nil, err
	}
	return v.BS.Get(ctx, c)
}

// VerifBSGC is a VerifBS with the GC lock: a GC holds it alone, adds share it.
type VerifBSGC struct {
	VerifBS
	lock    sync.RWMutex
	waiting atomic.Int32
}

// gcLock waits until no add holds the lock, and gives the unlock.
func (v *VerifBSGC) gcLock() func() {
	v.waiting.Add(1)
	v.lock.Lock()
	v.waiting.Add(-1)
	return v.lock.Unlock
}

// pinLock keeps a GC out while content is added, and gives the unlock.
func (v *VerifBSGC) pinLock() func() {
	v.lock.RLock()
	return v.lock.RUnlock
}

// GCRequested says whether a GC waits for the lock.
func (v *VerifBSGC) GCRequested() bool {
	return v.waiting.Load() > 0
}
