package pubsub

import (
	"context"
	"encoding/base64"
	"encoding/json"
	"errors"
	"fmt"
	"sync"
	"time"

	"github.com/ipfs/boxo/bitswap"
	"github.com/ipfs/boxo/bitswap/network/bsnet"
	"github.com/ipfs/boxo/exchange"
	"github.com/libp2p/go-libp2p"
	ps "github.com/libp2p/go-libp2p-pubsub"
	"github.com/libp2p/go-libp2p/core/crypto"
	"github.com/libp2p/go-libp2p/core/event"
	"github.com/libp2p/go-libp2p/core/host"
	"github.com/libp2p/go-libp2p/core/network"
	"github.com/libp2p/go-libp2p/core/peer"
	"github.com/libp2p/go-libp2p/p2p/net/connmgr"
	"github.com/libp2p/go-libp2p/p2p/protocol/identify"
	"github.com/libp2p/go-libp2p/p2p/transport/tcp"
	ma "github.com/multiformats/go-multiaddr"
)

const protocolVersion = "ipfs/0.1.0"

// ConnInfo is info about a single connection
type ConnInfo struct {
	Addr    string
	Peer    string
	Latency int64
	Muxer   string
}

// ConnInfos is a list of connections.
type ConnInfos struct {
	Peers []ConnInfo
}

// StreamInfo names the protocol of a stream.
type StreamInfo struct {
	Protocol string
}

// IdOutput describes a peer.
type IdOutput struct {
	ID              string
	PublicKey       string
	AgentVersion    string
	ProtocolVersion string
}

// online is what a node has while its daemon runs.
type online struct {
	ctx    context.Context
	h      host.Host
	ps     *ps.PubSub
	ex     exchange.Interface
	mu     sync.Mutex
	topics map[string]*ps.Topic
}

var errOffline = errors.New("node is not running: call daemon() first")

func (n *Node) online() (*online, error) {
	n.mu.Lock()
	defer n.mu.Unlock()
	if n.on == nil {
		return nil, errOffline
	}
	return n.on, nil
}

// Daemon runs the node on the network until Running is set false.
func (n *Node) Daemon() error {
	priv, err := n.privateKey()
	if err != nil {
		return err
	}
	grace, err := time.ParseDuration(n.GracePeriod)
	if err != nil {
		return err
	}
	cm, err := connmgr.NewConnManager(n.LowWater, n.HighWater, connmgr.WithGracePeriod(grace))
	if err != nil {
		return err
	}
	h, err := libp2p.New(
		libp2p.Identity(priv),
		libp2p.ListenAddrStrings(fmt.Sprintf("/ip4/0.0.0.0/tcp/%d", n.Port)),
		libp2p.Transport(tcp.NewTCPTransport),
		libp2p.ConnectionManager(cm),
		libp2p.UserAgent(n.Agent),
		libp2p.ProtocolVersion(protocolVersion),
		libp2p.DisableRelay(),
	)
	if err != nil {
		return err
	}
	defer h.Close()
	ctx, cancel := context.WithCancel(context.Background())
	defer cancel()
	l := n.Listener
	reach, err := h.EventBus().Subscribe(new(event.EvtLocalReachabilityChanged))
	if err != nil {
		return err
	}
	defer reach.Close()
	go func() {
		for e := range reach.Out() {
			switch e.(event.EvtLocalReachabilityChanged).Reachability {
			case network.ReachabilityPublic:
				l.ReachablePublic()
			case network.ReachabilityPrivate:
				l.ReachablePrivate()
			default:
				l.ReachableUnknown()
			}
		}
	}()
	h.Network().Notify(&network.NotifyBundle{
		ConnectedF: func(_ network.Network, c network.Conn) {
			l.Verbose("connected " + c.RemotePeer().String() + " at " + c.RemoteMultiaddr().String())
		},
		DisconnectedF: func(_ network.Network, c network.Conn) {
			l.Verbose("disconnected " + c.RemotePeer().String())
		},
	})
	gs, err := ps.NewGossipSub(ctx, h)
	if err != nil {
		return err
	}
	bsw := bitswap.New(ctx, bsnet.NewFromIpfsHost(h), nil, n.bs)
	defer bsw.Close()

	n.mu.Lock()
	n.on = &online{ctx: ctx, h: h, ps: gs, ex: bsw, topics: map[string]*ps.Topic{}}
	n.Running = true
	n.mu.Unlock()
	l.Info(fmt.Sprintf("%s listening on %v", h.ID(), h.Addrs()))
	for n.Running {
		time.Sleep(100 * time.Millisecond)
	}
	n.mu.Lock()
	n.on = nil
	n.mu.Unlock()
	l.Info("stopped")
	return nil
}

// SwarmConnect dials a multiaddr that ends in /p2p/<id>, waiting at most
// timeout seconds; it answers false when the peer can't be reached.
func (n *Node) SwarmConnect(addr string, timeout int32) (bool, error) {
	o, err := n.online()
	if err != nil {
		return false, err
	}
	m, err := ma.NewMultiaddr(addr)
	if err != nil {
		return false, err
	}
	info, err := peer.AddrInfoFromP2pAddr(m)
	if err != nil {
		return false, err
	}
	ctx, cancel := context.WithTimeout(o.ctx, time.Duration(timeout)*time.Second)
	defer cancel()
	if err := o.h.Connect(ctx, *info); err != nil {
		n.Listener.Verbose("connect " + addr + ": " + err.Error())
		return false, nil
	}
	return true, nil
}

func (n *Node) peer(pid string) (*online, peer.ID, error) {
	o, err := n.online()
	if err != nil {
		return nil, "", err
	}
	id, err := peer.Decode(pid)
	return o, id, err
}

// IsConnected says whether the node is connected to pid.
func (n *Node) IsConnected(pid string) (bool, error) {
	o, id, err := n.peer(pid)
	if err != nil {
		return false, err
	}
	return o.h.Network().Connectedness(id) == network.Connected, nil
}

// SwarmPeers counts the connected peers.
func (n *Node) SwarmPeers() int {
	o, err := n.online()
	if err != nil {
		return 0
	}
	return len(o.h.Network().Peers())
}

// SwarmPeer describes the connection to peerID as a ConnInfo in JSON.
func (n *Node) SwarmPeer(peerID string) (string, error) {
	o, id, err := n.peer(peerID)
	if err != nil {
		return "", err
	}
	conns := o.h.Network().ConnsToPeer(id)
	if len(conns) == 0 {
		return "", errors.New("not connected to " + peerID)
	}
	c := conns[0]
	info := ConnInfo{
		Addr:    c.RemoteMultiaddr().String(),
		Peer:    id.String(),
		Latency: o.h.Peerstore().LatencyEWMA(id).Nanoseconds(),
		Muxer:   string(c.ConnState().StreamMultiplexer),
	}
	out, err := json.Marshal(info)
	return string(out), err
}

// SwarmDisconnect closes the connections to pid and says whether there were any.
func (n *Node) SwarmDisconnect(pid string) (bool, error) {
	o, id, err := n.peer(pid)
	if err != nil {
		return false, err
	}
	if len(o.h.Network().ConnsToPeer(id)) == 0 {
		return false, nil
	}
	return true, o.h.Network().ClosePeer(id)
}

// ID gives this node's IdOutput as JSON.
func (n *Node) ID() (string, error) {
	o, err := n.online()
	if err != nil {
		return "", err
	}
	return o.idOutput(o.h.ID(), n.Agent, protocolVersion)
}

// IDWithTimeout gives pid's IdOutput as JSON, connecting and waiting for
// identify at most timeout seconds.
func (n *Node) IDWithTimeout(pid string, timeout int32) (string, error) {
	o, id, err := n.peer(pid)
	if err != nil {
		return "", err
	}
	ctx, cancel := context.WithTimeout(o.ctx, time.Duration(timeout)*time.Second)
	defer cancel()
	if err := o.h.Connect(ctx, peer.AddrInfo{ID: id}); err != nil {
		return "", err
	}
	if ider, ok := o.h.(interface{ IDService() identify.IDService }); ok {
		for _, c := range o.h.Network().ConnsToPeer(id) {
			select {
			case <-ider.IDService().IdentifyWait(c):
			case <-ctx.Done():
				return "", ctx.Err()
			}
		}
	}
	return o.idOutput(id, "", "")
}

// PidInfo gives what the node already knows of pid, as IdOutput JSON.
func (n *Node) PidInfo(pid string) (string, error) {
	o, id, err := n.peer(pid)
	if err != nil {
		return "", err
	}
	return o.idOutput(id, "", "")
}

// idOutput describes id from the peerstore; agent and version, when given,
// stand for what identify did not learn.
func (o *online) idOutput(id peer.ID, agent, version string) (string, error) {
	pstore := o.h.Peerstore()
	if v, err := pstore.Get(id, "AgentVersion"); err == nil {
		agent = v.(string)
	}
	if v, err := pstore.Get(id, "ProtocolVersion"); err == nil {
		version = v.(string)
	}
	out := IdOutput{ID: id.String(), AgentVersion: agent, ProtocolVersion: version}
	if pub := pstore.PubKey(id); pub != nil {
		raw, err := crypto.MarshalPublicKey(pub)
		if err != nil {
			return "", err
		}
		out.PublicKey = base64.StdEncoding.EncodeToString(raw)
	}
	js, err := json.Marshal(out)
	return string(js), err
}

// topic joins name once while the daemon runs.
func (n *Node) topic(name string) (*online, *ps.Topic, error) {
	o, err := n.online()
	if err != nil {
		return nil, nil, err
	}
	o.mu.Lock()
	defer o.mu.Unlock()
	if t, ok := o.topics[name]; ok {
		return o, t, nil
	}
	t, err := o.ps.Join(name)
	if err == nil {
		o.topics[name] = t
	}
	return o, t, err
}

// Subscribe hands each message on topic from another peer to the Listener.
func (n *Node) Subscribe(topic string) error {
	o, t, err := n.topic(topic)
	if err != nil {
		return err
	}
	sub, err := t.Subscribe()
	if err != nil {
		return err
	}
	l := n.Listener
	go func() {
		defer sub.Cancel()
		for {
			msg, err := sub.Next(o.ctx)
			if err != nil {
				if o.ctx.Err() == nil {
					l.Error("subscription " + topic + ": " + err.Error())
				}
				return
			}
			if msg.ReceivedFrom != o.h.ID() {
				l.Pubsub(topic, msg.Data)
			}
		}
	}()
	return nil
}

// Publish sends data to topic.
func (n *Node) Publish(topic string, data []byte) error {
	o, t, err := n.topic(topic)
	if err != nil {
		return err
	}
	// gobind lends data for this call only, and the message leaves later.
	return t.Publish(o.ctx, append([]byte(nil), data...))
}

// TopicPeers calls pubsubPeer.Peer once for each peer in topic.
func (n *Node) TopicPeers(pubsubPeer PubsubPeer, topic string) error {
	o, err := n.online()
	if err != nil {
		return err
	}
	for _, id := range o.ps.ListPeers(topic) {
		pubsubPeer.Peer(id.String())
	}
	return nil
}
