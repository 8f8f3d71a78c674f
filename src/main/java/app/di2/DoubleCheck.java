/*
 * Wraps a provider so its value is created at most once and then cached, using double-checked
 * locking on volatile fields. of returns an existing DoubleCheck as it is, so a provider is never
 * wrapped twice. get reads the cache without a lock and only takes the lock on the sentinel. It
 * then checks again, calls the delegate and stores the result. Afterwards it drops the delegate so
 * it can be collected.
 */
package app.di2;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class DoubleCheck<T> implements Provider<T> {
    /**
     * Sentinel separate from every real value, so a null result from the delegate is still cached.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider<T> delegate;
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheck(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        }
        if (delegate instanceof DoubleCheck) {
            return delegate;
        }
        return new DoubleCheck<>(delegate);
    }

    public static Object checkCircularity(Object currentInstance, Object newInstance) {
        if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + currentInstance
                            + " & "
                            + newInstance
                            + ". This is likely due to a circular dependency.");
        } else {
            return newInstance;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // Java locks are reentrant, so the delegate can call this get on the same
                    // thread and store a value first; a different object from the outer call then
                    // throws.
                    checkCircularity(instance, result);
                    instance = result;
                    // Reached only after the delegate returns; if it throws, instance stays the
                    // sentinel and the next get tries again.
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
