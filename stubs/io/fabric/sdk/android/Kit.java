// Stand-in for Fabric's Kit: the base class of the kits Fabric.with takes; not the library.
package io.fabric.sdk.android;

public abstract class Kit {
}
