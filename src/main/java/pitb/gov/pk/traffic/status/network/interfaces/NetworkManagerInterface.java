/*
 * Callback pair reporting a network call's result object or an error message.
 */
package pitb.gov.pk.traffic.status.network.interfaces;

public interface NetworkManagerInterface {

    void onSuccess(Object response);

    void onFailure(String error);
}
