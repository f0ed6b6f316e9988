/* Stand-in for the host platform: the context of the current request, here only its user. */
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CONTEXT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    /** Set by whoever plays the host (the example, the tests): the user signed in. */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
