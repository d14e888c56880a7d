/*
 * One Robolectric test of the app's start. StubBackend serves the data, Start.signIn stores a
 * signed-in user, and Start.run drives the start and returns its last activity. That activity must
 * be MTabActivity on DiscoverActivity, whose event list fills to three rows, with the teams and
 * colleagues tabs shown.
 */
package com.ds.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.ds.covestro.R;

import com.ds.sm.activity.DiscoverActivity;
import com.ds.sm.testing.Screens;
import com.ds.sm.testing.Start;
import com.ds.sm.testing.StubBackend;
import com.ds.sm.testing.TabHostShadows;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: a signed-in colleague comes through the sign-in splash to the main tabs, on the events tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Group.class,
		TabHostShadows.Tabs.class, TabHostShadows.Manager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void aSignedInColleagueReachesTheMainTabsShowingTheEvents() throws Exception {
		StubBackend.start();
		Start.signIn(RuntimeEnvironment.getApplication());
		Activity last = Start.run(System.out);
		assertTrue("the start ended on " + last, last instanceof MTabActivity);
		final Activity tab = ((MTabActivity) last).getCurrentActivity();
		assertEquals(DiscoverActivity.class, tab.getClass());
		final ListView events = (ListView) tab.findViewById(R.id.event_lv);
		// The list loads asynchronously, so the test waits for StubBackend's three events.
		Screens.await(() -> events.getCount() == 3); // the stand-in's three events
		assertTrue(Screens.texts(last).containsAll(Arrays.asList(tab.getString(R.string.teams), tab.getString(R.string.colleagues))));
		// Called at the end of the test, as BodyTestJobsTest does after each of its tests.
		Screens.settle();
	}
}
