package com.obrevio.calenmob.scratch;

import static org.junit.Assert.*;
import android.os.Looper;
import com.obrevio.calenmob.fragment.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchTest {
	void run(int t) throws Exception {
		ScratchHost.type = t;
		ScratchHost a = Robolectric.buildActivity(ScratchHost.class).setup().visible().get();
		for (int i = 0; i < 10; i++) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idle(); }
		System.out.println("type " + t + " ok " + a.getSupportFragmentManager().getFragments());
	}
	@Test public void week() throws Exception { run(1); }
	@Test public void day() throws Exception { run(2); }
	@Test public void mini() throws Exception { run(3); }
	@Test public void customWeek() throws Exception { run(4); }
	@Test public void customMini() throws Exception { run(5); }
}
