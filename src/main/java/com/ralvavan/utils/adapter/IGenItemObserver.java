package com.ralvavan.utils.adapter;

/**
 * A view that shows one item of a model and is given a new one to show.
 */
public interface IGenItemObserver<T> {

    /**
     * Gives the view the model to show in place of the previous one.
     */
    void updateModel(T model);
}
