/*
 * Runs named jobs on a daemon Timer thread that ticks once a second after start. Each tick counts
 * every task down under the lock, collects the due jobs and runs them after releasing it, so a job
 * may add or remove tasks while the tick runs. Adding a name again replaces its task and restarts
 * its count.
 */
package cn.com.galvevio.sinaweiqi.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the periodic requests on its own thread. Once started it ticks every TICK ms; a task runs
 * on the first tick after it is added and then every period ticks.
 */
public class CScheduler {

	public static final int TICK = 1000;

	static CScheduler _instance = null;

	final HashMap<String, Task> _tasks = new HashMap<String, Task>();
	Timer _timer = null;

	static class Task {
		/**
		 * Starts at 1, so the first tick runs the job, and after that it is reset to the period.
		 * Example: period 5 runs on ticks 1, 6 and 11.
		 */
		int				_wait = 1;	// ticks until it runs
		final int		_period;
		final Runnable	_job;

		Task(int period, Runnable job) {
			_period = period;
			_job = job;
		}
	}

	public static synchronized CScheduler getInstance() {
		if (_instance == null)	_instance = new CScheduler();
		return _instance;
	}

	public synchronized void start() {
		if (_timer == null) {
			_timer = new Timer("CScheduler", true);
			_timer.scheduleAtFixedRate(new TimerTask() {
				public void run() { tick(); }
			}, TICK, TICK);
		}
	}

	/** Ends the ticks and forgets every task. */
	public synchronized void stop() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
		_tasks.clear();
	}

	public synchronized void add(String name, int period, Runnable job) {
		_tasks.put(name, new Task(period, job));
	}

	public synchronized void remove(String name) {
		_tasks.remove(name);
	}

	void tick() {
		ArrayList<Runnable> due = new ArrayList<Runnable>();
		synchronized (this) {
			for (Task t : _tasks.values()) {
				// A period of 0 or less runs the job on every tick.
				if (--t._wait <= 0) {
					t._wait = t._period;
					due.add(t._job);
				}
			}
		}
		for (Runnable r : due)	r.run();
	}
}
