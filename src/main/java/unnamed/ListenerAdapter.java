package unnamed;

/**
 * Starts each listener as soon as it is added and keeps no reference to it.
 */
public class ListenerAdapter implements ListenerHost {

    @Override
    public void addListener(HostListener listener) {
        listener.onStart();
    }

    @Override
    public void removeListener(HostListener listener) {
    }
}
