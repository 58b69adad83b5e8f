package android.databinding;

/**
 * The binding adapters of the app; it has none, so the interface is empty.
 */
public interface DataBindingComponent {
}
