/*
 * Builds and drives the target tag panel for a screen. The constructor fills the spinner with the
 * offered target types and wires the find-tag and set-match buttons, and show() toggles the UII
 * field and the match button for the chosen type. Screens call check() before an operation, then
 * read the password and UII getters to build the reader call. Reader calls go through the
 * activity's inBackground, and the matchSet flag they write is read back on the UI thread by
 * check(). A mask set for MatchTag is cleared by release() when another type is chosen or the
 * screen is destroyed.
 */
package com.ralvivan.demo.uhf.common;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfPostMatchCriteria;

/**
 * The target tag panel (common_dstoptypes): which tag an operation goes to, and its access password.
 */
public final class DestinationTagSpecifics {
    /**
     * The ordinals index the E2DestOpTypes string array, so this order must match the order of
     * names in that resource.
     */
    public enum TargetTagType {
        /** The tag whose UII is entered (or found by a single-step inventory). */
        SpecifiedTag,
        /** Whichever single tag answers. */
        SingleTag,
        /** A single tag that matches the EPC mask set on the reader (model F). */
        MatchTag
    }

    private final ActivityCommonAbstract activity;
    private final TargetTagType[] types;
    private final Spinner spnrTypes;
    private final EditText etFoundTag;
    private final EditText etApwd;
    /**
     * True only after the reader accepted a non-empty match criterion. It is volatile because
     * setMatch writes it on a background thread while check() and release() read it on the UI
     * thread.
     */
    private volatile boolean matchSet;

    DestinationTagSpecifics(ActivityCommonAbstract activity, TargetTagType[] types) {
        this.activity = activity;
        this.types = types;
        spnrTypes = activity.findViewById(R.id.idE2CommenDestOpTypes_spnrTypes);
        etFoundTag = activity.findViewById(R.id.idE2CommenDestOpTypes_llAdditional_llSpecifiedTag_etFoundTag);
        etApwd = activity.findViewById(R.id.idE2CommenDestOpTypes_llApwd_etApwd);
        String[] names = activity.getResources().getStringArray(R.array.E2DestOpTypes);
        // Only the offered types are listed, so spinner position i stands for types[i], not for an
        // enum ordinal; e.g. types {SingleTag, MatchTag} makes position 1 mean MatchTag.
        String[] offered = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            offered[i] = names[types[i].ordinal()];
        }
        spnrTypes.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, offered));
        spnrTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                show(types[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Lays out the panel for the first type before any selection event arrives, so the
        // constructor needs at least one type.
        show(types[0]);
        activity.findViewById(R.id.idE2CommenDestOpTypes_llAdditional_llSpecifiedTag_btnFindATag)
                .setOnClickListener(v -> findATag());
        activity.findViewById(R.id.idE2CommenDestOpTypes_llAdditional_llMatchedTag_btnSetMatch)
                .setOnClickListener(v -> askMatch());
    }

    private void show(TargetTagType type) {
        activity.findViewById(R.id.idE2CommenDestOpTypes_llAdditional_llSpecifiedTag)
                .setVisibility(type == TargetTagType.SpecifiedTag ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.idE2CommenDestOpTypes_llAdditional_llMatchedTag_btnSetMatch)
                .setVisibility(type == TargetTagType.MatchTag ? View.VISIBLE : View.GONE);
        // Leaving MatchTag clears any mask this panel put on the reader, so the other target types
        // are not filtered by it.
        if (type != TargetTagType.MatchTag) {
            release();
        }
    }

    public TargetTagType getCurrentTargetTagType() {
        // getSelectedItemPosition is -1 when nothing is selected, and clamping to 0 falls back to
        // the first offered type.
        return types[Math.max(0, spnrTypes.getSelectedItemPosition())];
    }

    /** The entered password; an empty field is the default password 00000000. */
    public StUhf.AccessPassword getAccessPassword() {
        String s = etApwd.getText().toString().trim();
        // Callers are expected to run check() first, because text that is not empty and not eight
        // hex digits can make xGetBytes return null here.
        return StUhf.AccessPassword.getNewInstance(s.isEmpty() ? new byte[4] : DataTransfer.xGetBytes(s));
    }

    public boolean isOrderedUii() {
        return getCurrentTargetTagType() == TargetTagType.SpecifiedTag;
    }

    /** The entered UII (PC + EPC) when the target is SpecifiedTag, otherwise null. */
    public StUhf.UII getDstTagUiiIfOrdered() {
        return isOrderedUii() ? uii() : null;
    }

    private StUhf.UII uii() {
        // xGetBytes gives null for an odd digit count or non-hex text, and the UII factory may
        // reject the bytes with IllegalArgumentException. Both cases become null so that check()
        // can report the field.
        byte[] b = DataTransfer.xGetBytes(etFoundTag.getText().toString().trim());
        try {
            return b == null ? null : StUhf.UII.getNewInstanceByBytes(b, 0);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** What is wrong with the input, or null. */
    String check() {
        // Checks run in the order password, UII, match, and only the first failure is reported;
        // e.g. "1234" fails the eight-digit rule before the UII is looked at.
        String s = etApwd.getText().toString().trim();
        if (!s.isEmpty() && !s.matches("[0-9a-fA-F]{8}")) {
            return activity.getString(R.string.InError) + activity.getString(R.string.strApwd);
        }
        if (isOrderedUii() && uii() == null) {
            return activity.getString(R.string.InputCorrectLabel);
        }
        if (getCurrentTargetTagType() == TargetTagType.MatchTag && !matchSet) {
            return activity.getString(R.string.InError) + activity.getString(R.string.SetMatch);
        }
        return null;
    }

    /** Fills the UII field with the tag a single-step inventory finds. */
    private void findATag() {
        activity.inBackground(() -> {
            // Runs on the background thread, where a null result means no tag answered the single
            // inventory step. The field is filled through runOnUiThread, since views may only be
            // touched there.
            final StUhf.UII found = App.uhf().inventorySingleStep();
            if (found == null) {
                activity.showToast(activity.getString(R.string.idInventoryStopped__PleaseMoveTheTagAndTryAgain));
            } else {
                activity.runOnUiThread(() -> etFoundTag.setText(DataTransfer.xGetString(found.getBytes())));
            }
        });
    }

    /** Asks for an EPC mask (hex) and its bit offset after the PC, and sets it on the reader. */
    private void askMatch() {
        final View v = activity.getLayoutInflater().inflate(R.layout.common_dstoptypes_matchdlg, null);
        new AlertDialog.Builder(activity).setTitle(R.string.SetMatch).setView(v)
                .setPositiveButton(R.string.OK, (d, w) -> {
                    Integer ptr = ActivityCommonAbstract.number(v.findViewById(R.id.idMainActivityAddSelectionDlg_etPointer));
                    byte[] mask = DataTransfer.xGetBytes(((EditText) v.findViewById(R.id.idMainActivityAddSelectionDlg_etMask))
                            .getText().toString().trim());
                    // number() accepts only one to nine decimal digits, and an empty mask would
                    // give a zero-bit criterion, so both are refused before anything is sent.
                    if (ptr == null || mask == null || mask.length == 0) {
                        activity.showToast(activity.getString(R.string.InError) + activity.getString(R.string.SetMatch));
                        return;
                    }
                    // The mask length in bits is its byte count times eight; e.g. mask "3000" is 2
                    // bytes, so 16 bits are compared from bit offset ptr.
                    setMatch(UmfPostMatchCriteria.newInstance(UmfPostMatchCriteria.PostMatchCriterion.getInstanceToMatchEpcInEpcBank(
                            UmfPostMatchCriteria.PostMatchCriterion.MaskMode.Match, ptr, mask.length * 8, mask)));
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void setMatch(final UmfPostMatchCriteria criteria) {
        // An empty criteria list means clearing. This is decided before the background call, so a
        // toast is shown only when a mask is being set.
        final boolean matching = criteria.postMatchCriteria().length > 0;
        activity.inBackground(() -> {
            boolean ok = Boolean.TRUE.equals(App.uhfInterfaceAsModelF().setPostMatchCriteriaAvailable(criteria));
            // matchSet changes only when the reader accepts, so after a failed set check() still
            // reports the match as unset.
            if (ok) {
                matchSet = matching;
            }
            if (matching) {
                activity.showToast(activity.getString(ok ? R.string.SetOk : R.string.SetFailure));
            }
        });
    }

    /** Clears a mask this panel set, so other screens and target types see every tag again. */
    void release() {
        if (matchSet) {
            // The flag drops before the clear is sent, so check() and later release() calls see no
            // mask while the clear is in flight, and also after the clear fails.
            matchSet = false;
            setMatch(UmfPostMatchCriteria.newInstance());
        }
    }
}
