/*
 * Presenter base that holds its view only between attachView and detach; at other times view is
 * null.
 */
package unnamed

/** Holds the view a presenter reports to. */
open class BasePresenter<V> {
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detach() {
        view = null
    }
}
