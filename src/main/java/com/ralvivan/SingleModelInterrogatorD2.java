/*
 * Provides a lazily created singleton reader that reports itself as model D2 and exposes the D2
 * interface through an inner adapter. The adapter forwards to delegate, which it inherits from its
 * D2 heritage base. Before forwarding, most adapter methods check that their object arguments are
 * non-null, covering the iso18k6c inventory, access and buffer calls, the iso18k6b tag calls, the
 * EPC match, getSwr and link profile calls. The constructor adds mask disabling to the supported
 * functions, and disableMaskSettings implements it by sending a disabled EPC match setting through
 * the adapter. getInterrogatorInterfaces advertises only the D2 interface.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.UID;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.InterrogatorModelD2;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdEpcMatchSetting;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFirmwareVersion;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFrequencyPoint;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdIso18k6bLockResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdIso18k6bQueryLockResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdIso18k6bReadResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdIso18k6bWriteResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdLinkProfile;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdLockField;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdLockType;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnGetInventoryBuffer;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6bInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cCustomizedSessionTargetInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cKill;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cLock;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cRead;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cRealTimeInventory;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnIso18k6cWrite;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdSession;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdTarget;
import com.ralvivan.support.util.Preconditions;

import java.util.HashSet;
import java.util.Set;

public class SingleModelInterrogatorD2 extends UhfReaderBase {
    /**
     * Written only by getInstance4 in this file; it is package-private, so other classes in the
     * package can see it.
     */
    static SingleModelInterrogatorD2 instance;//单例

    /**
     * Synchronized on the class, so concurrent first calls still build only one instance; every
     * later call returns the stored one.
     */
    public static final synchronized SingleModelInterrogatorD2 getInstance4() {

        if (instance == null) {
            instance = new SingleModelInterrogatorD2();
        }

        return instance;
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    protected SingleModelInterrogatorD2() {
        // Runs the UhfReaderBase constructor first, so inherited fields, including
        // mSupportedFunctions, are initialised before the add below.
        super();
        // This model adds mask disabling to the inherited supported functions (power get and set
        // come from UhfReaderBase). disableMaskSettings below backs it.
        mSupportedFunctions.add(StUhf.Function.DisableMaskSettings);
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public final InterrogatorModel getInterrogatorModel() {
        // The enclosing method is final, so subclasses keep reporting D2.
        return InterrogatorModel.InterrogatorModelD2;
    }

    // =============================================================================================
    // Delegates
    // =============================================================================================

    // -----------------------------------------------------------------------------------------------
    // openApi calling
    // -----------------------------------------------------------------------------------------------

    private final ModelD2Adapter modelD2Adapter = new ModelD2Adapter();

    /**
     * A non-static inner class, created once per reader in modelD2Adapter; each method returns
     * delegate's result unchanged, after any null checks it makes.
     */
    final class ModelD2Adapter extends StUhf.StUhfHeritages.InterrogatorModelD2Heritage {
        @Override
        public Boolean reset() {
            return delegate.reset();
        }

        @Override
        public UmdFirmwareVersion getFirmwareVersion() {
            return delegate.getFirmwareVersion();
        }

        @Override
        public Integer getOutputPower() {
            return delegate.getOutputPower();
        }

        @Override
        public Boolean setOutputPower(int dbm) {
            return delegate.setOutputPower(dbm);
        }

        @Override
        public Boolean setOutputPowerTemporarily(int i) {
            return delegate.setOutputPowerTemporarily(i);
        }

        @Override
        public Integer getReadersTemperature() {
            return delegate.getReadersTemperature();
        }

        /**
         * Results of this inventory arrive only through the callback; the method itself returns
         * nothing.
         */
        @Override
        public void iso18k6cInventory(UmdOnIso18k6cInventory onIso18k6cInventory) {
            delegate.iso18k6cInventory(onIso18k6cInventory);
        }

        @Override
        public void iso18k6cRead(AccessPassword accessPassword, Bank toRead, int fromWordAddress, int length, UmdOnIso18k6cRead onIso18k6cRead) {
            // Object arguments are checked through Preconditions before delegate is called, so a
            // failing check means no command is sent; the int address and length are passed
            // through as given.
            Preconditions.checkNotNull(accessPassword);
            Preconditions.checkNotNull(toRead);
            Preconditions.checkNotNull(onIso18k6cRead);
            delegate.iso18k6cRead(accessPassword, toRead, fromWordAddress, length, onIso18k6cRead);
        }

        @Override
        public void iso18k6cWrite(AccessPassword accessPassword, Bank toWrite, int fromWordAddress, byte[] toWriteData, UmdOnIso18k6cWrite onIso18k6cWrite) {
            Preconditions.checkNotNull(accessPassword);
            Preconditions.checkNotNull(toWrite);
            // The data array is checked for null only; its length is not examined in this class.
            Preconditions.checkNotNull(toWriteData);
            Preconditions.checkNotNull(onIso18k6cWrite);
            delegate.iso18k6cWrite(accessPassword, toWrite, fromWordAddress, toWriteData, onIso18k6cWrite);
        }

        @Override
        public void iso18k6cLock(AccessPassword accessPassword, UmdLockField field, UmdLockType lockType, UmdOnIso18k6cLock onIso18k6cLock) {
            Preconditions.checkNotNull(accessPassword);
            Preconditions.checkNotNull(field);
            Preconditions.checkNotNull(lockType);
            Preconditions.checkNotNull(onIso18k6cLock);
            delegate.iso18k6cLock(accessPassword, field, lockType, onIso18k6cLock);
        }

        @Override
        public void iso18k6cKill(KillPassword killPassword, UmdOnIso18k6cKill onIso18k6cKill) {
            // Both the kill password and the callback must be non-null before the kill reaches
            // delegate.
            Preconditions.checkNotNull(killPassword);
            Preconditions.checkNotNull(onIso18k6cKill);
            delegate.iso18k6cKill(killPassword, onIso18k6cKill);
        }

        @Override
        public void iso18k6cRealTimeInventory(int continueRange, UmdOnIso18k6cRealTimeInventory onIso18k6cRealTimeInventory) {
            // continueRange is forwarded unchanged; only the callback is checked.
            Preconditions.checkNotNull(onIso18k6cRealTimeInventory);
            delegate.iso18k6cRealTimeInventory(continueRange, onIso18k6cRealTimeInventory);
        }

        @Override
        public void iso18k6cCustomizedSessionTargetInventory(UmdSession umdSession, UmdTarget umdTarget, UmdOnIso18k6cCustomizedSessionTargetInventory onIso18k6cCustomizedSessionTargetInventory) {
            Preconditions.checkNotNull(umdSession);
            Preconditions.checkNotNull(umdTarget);
            Preconditions.checkNotNull(onIso18k6cCustomizedSessionTargetInventory);
            delegate.iso18k6cCustomizedSessionTargetInventory(umdSession, umdTarget, onIso18k6cCustomizedSessionTargetInventory);
        }

        @Override
        public void inventoryBufferGet(UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            // The get and get-and-reset buffer calls differ only in which delegate method they
            // reach; both require a callback.
            Preconditions.checkNotNull(onGetInventoryBuffer);
            delegate.inventoryBufferGet(onGetInventoryBuffer);
        }

        @Override
        public void inventoryBufferGetAndReset(UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            Preconditions.checkNotNull(onGetInventoryBuffer);
            delegate.inventoryBufferGetAndReset(onGetInventoryBuffer);
        }

        @Override
        public Integer inventoryBufferGetCount() {
            return delegate.inventoryBufferGetCount();
        }

        @Override
        public Boolean inventoryBufferReset() {
            return delegate.inventoryBufferReset();
        }

        @Override
        public Boolean iso18k6cSetAccessEpcMatch(UmdEpcMatchSetting umdEpcMatchSetting) {
            // This sets the EPC match used for access; disableMaskSettings reaches delegate
            // through this method with a disabled setting.
            Preconditions.checkNotNull(umdEpcMatchSetting);
            return delegate.iso18k6cSetAccessEpcMatch(umdEpcMatchSetting);
        }

        @Override
        public UmdEpcMatchSetting iso18k6cGetAccessEpcMatch() {
            return delegate.iso18k6cGetAccessEpcMatch();
        }

        @Override
        public void iso18k6bInventory(UmdOnIso18k6bInventory umdOnIso18k6bInventory) {
            // The iso18k6b inventory reports through its callback, while the other iso18k6b calls
            // below return result objects directly.
            Preconditions.checkNotNull(umdOnIso18k6bInventory);
            delegate.iso18k6bInventory(umdOnIso18k6bInventory);
        }

        @Override
        public UmdIso18k6bReadResult iso18k6bRead(UID uid, int fromWordAddress, int length) {
            // Only uid is checked; fromWordAddress and length go to delegate as given.
            Preconditions.checkNotNull(uid);
            return delegate.iso18k6bRead(uid, fromWordAddress, length);
        }

        @Override
        public UmdIso18k6bWriteResult iso18k6bWrite(UID uid, int fromWordAddress, byte[] toWriteData) {
            // Only uid is checked here; toWriteData is forwarded as it comes.
            Preconditions.checkNotNull(uid);
            return delegate.iso18k6bWrite(uid, fromWordAddress, toWriteData);
        }

        @Override
        public UmdIso18k6bLockResult iso18k6bLock(UID uid, int fromWordAddress) {
            // Locking and querying a lock both take a uid and a word address, and both need a
            // non-null uid.
            Preconditions.checkNotNull(uid);
            return delegate.iso18k6bLock(uid, fromWordAddress);
        }

        @Override
        public UmdIso18k6bQueryLockResult iso18k6bQueryLock(UID uid, int fromWordAddress) {
            Preconditions.checkNotNull(uid);
            return delegate.iso18k6bQueryLock(uid, fromWordAddress);
        }

        @Override
        public Integer getSwr(UmdFrequencyPoint point) {
            // The frequency point must be non-null; the Integer from delegate is returned as is.
            Preconditions.checkNotNull(point);
            return delegate.getSwr(point);
        }

        @Override
        public UmdLinkProfile getLinkProfile() {
            return delegate.getLinkProfile();
        }

        @Override
        public Boolean setLinkProfile(UmdLinkProfile linkProfileIndex) {
            // The profile must be non-null before delegate is asked to apply it.
            Preconditions.checkNotNull(linkProfileIndex);
            return delegate.setLinkProfile(linkProfileIndex);
        }
    }

    @Override
    protected final InterrogatorModelD2 getInterrogatorInterfaceAsModelD2() {
        // Final override that returns the single adapter created with this reader.
        return modelD2Adapter;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    @Override
    public synchronized Boolean disableMaskSettings() {
        // Synchronized on the reader. It goes through the adapter rather than delegate, so the
        // adapter's non-null check applies, and it returns the Boolean from
        // iso18k6cSetAccessEpcMatch.
        return modelD2Adapter.iso18k6cSetAccessEpcMatch(UmdEpcMatchSetting.newInstanceOfDisable());
    }

    @Override
    public Set<Class<?>> getInterrogatorInterfaces() {
        // A fresh set holding only InterrogatorModelD2.class is built on each call, so callers may
        // modify their copy.
        HashSet<Class<?>> __getInterrogatorInterfaces_returnSet = new HashSet<Class<?>>();
        __getInterrogatorInterfaces_returnSet.add(InterrogatorModelD2.class);
        return __getInterrogatorInterfaces_returnSet;
    }
}
