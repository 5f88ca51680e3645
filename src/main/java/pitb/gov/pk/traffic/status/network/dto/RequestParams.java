/*
 * Callers add APIParameter entries to the list getmParameters returns; the ArrayList keeps
 * insertion order for encoding.
 */
package pitb.gov.pk.traffic.status.network.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of one request, in the order they are sent.
 */
public class RequestParams {

    private List<APIParameter> mParameters = new ArrayList<>();

    public List<APIParameter> getmParameters() {
        return mParameters;
    }
}
