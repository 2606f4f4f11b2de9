package com.norrenia.yscms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test shadow: Android notifies a change of a URI to the observers of the URI's descendants too
 * (a cursor over content://a/nodeslist/k1/k2 hears a change of .../nodeslist/k1); Robolectric's
 * ContentResolver leaves that out, and this adds it.
 */
@Implements(ContentResolver.class)
public class AndroidContentNotifications extends ShadowContentResolver {

	private static final Map<ContentObserver, Uri> sObservers = new ConcurrentHashMap<ContentObserver, Uri>();

	@Implementation
	protected void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer, int userHandle) {
		super.registerContentObserver(uri, notifyForDescendents, observer, userHandle);
		sObservers.put(observer, uri);
	}

	@Implementation
	protected void unregisterContentObserver(ContentObserver observer) {
		super.unregisterContentObserver(observer);
		sObservers.remove(observer);
	}

	@Implementation
	protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
		super.notifyChange(uri, observer, flags);
		String prefix = uri.toString() + "/";
		for (Map.Entry<ContentObserver, Uri> e : sObservers.entrySet()) {
			if (e.getKey() != observer && e.getValue().toString().startsWith(prefix)) {
				e.getKey().dispatchChange(false, uri);
			}
		}
	}

	@Resetter
	public static void reset() {
		ShadowContentResolver.reset();
		sObservers.clear();
	}
}
