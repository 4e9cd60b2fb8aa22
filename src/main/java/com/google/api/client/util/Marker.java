/*
 * Declares a package-private interface with no members, visible only inside this package.
 */
package com.google.api.client.util;

interface Marker {
}
