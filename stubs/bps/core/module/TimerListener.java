// Stand-in for the host platform, which is not in this repository: a job that the host's timer (bps.core.component.BPS) runs.
package bps.core.module;

public interface TimerListener {
    boolean isTime(long runTime);

    void onTimer(long runTime);

    boolean isInterruptable();

    String getListenerName();
}
