/*
 * Base for the adapters' observer lists: subclasses supply the list, and addObserver skips any
 * observer whose class and hash code match one already registered.
 */
package chart.adapter

abstract class ObserverRegistry<T: Observer> {
    protected abstract val observers: ArrayList<T>

    fun addObserver(observer: Observer) {
        val type = observers.find {
            it.javaClass == observer.javaClass &&
                    it.hashCode() == observer.hashCode()
        }
        if (type == null)
            observers.add(observer as T)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer as T)
    }
}
