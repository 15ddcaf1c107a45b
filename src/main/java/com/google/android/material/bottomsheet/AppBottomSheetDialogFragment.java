package com.google.android.material.bottomsheet;

/**
 * The app's own base of its bottom-sheet dialog fragments, kept in the library's package. Its
 * subclasses use only BottomSheetDialogFragment's members (onCreateDialog gives a BottomSheetDialog).
 */
public class AppBottomSheetDialogFragment extends BottomSheetDialogFragment {
}
