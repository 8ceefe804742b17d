package android.databinding;

/** Written by hand for the data binding compiler, which is not served: the app binds no adapters. */
public interface DataBindingComponent {
}
