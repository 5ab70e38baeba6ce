// Stand-in for the nodes framework's dk.nodes.tasks.NAsyncAuthV2: an NAsyncV2 whose listener hears
// a 401 answer as onUnAuthorized instead of onError.
package dk.nodes.tasks;

public abstract class NAsyncAuthV2<T> extends NAsyncV2<T> {

    public interface NAsyncWithAuthenticationListener<T> extends NAsyncListener<T> {
        void onUnAuthorized(int code);
    }

    public NAsyncAuthV2(NAsyncWithAuthenticationListener<T> listener) {
        super(listener);
    }

    @Override
    protected void onErrorCode(int code) {
        if (code == 401)
            ((NAsyncWithAuthenticationListener<T>) listener).onUnAuthorized(code);
        else
            super.onErrorCode(code);
    }
}
