package com.xyz.universalaccelerator.abs;

/**
 * View contract; setPresenter hands the view its presenter of type T.
 */
public interface BaseView<T> {

    /**
     * 绑定presenter
     */
    void setPresenter(T presenter);

}
