package mobi.galrador.gurumediation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launches() {
		android.app.Activity a = Robolectric.buildActivity(com.unity3d.player.UnityPlayerNativeActivity.class).setup().get();
		System.out.println("PKG " + a.getPackageName());
	}
}
