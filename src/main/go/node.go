// Package pubsub is a peer-to-peer node for mobile callers: it adds and fetches
// content, keeps its blocks on the caller's side through a Listener and talks
// pub/sub over libp2p. gobind binds it to Java as the package pubsub.
package pubsub

import (
	"crypto/rand"
	"encoding/base64"
	"errors"
	"sync"

	"github.com/ipfs/go-cid"
	"github.com/libp2p/go-libp2p/core/crypto"
	"github.com/libp2p/go-libp2p/core/peer"
)

// The types that Ls hands to LsInfoClose.LsInfo.
const (
	TDirectory = 1
	TFile      = 2
	TSymlink   = 4
)

// Listener is the caller's side of a node: it keeps the blocks, keyed by CID
// strings, and hears the node's log, pub/sub messages and reachability.
type Listener interface {
	BlockDelete(key string)
	BlockGet(key string) []byte
	BlockHas(key string) bool
	BlockPut(key string, value []byte)
	BlockSize(key string) int
	Error(msg string)
	Info(msg string)
	Pubsub(topic string, msg []byte)
	ReachablePrivate()
	ReachablePublic()
	ReachableUnknown()
	Verbose(msg string)
}

// LoaderClose tells a waiting call to stop when Close answers true.
type LoaderClose interface {
	Close() bool
}

// LsInfoClose receives the entries of a folder.
type LsInfoClose interface {
	Close() bool
	LsInfo(name string, hash string, size int, typ int32)
}

// PubsubPeer receives the peers of a topic.
type PubsubPeer interface {
	Peer(id string)
}

// WriterStream yields the bytes that Stream adds: Read says how many come
// next, Data holds them.
type WriterStream interface {
	Close() bool
	Data() []byte
	Read() (int, error)
}

// Node holds the settings and the state of one peer.
type Node struct {
	GracePeriod string
	LowWater    int
	HighWater   int
	Port        int
	PeerID      string
	PrivateKey  string
	PublicKey   string
	RepoPath    string
	Agent       string
	Running     bool
	Listener    Listener

	bs *VerifBSGC
	mu sync.Mutex
	on *online
}

// NewNode makes a node whose blocks go through listener.
func NewNode(listener Listener) *Node {
	return &Node{Listener: listener, bs: &VerifBSGC{VerifBS: VerifBS{BS: BS{ds: NewDatastore(listener)}}}}
}

// Identity makes an Ed25519 key pair when PrivateKey is empty, else derives
// PeerID and PublicKey from PrivateKey.
func (n *Node) Identity() error {
	if n.PrivateKey == "" {
		priv, _, err := crypto.GenerateEd25519Key(rand.Reader)
		if err != nil {
			return err
		}
		raw, err := crypto.MarshalPrivateKey(priv)
		if err != nil {
			return err
		}
		n.PrivateKey = base64.StdEncoding.EncodeToString(raw)
	}
	priv, err := n.privateKey()
	if err != nil {
		return err
	}
	pub, err := crypto.MarshalPublicKey(priv.GetPublic())
	if err != nil {
		return err
	}
	id, err := peer.IDFromPrivateKey(priv)
	if err != nil {
		return err
	}
	n.PublicKey = base64.StdEncoding.EncodeToString(pub)
	n.PeerID = id.String()
	return nil
}

func (n *Node) privateKey() (crypto.PrivKey, error) {
	if n.PrivateKey == "" {
		return nil, errors.New("no identity: call identity() or set PrivateKey")
	}
	raw, err := base64.StdEncoding.DecodeString(n.PrivateKey)
	if err != nil {
		return nil, err
	}
	return crypto.UnmarshalPrivateKey(raw)
}

// GetRawPrivateKey gives the raw private key, base64.
func (n *Node) GetRawPrivateKey() (string, error) {
	priv, err := n.privateKey()
	if err != nil {
		return "", err
	}
	raw, err := priv.Raw()
	if err != nil {
		return "", err
	}
	return base64.StdEncoding.EncodeToString(raw), nil
}

// CidCheck fails on an invalid CID.
func (n *Node) CidCheck(c string) error {
	_, err := cid.Decode(c)
	return err
}

// PidCheck fails on an invalid peer id.
func (n *Node) PidCheck(pid string) error {
	_, err := peer.Decode(pid)
	return err
}
