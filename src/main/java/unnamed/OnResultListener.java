/*
 * Callback that receives an HttpResponse when a result is available.
 */
package unnamed;

public interface OnResultListener {

    void onResult(HttpResponse response);
}
