package com.ralvavan.events.kotlin

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Event that notifies its registered handlers.
 */

class Event<T> : Iterable<(T) -> Unit> {
    /**
     * Copy-on-write lets a handler add or remove handlers while handle is iterating; the running
     * pass keeps its snapshot.
     */
    private val list = CopyOnWriteArrayList<(T) -> Unit>()

    @get:JvmName("size")
    val size get() = list.size

    val listeners: Collection<(T) -> Unit> get() = list

    /**
     * Remove of the list all elements
     */
    fun clear() = list.clear()

    /**
     * Returns an iterator over the handlers.
     *
     * @return an Iterator.
     */
    override fun iterator(): Iterator<(T)-> Unit> = this.list.iterator()

    /**
     * Add a handler at the start of the list
     *
     * @param handler a handler
     */
    fun add(handler: (T) -> Unit) = list.add(0, handler)

    /**
     * Remove the handler from the list
     *
     * @param handler a handler
     */
    fun remove(handler: (T) -> Unit) {
        list.remove(handler)
    }

    /**
     * Handle event
     *
     * @param data the event
     */
    fun handle(data: T) = forEach { it -> it(data) }
}
