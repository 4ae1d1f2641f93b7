// Stand-in for the host platform, which is not in this repository: the platform's timer. Every few seconds (system property
// bps.timer.seconds, default 10) it asks each registered TimerListener isTime(now) and, when true, calls onTimer(now).
package bps.core.component;

import bps.core.module.TimerListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BPS {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final List<TimerListener> timerListeners = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer("bps-timer", true);

    public void addTimerListener(TimerListener listener) {
        timerListeners.add(listener);
    }

    public List<TimerListener> getTimerListeners() {
        return timerListeners;
    }

    @PostConstruct
    public void start() {
        long period = Long.getLong("bps.timer.seconds", 10) * 1000;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (TimerListener listener : timerListeners) {
                    try {
                        if (listener.isTime(now))
                            listener.onTimer(now);
                    } catch (Throwable e) {
                        logger.error("timer listener " + listener.getListenerName() + " failed", e);
                    }
                }
            }
        }, period, period);
    }

    @PreDestroy
    public void stop() {
        timer.cancel();
    }
}
