package unnamed

/** Holds the view a presenter reports to. */
open class BasePresenter<V> {
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun attach(view: V) = attachView(view)

    fun detach() {
        view = null
    }
}

typealias BaseMvpPresenter<V> = BasePresenter<V>
