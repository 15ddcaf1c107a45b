package androidx.fragment.app;

/**
 * The app's own base of its dialog fragments, kept in the library's package. Its subclasses use
 * only DialogFragment's members.
 */
public class BaseDialogFragment extends DialogFragment {
}
