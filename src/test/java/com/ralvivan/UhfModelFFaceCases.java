package com.ralvivan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.ralvivan.stubs.UhfModuleF;
import com.ralvivan.stubs.UhfTag;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DevRoot;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * One face (model A, B or C) that model F's stack hands out, run on an ST917 through
 * StUhf.getUhfInstance(InterrogatorModelF), init() and getInterrogatorAs(face) against the
 * register-level module stand-in with two tags: tag 1 open (kill password 0A0B0C0D), tag 2 guarded
 * by access password 12345678 (kill password 11223344). The first face fetched is the only one the
 * instance serves, so each face has its own class (own JVM); one init serves the class,
 * and the last test uninits.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class UhfModelFFaceCases {
    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();

    protected static final int APWD2 = 0x12345678, KPWD1 = 0x0A0B0C0D, KPWD2 = 0x11223344;
    protected static final AccessPassword NONE = apwd(0);

    protected static UhfModuleF module;
    protected static StUhf uhf;
    protected UhfTag tag1;
    protected UhfTag tag2;

    protected static AccessPassword apwd(int p) {
        return AccessPassword.getNewInstance(Bytes.toBytes(p, 4));
    }

    protected static KillPassword kpwd(int p) {
        return KillPassword.getNewInstance(Bytes.toBytes(p, 4));
    }

    protected static byte[] hex(String hex) {
        byte[] b = new BigInteger("01" + hex, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    protected static String key(StUhf.UII uii) {
        return Bytes.toHexString(uii.getBytes());
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty(DevRoot.PROPERTY, root.getRoot().getPath());
        ShadowBuild.setModel("ST917");
        // A handheld has been up for a while; the command loop paces its cancel frames by this clock.
        SystemClock.sleep(1000);
        tag1 = new UhfTag(hex("300833B2DDD9014000000001"), hex("E28011052000111111111111"),
                new byte[16], 0, KPWD1);
        tag2 = new UhfTag(hex("300833B2DDD9014000000002"), hex("E28011052000222222222222"),
                hex("5555000000000000"), APWD2, KPWD2);
        if (module == null) {
            module = new UhfModuleF(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath());
            uhf = StUhf.getUhfInstance(StUhf.InterrogatorModel.InterrogatorModelF);
            assertTrue(uhf.init());
        }
        module.field().clear();
        module.field().add(tag1);
        module.field().add(tag2);
    }

    @Test
    public void zUninit() {
        uhf.uninit();
        assertFalse(AppContext.getInstance().getHandleProvider().getUhfHandle().isObtainedHere());
        module.close();
    }
}
