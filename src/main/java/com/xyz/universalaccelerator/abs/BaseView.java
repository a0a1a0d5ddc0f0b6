package com.gh.universalaccelerator.abs;

/**
 * View contract; show2 receives the data of type T to render.
 */
public interface BaseView<T> {

    /**
     * 更新UI
     */
    void show2(T data);

}
