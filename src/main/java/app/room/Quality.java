/*
 * Three capture quality levels passed to EffectController when connecting or resizing.
 */
package app.room;

public enum Quality {
    LOW,
    MEDIUM,
    HIGH;
}
