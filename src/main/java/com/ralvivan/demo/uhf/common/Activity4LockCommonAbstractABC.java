package com.ralvivan.demo.uhf.common;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.openapi.StUhf;

/**
 * Lock screen (activity24lockactivity). Lock asks for the lock parameter (activity_main_lockparameterdlg:
 * for the kill password, access password, EPC, TID and user memory, whether to set its password lock and
 * its perma lock, each unchanged, set or cleared), then locks the target tag; a locked tag is a row
 * (UII, Locked).
 */
public abstract class Activity4LockCommonAbstractABC extends ActivityCommonAbstract {
    /** The dialog's spinners in LockParameter.getNewInstance order. */
    private static final int[] SPINNERS = {
            R.id.idMainActivityLockDlg_KillPwd_spinnerPwdRW, R.id.idMainActivityLockDlg_KillPwd_spinnerPermaLock,
            R.id.idMainActivityLockDlg_AcesPwd_spinnerPwdRW, R.id.idMainActivityLockDlg_AcesPwd_spinnerPermaLock,
            R.id.idMainActivityLockDlg_Epc_spinnerPwdRW, R.id.idMainActivityLockDlg_Epc_spinnerPermaLock,
            R.id.idMainActivityLockDlg_Tid_spinnerPwdRW, R.id.idMainActivityLockDlg_Tid_spinnerPermaLock,
            R.id.idMainActivityLockDlg_User_spinnerPwdRW, R.id.idMainActivityLockDlg_User_spinnerPermaLock};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity24lockactivity);
        findViewById(R.id.idE24LockActivity_btnLock).setOnClickListener(v -> {
            if (checkDestination()) {
                askLockParameter();
            }
        });
    }

    private void askLockParameter() {
        final View v = getLayoutInflater().inflate(R.layout.activity_main_lockparameterdlg, null);
        new AlertDialog.Builder(this).setTitle(R.string.idRequestLock).setView(v)
                .setPositiveButton(R.string.OK, (d, w) -> {
                    // lockPayloadValues: unchanged (null), set (true), cleared (false)
                    Boolean[] p = new Boolean[SPINNERS.length];
                    for (int i = 0; i < p.length; i++) {
                        int pos = ((Spinner) v.findViewById(SPINNERS[i])).getSelectedItemPosition();
                        p[i] = pos == 0 ? null : pos == 1;
                    }
                    lock(StUhf.LockParameter.getNewInstance(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]),
                            p);
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void lock(final StUhf.LockParameter lp, final Boolean[] p) {
        final DestinationTagSpecifics dst = getDestinationTagSpecifics();
        inBackground(() -> {
            StUhf.UII locked;
            if (dst.getCurrentTargetTagType() == DestinationTagSpecifics.TargetTagType.MatchTag) {
                // Only model F's own lock keeps the match set on the reader.
                StUhf.InterrogatorModelF.UmfResults.ResultOfLocking r = App.uhfInterfaceAsModelF().lockMemSingleTag(
                        dst.getAccessPassword(), StUhf.InterrogatorModelF.UmfTagPwdPerm.values()[perm(p, 0)],
                        StUhf.InterrogatorModelF.UmfTagPwdPerm.values()[perm(p, 2)],
                        StUhf.InterrogatorModelF.UmfTagMemPerm.values()[perm(p, 4)],
                        StUhf.InterrogatorModelF.UmfTagMemPerm.values()[perm(p, 6)],
                        StUhf.InterrogatorModelF.UmfTagMemPerm.values()[perm(p, 8)]);
                locked = r != null && r.isSuccessful() ? r.getUii() : null;
            } else {
                StUhf.Result.LockResult r = dst.isOrderedUii()
                        ? App.uhf().lockMemByUii(dst.getAccessPassword(), lp, dst.getDstTagUiiIfOrdered())
                        : App.uhf().lockMemFromSingleTag(dst.getAccessPassword(), lp);
                locked = r != null && r.isSucceeded() ? r.getUii() : null;
            }
            if (locked != null) {
                addRow(DataTransfer.xGetString(locked.getBytes()), getString(R.string.Locked));
            } else {
                showToast(getString(R.string.LockFailure));
            }
        });
    }

    /**
     * The model F permission (in the order of its enums: open, perma open, secured, never; 4 unchanged) of the
     * area whose password lock and perma lock are at p[i] and p[i + 1]. Model F takes whole permissions: a half
     * left unchanged in a changed area counts as cleared.
     */
    private static int perm(Boolean[] p, int i) {
        if (p[i] == null && p[i + 1] == null) {
            return 4;
        }
        return (Boolean.TRUE.equals(p[i]) ? 2 : 0) + (Boolean.TRUE.equals(p[i + 1]) ? 1 : 0);
    }
}
