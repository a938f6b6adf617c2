package cn.com.lorvatix.sdk.hke;

/**
 * The listeners a request reports its outcome to.
 */
public interface HKEResponse {

    interface Listener<T> {
        void onResponse(T result);
    }

    interface ErrorListener {
        void onError(HKEException exception);
    }
}
