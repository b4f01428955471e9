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
                    lock(StUhf.LockParameter.getNewInstance(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9]));
                })
                .setNegativeButton(R.string.Cancel, null).show();
    }

    private void lock(final StUhf.LockParameter lp) {
        final DestinationTagSpecifics dst = getDestinationTagSpecifics();
        inBackground(() -> {
            StUhf.Result.LockResult r = dst.isOrderedUii()
                    ? App.uhf().lockMemByUii(dst.getAccessPassword(), lp, dst.getDstTagUiiIfOrdered())
                    : App.uhf().lockMemFromSingleTag(dst.getAccessPassword(), lp);
            if (r != null && r.isSucceeded()) {
                addRow(DataTransfer.xGetString(r.getUii().getBytes()), getString(R.string.Locked));
            } else {
                showToast(getString(R.string.LockFailure));
            }
        });
    }
}
