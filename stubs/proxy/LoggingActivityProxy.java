// Stand-in for another Unity plug-in's activity proxy: logs each lifecycle call it is handed.
package proxy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Static hooks keep no state; onActivityResult logs both codes, not the intent.
 */
public class LoggingActivityProxy {
	public static void onCreate(Bundle savedInstanceState) {
		Log.i("LoggingActivityProxy", "onCreate");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("LoggingActivityProxy", "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onStart() {
		Log.i("LoggingActivityProxy", "onStart");
	}

	public static void onResume() {
		Log.i("LoggingActivityProxy", "onResume");
	}

	public static void onPause() {
		Log.i("LoggingActivityProxy", "onPause");
	}

	public static void onStop() {
		Log.i("LoggingActivityProxy", "onStop");
	}

	public static void onDestroy() {
		Log.i("LoggingActivityProxy", "onDestroy");
	}
}
