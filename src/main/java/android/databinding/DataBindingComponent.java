package android.databinding;

/**
 * The component that the data-binding runtime hands to every binding. A data-binding build
 * generates it for the app; this app's bindings use no adapter instance, so it declares none.
 */
public interface DataBindingComponent {
}
