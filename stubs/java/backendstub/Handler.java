// Backend replacement: the handler of one (method, endpoint) of the stand-in for the app's REST backend,
// which can't be had.
package backendstub;

public interface Handler {
    Reply handle(Request r, Store s) throws Exception;
}
