// Backend replacement: the gallery (albums, photos) endpoints of the stand-in for the app's REST backend, which can't be had.
// Skeleton: the part that brings these screens into the build fills register().
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;

public class GalleryEndpoints implements Endpoints {
    @Override
    public void register(Backend b) {
    }
}
