// Stand-in for the device manager's object base: every object has a handle, unique per object,
// by which the host and its plug-ins find it again, and a reference count.
package com.pelnenor.lang;

import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class NObject {
	private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);
	private static final Map<Pointer, NObject> OBJECTS = new ConcurrentHashMap<Pointer, NObject>();

	private final Pointer handle;
	private int references = 1;

	protected NObject() {
		handle = new Pointer(NEXT_HANDLE.getAndAdd(0x10));
		OBJECTS.put(handle, this);
	}

	public final Pointer getHandle() {
		return handle;
	}

	/**
	 * Returns the live object of a handle, or null once it has been disposed.
	 */
	protected static NObject fromHandle(Pointer handle) {
		return handle == null ? null : OBJECTS.get(handle);
	}

	/**
	 * Adds a reference, so that one more dispose is needed before the object goes.
	 */
	public static void ref(Pointer handle) {
		NObject object = fromHandle(handle);
		if (object == null) {
			throw new IllegalArgumentException("No object has this handle");
		}
		synchronized (object) {
			object.references++;
		}
	}

	/**
	 * Drops a reference; the last one makes the handle unknown.
	 */
	public void dispose() {
		synchronized (this) {
			if (--references > 0) {
				return;
			}
		}
		OBJECTS.remove(handle);
	}
}
