/*
 * Provides global hooks for reactive streams: an optional transform applied to each stream as it
 * is assembled, and an error sink that falls back to the current thread's uncaught-exception
 * handler.
 */
package app.rx;

import exceptions.UndeliverableException;
import exceptions.OverflowException;
import exceptions.ProtocolException;

import app.func.ValueConsumer;
import app.func.ValueTransformer;

import reactive.EventStream;
import reactive.Observer;

import internal.ExceptionHelper;

public final class ErrorPlugins {
	/**
	 * Both hooks are volatile, so a hook set on one thread is visible to others; the methods that
	 * use them read each once into a local.
	 */
	static volatile ValueTransformer<? super EventStream, ? extends EventStream> onAssemblyHook;
	
	static volatile ValueConsumer<? super Throwable> onErrorHandler;
	
	/**
	 * Any throwable from the hook is passed through ExceptionHelper.wrapOrThrow and rethrown.
	 */
	static <T, R> R callSafely(ValueTransformer<T, R> value, T t) {
		try {
			return value.apply(t);
		} catch (Throwable ex) {
			throw ExceptionHelper.wrapOrThrow(ex);
		}
	}
	/**
	 * These five types pass through onError unchanged; anything else, such as an IOException, is
	 * wrapped in UndeliverableException.
	 */
	static boolean isInternalError(Throwable error) {
		if (error instanceof ProtocolException) {
			return true;
		}
		if (error instanceof IllegalStateException) {
			return true;
		}
		if (error instanceof NullPointerException) {
			return true;
		}
		if (error instanceof IllegalArgumentException) {
			return true;
		}
		if (error instanceof OverflowException) {
			return true;
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	public static <T> EventStream<T> onAssembly(EventStream<T> source) {
		ValueTransformer<? super EventStream, ? extends EventStream> f = onAssemblyHook;
		if (f != null) {
			return (EventStream<T>)callSafely(f, source);
		}
		return source;
	}
	public static <T> Observer<? super T> onSubscribe(EventStream<T> source, Observer<? super T> observer) {
		return observer;
	}
	/**
	 * If the handler itself throws, that throwable is reported and then the original error is
	 * printed and reported too, since b stays false.
	 */
	public static void onError(Throwable error) {
		ValueConsumer<? super Throwable> c = onErrorHandler;
		if (error == null) {
			error = ExceptionHelper.nullError("onError called with a null Throwable.");
		} else {
			if (!isInternalError(error)) {
				error = new UndeliverableException(error);
			}
		}
		boolean b = false;
		if (c != null) {
			try {
				c.accept(error);
				b = true;
			} catch (Throwable t) {
				t.printStackTrace();
				reportUncaught(t);
			}
		}
		if (!b) {
			error.printStackTrace();
			reportUncaught(error);
		}
	}
	/** Utility method to invoke the uncaughtException handler of the current thread. */
	static void reportUncaught(Throwable error) {
		Thread thread = Thread.currentThread();
		Thread.UncaughtExceptionHandler h = thread.getUncaughtExceptionHandler();
		h.uncaughtException(thread, error);
	}
}
