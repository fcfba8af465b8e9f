/*
 * Retries a unit of work: perform calls execute until it returns. Once the attempt limit is
 * reached or the error is not retryable, it throws the error wrapped in a RuntimeException.
 * Attempts run back to back with no delay.
 */
package nl.elrilor.repository;

import android.util.Log;

public abstract class RetryTemplate<A> {

	private Class<? extends RuntimeException> retryableException;

	private static final String TAG = RetryTemplate.class.getSimpleName();

	public RetryTemplate() {
		// Without an argument, any RuntimeException is retried.
		this.retryableException = RuntimeException.class;
	}

	public RetryTemplate(Class<? extends RuntimeException> retryableException) {
		this.retryableException = retryableException;
	}

	public abstract A execute(int retryCount);

	/**
	 * With maxRetryCount 10, execute is called with counts 1 through 10, and the tenth failure is
	 * thrown. A value of 0 or 1 allows a single attempt.
	 */
	public A perform(int maxRetryCount) {
		A result = null;
		boolean performed = false;
		int retryCount = 0;

		while (!performed) {
			try {
				retryCount++;
				result = execute(retryCount);
				performed = true;
			} catch (Throwable e) {
				Log.i(TAG, "Error in execute retryTemplate.retryCount: " + retryCount + ", message: " + e.getMessage());

				// The retryable class and its subclasses are retried; anything else is thrown.
				if (retryCount >= maxRetryCount || !retryableException.isAssignableFrom(e.getClass())) {
					throw new RuntimeException(e);
				}

				performed = false;
			}
		}

		return result;
	}
}
