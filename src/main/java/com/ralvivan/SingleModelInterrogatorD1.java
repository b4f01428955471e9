/*
 * Provides a lazily created singleton reader that reports itself as model D1 and exposes the D1
 * interface through an inner adapter. Each adapter method forwards its arguments and result
 * unchanged to delegate, which the adapter inherits from its D1 heritage base; the one extra check
 * is the output power range. getInterrogatorInterfaceAsModelD1 hands out the same adapter on every
 * call, and getInterrogatorInterfaces advertises only the D1 interface.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModel;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.InterrogatorModelD1;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdFirmwareVersion;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdLockField;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdLockType;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelDs.UmdOnGetInventoryBuffer;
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

public final class SingleModelInterrogatorD1 extends UhfReaderBase {
    /**
     * Set by getInstance3 on first use; it is package-private, so code in the same package can
     * read or replace it.
     */
    static SingleModelInterrogatorD1 instance;//单例

    /**
     * Synchronized on the class, so two threads calling at once cannot each build an instance;
     * every later call returns the stored one.
     */
    public static final synchronized SingleModelInterrogatorD1 getInstance3() {
        if (instance == null) {
            instance = new SingleModelInterrogatorD1();
        }
        return instance;
    }

    // =============================================
    // __DELEGATES IMPLEMENTIONS__

    private final ModelD1Adapter modelD1Adapter = new ModelD1Adapter();

    /**
     * A non-static inner class, so each adapter is tied to the reader that created it; each reader
     * creates one in its modelD1Adapter field.
     */
    final class ModelD1Adapter extends StUhf.StUhfHeritages.InterrogatorModelD1Heritage {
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
            // Accepts 0 to 26 inclusive. For example, 26 is forwarded, while 27 or -1 fails the
            // Preconditions check before delegate is reached. The literal 00 is octal zero.
            Preconditions.checkArgument(dbm >= 00 && dbm <= 26, "power should be [0,26]");
            return delegate.setOutputPower(dbm);
        }

        /**
         * The inventory, read, write, lock, kill and buffer-fetch calls return nothing here; their
         * outcome reaches the caller only through the callback passed in.
         */
        @Override
        public void iso18k6cInventory(UmdOnIso18k6cInventory onIso18k6CInventory) {
            delegate.iso18k6cInventory(onIso18k6CInventory);
        }

        @Override
        public void iso18k6cRead(AccessPassword apwd, Bank bank, int wordAddress, int wordCount, UmdOnIso18k6cRead onIso18k6cRead) {
            delegate.iso18k6cRead(apwd, bank, wordAddress, wordCount, onIso18k6cRead);
        }

        @Override
        public void iso18k6cWrite(AccessPassword apwd, Bank bank, int wordAddress, byte[] wordData, UmdOnIso18k6cWrite onIso18k6cWrite) {
            delegate.iso18k6cWrite(apwd, bank, wordAddress, wordData, onIso18k6cWrite);
        }

        @Override
        public void iso18k6cLock(AccessPassword apwd, UmdLockField field, UmdLockType lockType, UmdOnIso18k6cLock onIso18k6cLock) {
            delegate.iso18k6cLock(apwd, field, lockType, onIso18k6cLock);
        }

        @Override
        public void iso18k6cKill(KillPassword kpwd, UmdOnIso18k6cKill onIso18k6CKill) {
            delegate.iso18k6cKill(kpwd, onIso18k6CKill);
        }

        /**
         * millisecondsRange goes to delegate unchanged; this class applies no bound to it.
         */
        @Override
        public void iso18k6cRealTimeInventory(int millisecondsRange, UmdOnIso18k6cRealTimeInventory onIso18k6CRealTimeInventory) {
            delegate.iso18k6cRealTimeInventory(millisecondsRange, onIso18k6CRealTimeInventory);
        }

        @Override
        public void iso18k6cCustomizedSessionTargetInventory(UmdSession session, UmdTarget target, UmdOnIso18k6cCustomizedSessionTargetInventory onIso18k6cCustomizedSessionTargetInventory) {
            delegate.iso18k6cCustomizedSessionTargetInventory(session, target, onIso18k6cCustomizedSessionTargetInventory);
        }

        @Override
        public void inventoryBufferGet(UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            delegate.inventoryBufferGet(onGetInventoryBuffer);
        }

        @Override
        public void inventoryBufferGetAndReset(UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            delegate.inventoryBufferGetAndReset(onGetInventoryBuffer);
        }

        /**
         * Unlike the callback methods, the buffer count and reset calls hand back delegate's
         * result directly.
         */
        @Override
        public Integer inventoryBufferGetCount() {
            return delegate.inventoryBufferGetCount();
        }

        @Override
        public Boolean inventoryBufferReset() {
            return delegate.inventoryBufferReset();
        }

    }

    /**
     * Returns the same adapter object every time, so all D1 calls share its delegate.
     */
    @Override
    protected InterrogatorModelD1 getInterrogatorInterfaceAsModelD1() {
        return modelD1Adapter;
    }

    @Override
    public Set<Class<?>> getInterrogatorInterfaces() {
        // A new set is built on every call, so a caller may change its copy without affecting
        // later calls.
        final HashSet<Class<?>> __getInterrogatorInterfaces_returnSet = new HashSet<Class<?>>();
        __getInterrogatorInterfaces_returnSet.add(InterrogatorModelD1.class);
        return __getInterrogatorInterfaces_returnSet;
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    protected SingleModelInterrogatorD1() {
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public final InterrogatorModel getInterrogatorModel() {
        // The enclosing method is final, so subclasses cannot report a different model.
        return InterrogatorModel.InterrogatorModelD1;
    }
}
