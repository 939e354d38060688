// Backend replacement: one area's group of endpoints of the stand-in for the app's REST backend, which can't be had.
package backendstub;

public interface Endpoints {
    void register(Backend b);
}
