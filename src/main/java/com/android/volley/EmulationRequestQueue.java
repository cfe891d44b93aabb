/*
 * Sends Volley requests through its own cache queue and an EmulationPriorityBlockingQueue, served
 * by one cache dispatcher and four network dispatchers that this class starts itself. beginRequest
 * puts cacheable requests on the cache queue and the rest straight on the network queue. The cache
 * dispatcher hands its misses to the same network queue. Requests queued before start() wait in
 * these queues until the dispatchers exist.
 */
package com.android.volley;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Request queue whose requests reach the network through an EmulationPriorityBlockingQueue, so
 * that the debug screen's network error emulation (EMULATE_ENABLE, EMULATE_DELAY, ERROR_EMU_RATE)
 * applies to them. Volley's own queue keeps its queues to itself, hence the dispatchers here.
 */
public class EmulationRequestQueue extends RequestQueue {

    private static final int NETWORK_THREAD_POOL_SIZE = 4;

    private final PriorityBlockingQueue<Request<?>> _cacheQueue = new PriorityBlockingQueue<Request<?>>();
    private final EmulationPriorityBlockingQueue _networkQueue = new EmulationPriorityBlockingQueue();
    private final Network _network;
    private final NetworkDispatcher[] _dispatchers = new NetworkDispatcher[NETWORK_THREAD_POOL_SIZE];
    private CacheDispatcher _cacheDispatcher;

    public EmulationRequestQueue(Cache cache, Network network) {
        super(cache, network, NETWORK_THREAD_POOL_SIZE);
        _network = network;
        // The network queue gets the response delivery that every dispatcher made in start() also
        // posts to.
        _networkQueue.setDelivery(getResponseDelivery());
    }

    @Override
    public void start() {
        // A second start() first quits the dispatchers it made before. Without this, the old
        // threads would keep taking requests from the same queues.
        stop();
        _cacheDispatcher = new CacheDispatcher(_cacheQueue, _networkQueue, getCache(), getResponseDelivery());
        _cacheDispatcher.start();
        for (int i = 0; i < _dispatchers.length; i++) {
            _dispatchers[i] = new NetworkDispatcher(_networkQueue, _network, getCache(), getResponseDelivery());
            _dispatchers[i].start();
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Before the first start() no dispatcher exists, hence the null checks.
        if (_cacheDispatcher != null) {
            _cacheDispatcher.quit();
        }
        for (NetworkDispatcher dispatcher : _dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    @Override
    <T> void beginRequest(Request<T> request) {
        if (!request.shouldCache()) {
            sendRequestOverNetwork(request);
        } else {
            _cacheQueue.add(request);
        }
    }

    @Override
    <T> void sendRequestOverNetwork(Request<T> request) {
        _networkQueue.put(request);
    }
}
