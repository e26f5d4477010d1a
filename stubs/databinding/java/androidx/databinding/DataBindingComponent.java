// Stand-in for the unavailable androidx.databinding library (databinding-runtime): only what this tree uses.
package androidx.databinding;

/**
 * Holder of instance binding adapters; the bindings of this tree use static adapters only.
 */
public interface DataBindingComponent {
}
