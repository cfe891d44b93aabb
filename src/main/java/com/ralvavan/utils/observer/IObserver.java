package com.ralvavan.utils.observer;

/**
 * Told when the model it observes has changed.
 */
public interface IObserver<T> {

    /**
     * Called after the observed model has changed, with its new state.
     */
    void updateModel(T model);
}
