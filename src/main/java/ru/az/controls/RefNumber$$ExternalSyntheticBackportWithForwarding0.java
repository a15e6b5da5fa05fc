/*
 * Empty final class in this package with no fields or methods.
 */
package ru.az.controls;

public final class RefNumber$$ExternalSyntheticBackportWithForwarding0 {
}
