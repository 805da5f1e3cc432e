// Small stand-in for DSBridge (wendu.dsbridge), written from this app's calls; not the library's code.
package wendu.dsbridge;

/**
 * Given to an asynchronous bridge method; it answers the page's call when the work is done.
 */
public interface CompletionHandler<T> {

    /** Sends the result to the page and ends the call. */
    void complete(T retValue);

    /** Ends the call without a result. */
    void complete();

    /** Sends an intermediate result; the call stays open. */
    void setProgressData(T value);
}
