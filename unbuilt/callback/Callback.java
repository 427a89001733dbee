/*
 * Lets a listener subscribe and receive outcomes of type T through onResult.
 */
package callback;

import j.o0_2;

public interface Callback<T> {
    void subscribe(@o0_2 Callback.Listener<T> obj);

    interface Listener<T> {
        @kd.a_2
        public void onResult(Result<T> result);
    }
}
