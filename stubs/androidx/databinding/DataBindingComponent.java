package androidx.databinding;

/**
 * Stands in for androidx.databinding.DataBindingComponent from the data-binding runtime, which the
 * registry here does not serve. The real interface is generated with a getter per binding adapter
 * class; this app declares none, so it has no members.
 */
public interface DataBindingComponent {
}
