// Backend replacement: the transport (routes, pickup points, tracking) endpoints of the stand-in for the app's REST backend, which can't be had.
// Skeleton: the part that brings these screens into the build fills register().
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;

public class TransportEndpoints implements Endpoints {
    @Override
    public void register(Backend b) {
    }
}
