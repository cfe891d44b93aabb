package android.databinding;

/**
 * The binding adapters' instances the bindings may use; the app's bindings use only static
 * adapters, so it has no member (the data-binding compiler generates this class).
 */
public interface DataBindingComponent {
}
