// Stand-in replacement for the com.olive.tools library's android.AsyncLoader, written from this
// app's calls (only its callback type is used, by the image loader's callers).
package com.olive.tools.android;

public class AsyncLoader {

	/** Told on the main thread when the value for key is ready (null when loading failed). */
	public interface LoadDataCallback<T> {
		void dataLoaded(String key, T value);
	}
}
