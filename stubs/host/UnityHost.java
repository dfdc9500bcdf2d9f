// The start: a Unity-host example. It launches the manifest's launcher activity under
// Robolectric, then makes each call of the calls file named by -Dcalls=FILE by reflection, as the
// game's C# scripts do, printing each call and what it returned.
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingStore;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * A line is `ClassName method args…` (a static call), `activity method args…` (a call on the
 * bridge activity's instance()), a lifecycle step of the activity (`pause`, `resume`, `stop`,
 * `restart`, `destroy`), or `answer RESULT_CODE`, which answers the screen the activity last
 * started, handing that screen's extras back as its result. Arguments are words, "quoted strings"
 * or `null`; a String[] argument is comma-separated. Lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");
	private static final Set<String> LIFECYCLE = Set.of("pause", "resume", "stop", "restart", "destroy");

	private ActivityController<? extends Activity> controller;
	private final Set<Thread> startThreads = new HashSet<Thread>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		// The Play Store's billing service of this device is the stand-in store.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", StandInBillingStore.class.getName()), new StandInBillingStore());
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("> launch " + launcher.getName());
		controller = Robolectric.buildActivity(launcher, launch).setup();
		startThreads.addAll(Thread.getAllStackTraces().keySet());
		settle();
		String calls = System.getProperty("calls");
		if (calls == null)
			throw new IllegalArgumentException("Name a calls file with -Dcalls=FILE");
		for (String line : Files.readAllLines(Paths.get(calls))) {
			List<String> words = new ArrayList<String>();
			Matcher m = WORD.matcher(line.trim());
			while (m.find())
				words.add(m.group(1) != null ? m.group(1) : m.group(2).equals("null") ? null : m.group(2));
			if (words.isEmpty() || words.get(0).startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			try {
				call(words);
			} catch (Exception e) {
				System.out.println("  threw " + (e.getCause() != null ? e.getCause() : e));
			}
			settle();
		}
	}

	private void call(List<String> words) throws Exception {
		String first = words.get(0);
		if (LIFECYCLE.contains(first)) {
			ActivityController.class.getMethod(first).invoke(controller);
		} else if (first.equals("answer")) {
			ShadowActivity activity = shadowOf(controller.get());
			ShadowActivity.IntentForResult screen = null;
			for (ShadowActivity.IntentForResult next; (next = activity.getNextStartedActivityForResult()) != null;)
				screen = next;
			if (screen == null)
				throw new IllegalStateException("no screen was started");
			Intent data = new Intent();
			if (screen.intent.getExtras() != null)
				data.putExtras(screen.intent.getExtras());
			activity.receiveResult(screen.intent, Integer.parseInt(words.get(1)), data);
		} else {
			boolean onActivity = first.equals("activity");
			Class<?> type = onActivity ? controller.get().getClass() : Class.forName(first);
			Object target = onActivity ? type.getMethod("instance").invoke(null) : null;
			List<String> args = words.subList(2, words.size());
			for (Method method : type.getMethods()) {
				if (method.getName().equals(words.get(1)) && method.getParameterCount() == args.size()) {
					Object[] values = new Object[args.size()];
					try {
						for (int i = 0; i < values.length; i++)
							values[i] = convert(args.get(i), method.getParameterTypes()[i]);
					} catch (IllegalArgumentException e) {
						continue;
					}
					Object result = method.invoke(target, values);
					if (method.getReturnType() != void.class)
						System.out.println("  returned " + result);
					return;
				}
			}
			throw new NoSuchMethodException(type.getName() + "." + words.get(1) + " with " + args.size() + " arguments");
		}
	}

	private static Object convert(String word, Class<?> type) {
		if (type == String.class)
			return word;
		if (type == String[].class)
			return word == null ? null : word.split(",");
		if (type == int.class)
			return Integer.parseInt(word);
		if (type == long.class)
			return Long.parseLong(word);
		if (type == double.class)
			return Double.parseDouble(word);
		if (type == boolean.class && (word.equals("true") || word.equals("false")))
			return Boolean.parseBoolean(word);
		throw new IllegalArgumentException(type.getName());
	}

	/** Runs the main looper, delayed tasks too, until it and the work begun since launch are done. */
	private void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			boolean busy = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				Thread.State state = thread.getState();
				if (!startThreads.contains(thread) && (state == Thread.State.RUNNABLE || state == Thread.State.TIMED_WAITING || state == Thread.State.BLOCKED))
					busy = true;
			}
			// Looked at after the threads, so that what a thread posted as it ended is seen.
			busy |= !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}
}
