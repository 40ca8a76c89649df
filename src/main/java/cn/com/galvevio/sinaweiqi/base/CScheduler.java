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

	final HashMap<String, int[]>	_waits = new HashMap<String, int[]>();
	final HashMap<String, Runnable>	_jobs = new HashMap<String, Runnable>();
	Timer _timer = null;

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
		_waits.clear();
		_jobs.clear();
	}

	public synchronized void add(String name, int period, Runnable job) {
		_waits.put(name, new int[] {1, period});
		_jobs.put(name, job);
	}

	public synchronized void remove(String name) {
		_waits.remove(name);
		_jobs.remove(name);
	}

	void tick() {
		ArrayList<Runnable> due = new ArrayList<Runnable>();
		synchronized (this) {
			for (String name : _waits.keySet()) {
				int[] w = _waits.get(name);
				if (--w[0] <= 0) {
					w[0] = w[1];
					due.add(_jobs.get(name));
				}
			}
		}
		for (Runnable r : due)	r.run();
	}
}
