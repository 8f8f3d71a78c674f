/*
 * Supplies a value on demand; get may throw the listed key-store and security exceptions.
 */
package app.di2;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public interface Provider<T> {
    T get() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException;
}
