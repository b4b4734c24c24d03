package unnamed;

/**
 * Stand-in for the app store library's success callback.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
