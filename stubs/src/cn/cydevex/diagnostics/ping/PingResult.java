// Stands in for the maker's network diagnostics library (cn.cydevex.diagnostics, not in the
// project nor served): the outcome of pinging one address.
package cn.cydevex.diagnostics.ping;

public class PingResult {
    public final String address;
    public final float avgTime;
    public final float minTime;
    public final float maxTime;
    /** Lost packets, in percent. */
    public final double loss;
    public final boolean reachable;
    public final int errorCode;
    public final String errorMessage;

    public PingResult(String address, float avgTime, float minTime, float maxTime, double loss,
                      boolean reachable, int errorCode, String errorMessage) {
        this.address = address;
        this.avgTime = avgTime;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.loss = loss;
        this.reachable = reachable;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
