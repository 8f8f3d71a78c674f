package nn.core;

/**
 * Owns GPU objects that must be freed explicitly.
 */
public interface Releasable {
    void release();
}
