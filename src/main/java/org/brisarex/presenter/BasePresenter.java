/*
 * Presenter contract with one start() hook for a view to call.
 */
package org.brisarex.presenter;

public interface BasePresenter {

    void start();

}
