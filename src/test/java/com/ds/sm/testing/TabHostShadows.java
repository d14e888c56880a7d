package com.ds.sm.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for TabActivity (GUIDE section 5): Robolectric's own shadows fake TabHost and
 * never launch tab content. With these, registered through {@code @Config(shadows = ...)}, the real
 * TabHost runs and each tab's activity is built by Robolectric and shown inside it. Test helper only.
 */
public final class TabHostShadows {
	private TabHostShadows() {
	}

	/** The real TabHost. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** The real TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
		@RealObject
		private ActivityGroup realGroup;

		@Implementation
		protected Activity getCurrentActivity() {
			return reflector(GroupReflector.class, realGroup).getCurrentActivity();
		}
	}

	/**
	 * Extending Group gives TabActivity the same getCurrentActivity handling.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
		@RealObject
		private TabActivity realTabs;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabsReflector.class, realTabs).getTabHost();
		}
	}

	/**
	 * Builds a tab's activity with Robolectric (created, started and resumed, not made visible, so
	 * its decor view can join the tab content) and returns its window; switching tabs pauses the
	 * one left and resumes the one shown again.
	 */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * Each activity built is kept under its tab id and reused; nothing here ever destroys one.
		 */
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
		private String currentId;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> shown = currentId == null ? null : tabs.get(currentId);
			ActivityController<? extends Activity> tab = tabs.get(id);
			// The shown tab is paused only when another tab takes its place; starting the shown id
			// again leaves it running.
			if (shown != null && shown != tab) {
				shown.pause();
			}
			if (tab == null) {
				try {
					// The intent must name a component whose class is an Activity. Otherwise
					// asSubclass throws ClassCastException.
					Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				tabs.put(id, tab);
			} else if (tab != shown) {
				// A tab seen before is resumed, not rebuilt, so its activity keeps its state
				// across switches.
				tab.resume();
			}
			currentId = id;
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> tab = tabs.get(id);
			return tab == null ? null : tab.get();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// This is null until the first startActivity.
			return currentId == null ? null : getActivity(currentId);
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}
	}

	@ForType(ActivityGroup.class)
	interface GroupReflector {
		@Direct
		Activity getCurrentActivity();
	}

	@ForType(TabActivity.class)
	interface TabsReflector {
		@Direct
		TabHost getTabHost();
	}
}
