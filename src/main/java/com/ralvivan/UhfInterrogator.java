/*
 * Drives the model A and B UHF modules through one request and reply path. Each public operation
 * packs its arguments into a payload, and run looks up the function's handler and sends the
 * payload through the shared commander. Reply then splits the answer into status, UII and
 * remaining bytes, and a result object is built from those parts. Handlers must be in the handlers
 * map, and so registered with the commander, before init opens the port, because the commander
 * hands its handlers to the link only when it opens. The interface operations are synchronized on
 * this object and the ModelA and ModelB views only forward to them, so calls through any view are
 * serialised.
 */
package com.ralvivan;

import com.ralvivan.UhfResponses.AckFrame;
import com.ralvivan.UhfResponses.CommandSet.CommandSetItems.CommandSetItem.CommandHandler;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * The StUhf of the model A and B modules. It lists the functions that have an opcode in its
 * model's column of the Function table; its subclass registers one handler per listed function.
 * Each reply but GetVersion's starts with a status byte, 0 for success, else the error code; tag
 * replies go on with the answering tag's UII (PC + EPC). Passwords are Reserved-bank words: kill
 * 0-1, access 2-3.
 */
public abstract class UhfInterrogator<H extends CommandHandler> extends StUhf {
    /**
     * Shared by every handler. It asks isCrcEnabled at each send, so the CRC setting can change
     * between commands without rebuilding handlers.
     */
    protected final UhfResponses.Commander commander = new UhfResponses.Commander(this::isCrcEnabled);
    /**
     * Filled by the subclass constructor with one handler per supported function. A function
     * missing here makes handler() go to _throwUnsupportedFunctionException.
     */
    protected final Map<Function, H> handlers = new EnumMap<>(Function.class);
    /**
     * These are forwarding views: each of their methods calls this object's synchronized method
     * with the same arguments, and they keep no state of their own.
     */
    protected final InterrogatorModelA modelAInterface = new ModelA();
    protected final InterrogatorModelB modelBInterface = new ModelB();

    protected UhfInterrogator() {
        mIsCrcSupportable = true;
        // This runs before the subclass constructor body, so getInterrogatorModel must return a
        // constant and must not read subclass fields.
        final boolean modelA = getInterrogatorModel() == InterrogatorModel.InterrogatorModelA;
        for (Function f : Function.values()) {
            // A function counts as supported when the model's opcode table has an entry for it; a
            // null opcode leaves it out of mSupportedFunctions.
            if ((modelA ? StUhfHeritages.getRmuOpCode(f) : StUhfHeritages.getRlmOpCode(f)) != null) {
                mSupportedFunctions.add(f);
            }
        }
    }

    /**
     * Powers the module, asks its version and returns the model A or B reader (3 software version
     * bytes: B); else the model F reader when a register-level module answers a register read;
     * null when neither answers.
     */
    public static StUhf detect() {
        // A throwaway commander with CRC off for the probe. Its single handler is registered only
        // with this commander and not with any interrogator.
        final UhfResponses.Commander c = new UhfResponses.Commander(() -> false);
        // The probe sends GetVersion under the model A (Rmu) opcode, and the reply length then
        // decides between the model A and model B readers.
        final CommandHandler version = new CommandHandler(c, new UhfResponses.UhfModelBAdapters.BaseAdapter.FunctionAdapter(Function.GetVersion) {
            @Override
            public int opCode() {
                return StUhfHeritages.getRmuOpCode(function);
            }
        });
        // A new commander starts disabled, and execute returns null while it is disabled, so it
        // must be enabled before sending.
        c.setEnabled(true);
        // If the module is held elsewhere or the port won't open, detection ends with null and the
        // model F probe is not tried.
        if (!c.open()) {
            return null;
        }
        try {
            final AckFrame reply = version.execute(new byte[0]);
            // A GetVersion reply has no status byte, so fewer than 7 bytes counts as no answer.
            // Exactly 9 bytes, meaning 6 leading bytes plus 3 software bytes, selects model B. A
            // length of 7, 8, or 10 and more selects the Rmu900Plus reader.
            if (reply != null && reply.getData().length >= 7) {
                return reply.getData().length == 9 ? UhfModelBInterrogator.getInstance() : Rmu900PlusInterrogator.getInstance();
            }
        } finally {
            // This powers the module off and releases the handle even when execute throws, so the
            // chosen reader's own init has to power it up again.
            c.close();
        }
        // Reached when the probe got no reply, a reply with a bad CRC, or one shorter than 7
        // bytes.
        return detectModelF();
    }

    private static StUhf detectModelF() {
        // The handle is obtained directly here, without a commander. A non-empty collision result
        // means someone else holds it, so no probe is made.
        final AppContext.HandleProvider.UhfHandle uhf = AppContext.getInstance().getHandleProvider().getUhfHandle();
        if (!uhf.obtainOrCollision().isEmpty()) {
            return null;
        }
        final RfidReader reader = RfidReader.getInstance();
        try {
            // The result of getMacStatus is discarded. The model F reader is returned only if
            // restart succeeds and this read completes without an IOException or TimeoutException.
            if (reader.restart()) {
                reader.getMacStatus();
                return MultiModelInterrogatorF.getInstance5();
            }
        } catch (IOException | TimeoutException e) {
            // no register-level module answered
        } finally {
            // The reader is closed and the handle released on every path, including a successful
            // probe.
            reader.close();
            uhf.relinquish();
        }
        return null;
    }

    /**
     * Every command goes through this lookup, and a function with no registered handler is passed
     * to _throwUnsupportedFunctionException.
     */
    private H handler(Function f) {
        final H h = handlers.get(f);
        if (h == null) {
            _throwUnsupportedFunctionException();
        }
        return h;
    }

    /**
     * Parts are joined in argument order into one payload. The result is null when the commander
     * is disabled, sending fails, nothing answers within the timeout, or the reply's CRC is wrong.
     */
    private AckFrame run(Function f, byte[]... parts) {
        return handler(f).execute(Bytes.concat(parts));
    }

    /**
     * Only the low 8 bits are kept, so for example 300 gives 0x2C; counts and indexes above 255
     * wrap.
     */
    private static byte[] b(int value) {
        return new byte[]{(byte) value};
    }

    /** Access password, bank, word pointer (2 bytes). */
    private static byte[] mem(Password password, Bank bank, int wordPtr) {
        // This is the address header shared by reads, writes and erases: the password bytes, one
        // bank byte, then the word pointer in two bytes.
        return Bytes.concat(password.getBytes(), b(bank.getByte()), Bytes.toBytes(wordPtr, 2));
    }

    /**
     * Success needs a reply with at least one data byte and a status of 0. A missing reply, an
     * empty one or any non-zero status counts as failure.
     */
    private static boolean ok(AckFrame reply) {
        return reply != null && reply.getData().length > 0 && reply.getData()[0] == 0;
    }

    /** [status][UII][rest]; no reply gives a failure without error code. */
    private static final class Reply {
        final boolean ok;
        final Integer error;
        final UII uii;
        final byte[] rest;

        Reply(AckFrame a) {
            // A missing reply is treated as empty data, so every field still gets a value.
            final byte[] d = a == null ? new byte[0] : a.getData();
            ok = ok(a);
            // The status byte is kept as the error code even on success, so a good reply gives
            // error 0; only a missing or empty reply gives null.
            error = d.length > 0 ? d[0] & 0xFF : null;
            // A UII is parsed from offset 1 only when at least two bytes follow the status, which
            // is enough for its PC word; otherwise uii is null and rest is empty.
            uii = d.length > 2 ? UII.getNewInstanceByBytes(d, 1) : null;
            // With a UII of n bytes, rest starts at index 1 + n. For example, a status byte, a
            // 14-byte UII and 4 data bytes give a 4-byte rest.
            rest = uii == null ? new byte[0] : Bytes.subArray(d, 1 + uii.getUiiLength(), d.length);
        }

        int written() {
            // This is the first byte after the UII, read unsigned, and it is reported as the
            // written amount; it is 0 when nothing follows the UII.
            return rest.length > 0 ? rest[0] & 0xFF : 0;
        }
    }

    private Result.ReadResult read(Function f, byte[]... parts) {
        final Reply r = new Reply(run(f, parts));
        return StUhfHeritages.newReadResult(r.ok, r.error, r.uii, r.rest);
    }

    private Result.WriteResult write(Function f, byte[]... parts) {
        final Reply r = new Reply(run(f, parts));
        return StUhfHeritages.newWriteResult(r.ok, r.error, r.written(), r.uii);
    }

    /** Two one-word writes to the Reserved bank from word. */
    private Reply writePassword(AccessPassword ap, int word, Password password) {
        // Each Reserved word goes out as its own one-word WriteWordDataToSingleTag, and the second
        // write runs only if the first succeeded. The reply returned is the failed first one or
        // the second one.
        final byte[] p = password.getBytes();
        Reply r = new Reply(run(Function.WriteWordDataToSingleTag, mem(ap, Bank.Reserved, word), b(1), Bytes.subArray(p, 0, 2)));
        if (r.ok) {
            // A non-zero access password being replaced now holds the new first word.
            final byte[] now = ap.getBytes();
            // For example, with an old access password of 11112222 and a new one of AAAABBBB, the
            // second write must present AAAA2222. A zero old password, and every kill-password
            // write (word 0), presents ap unchanged.
            if (word == 2 && Bytes.toInt(now) != 0) {
                System.arraycopy(p, 0, now, 0, 2);
            }
            r = new Reply(run(Function.WriteWordDataToSingleTag, mem(StUhfHeritages.newAccessPassword(now), Bank.Reserved, word + 1), b(1), Bytes.subArray(p, 2, 4)));
        }
        return r;
    }

    private boolean startInventory(Function f, OnNewUiiInventoried listener, byte[]... parts) {
        // The listener is set before the start command goes out, so tag frames that follow the
        // reply are not missed. onFrame diverts only frames with more than one data byte, so a
        // status-only start reply still reaches execute.
        handler(f).listen(listener);
        final boolean started = ok(run(f, parts));
        // On failure the listener is removed, so no later frame of this command is taken as an
        // inventoried UII.
        if (!started) {
            handler(f).listen(null);
        }
        return started;
    }

    @Override
    public synchronized boolean init() {
        // Opens the port with the handlers registered so far; a second call returns true without
        // reopening.
        return commander.open();
    }

    @Override
    public synchronized void uninit() {
        // Besides closing the link, this powers the module off and releases the handle if the
        // handle was obtained here.
        commander.close();
    }

    @Override
    public synchronized boolean isReady() {
        return ok(run(Function.IsReady));
    }

    @Override
    public synchronized Integer getPower() {
        final AckFrame a = run(Function.GetPower);
        // The power level is the byte after the status, read unsigned (0-255). The result is null
        // on failure or when that byte is missing.
        return ok(a) && a.getData().length > 1 ? a.getData()[1] & 0xFF : null;
    }

    @Override
    public synchronized boolean setPower(int power) {
        return ok(run(Function.SetPower, b(power)));
    }

    @Override
    public synchronized Frequency getFrequency() {
        final AckFrame a = run(Function.GetFrequency);
        // The frequency bytes start right after the status byte.
        return ok(a) ? StUhfHeritages.newFrequency(a.getData(), 1) : null;
    }

    @Override
    public synchronized boolean setFrequency(Frequency frequency) {
        return ok(run(Function.SetFrequency, frequency.getBytes()));
    }

    @Override
    public synchronized Version getVersion() {
        final AckFrame a = run(Function.GetVersion);
        final byte[] d = a == null ? new byte[0] : a.getData();
        // With no status byte, success is judged only by length: at least 7 bytes, split into the
        // first 6 and the rest, so for example 9 bytes give 6 + 3.
        return d.length < 7 ? null : StUhfHeritages.newVersion(Bytes.subArray(d, 0, 6), Bytes.subArray(d, 6, d.length));
    }

    @Override
    public synchronized boolean startInventorySingleTag(OnNewUiiInventoried listener) {
        return startInventory(Function.StartInventorySingleTag, listener);
    }

    @Override
    public synchronized boolean startInventoryWithAntiCollision(Q startingQ, OnNewUiiInventoried listener) {
        // The starting Q is sent as one byte, while single-tag inventory sends no payload.
        return startInventory(Function.StartInventoryWithAntiCollision, listener, b(startingQ.getByte()));
    }

    @Override
    public synchronized boolean stopOperation() {
        final boolean stopped = ok(run(Function.StopOperation));
        // Listeners are cleared on every handler even when the stop command fails, so later frames
        // are no longer passed to any listener.
        for (H h : handlers.values()) {
            h.listen(null);
        }
        return stopped;
    }

    @Override
    public synchronized UII inventorySingleStep() {
        final Reply r = new Reply(run(Function.InventorySingleStep));
        // The UII follows the status byte. The result is null on failure, and also on success when
        // fewer than two bytes follow the status.
        return r.ok ? r.uii : null;
    }

    @Override
    public synchronized Result.ReadResult readDataByUii(AccessPassword password, Bank bank, int wordPtr, byte wordCount, UII uii) {
        // The payload is the address header, the one-byte word count, then the target UII.
        return read(Function.ReadDataByUii, mem(password, bank, wordPtr), b(wordCount), uii.getBytes());
    }

    /** Word count 0: to the end of the bank. */
    @Override
    public synchronized Result.ReadResult readDataByUiiAfterIndex(AccessPassword password, Bank bank, int wordPtr, UII uii) {
        return read(Function.ReadDataByUiiAfterIndex, mem(password, bank, wordPtr), b(0), uii.getBytes());
    }

    @Override
    public synchronized Result.ReadResult readDataFromSingleTag(AccessPassword password, Bank bank, int wordPtr, int wordCount) {
        // The word count is sent as one byte, so only its low 8 bits count.
        return read(Function.ReadDataFromSingleTag, mem(password, bank, wordPtr), b(wordCount));
    }

    @Override
    public synchronized Result.ReadResult readDataFromSingleTagAfterIndex(AccessPassword password, Bank bank, int wordPtr) {
        return read(Function.ReadDataFromSingleTagAfterIndex, mem(password, bank, wordPtr), b(0));
    }

    @Override
    public synchronized Result.WriteResult writeWordDataByUii(AccessPassword pwd, Bank bank, int wordPtr, byte[] data, UII uii) {
        // The word count sent is data.length / 2 rounded down, so for example 8 data bytes give 4
        // words. The data follow the count, and then the UII in the by-UII forms.
        return write(Function.WriteWordDataByUii, mem(pwd, bank, wordPtr), b(data.length / 2), data, uii.getBytes());
    }

    @Override
    public synchronized Result.WriteResult writeBlockDataByUii(AccessPassword pwd, Bank bank, int wordPtr, byte[] data, UII uii) {
        return write(Function.WriteBlockDataByUii, mem(pwd, bank, wordPtr), b(data.length / 2), data, uii.getBytes());
    }

    @Override
    public synchronized Result.WriteResult writeWordDataToSingleTag(AccessPassword pwd, Bank bank, int wordPtr, byte[] data) {
        return write(Function.WriteWordDataToSingleTag, mem(pwd, bank, wordPtr), b(data.length / 2), data);
    }

    @Override
    public synchronized Result.WriteResult writeBlockDataToSingleTag(AccessPassword pwd, Bank bank, int wordPtr, byte[] data) {
        return write(Function.WriteBlockDataToSingleTag, mem(pwd, bank, wordPtr), b(data.length / 2), data);
    }

    @Override
    public synchronized Result.EraseResult eraseDataByUii(AccessPassword password, Bank bank, int wordPtr, byte wordCount, UII uii) {
        // The erase result is built from status, error and UII only; any bytes after the UII are
        // ignored.
        final Reply r = new Reply(run(Function.EraseDataByUii, mem(password, bank, wordPtr), b(wordCount), uii.getBytes()));
        return StUhfHeritages.newEraseResult(r.ok, r.error, r.uii);
    }

    @Override
    public synchronized Result.EraseResult eraseDataFromSingleTag(AccessPassword password, Bank bank, int wordPtr, byte wordCount) {
        final Reply r = new Reply(run(Function.EraseDataFromSingleTag, mem(password, bank, wordPtr), b(wordCount)));
        return StUhfHeritages.newEraseResult(r.ok, r.error, r.uii);
    }

    @Override
    public synchronized Result.LockResult lockMemByUii(AccessPassword password, LockParameter lp, UII uii) {
        // A lock request has no bank or pointer: it carries the access password, the lock mask
        // built from lp, then the UII.
        final Reply r = new Reply(run(Function.LockMemByUii, password.getBytes(),
                UhfProtocolHelpers.PasswordHelper.LockParameterMask.of(lp).getBytes(), uii.getBytes()));
        return StUhfHeritages.newLockResult(r.ok, r.error, r.uii);
    }

    @Override
    public synchronized Result.LockResult lockMemFromSingleTag(AccessPassword password, LockParameter lp) {
        final Reply r = new Reply(run(Function.LockMemFromSingleTag, password.getBytes(),
                UhfProtocolHelpers.PasswordHelper.LockParameterMask.of(lp).getBytes()));
        return StUhfHeritages.newLockResult(r.ok, r.error, r.uii);
    }

    @Override
    public synchronized Result.KillResult killTagByUiiWithKillPassword(KillPassword killPwd, UII uii) {
        // A kill sends the kill password alone, with no access password, ahead of the UII.
        final Reply r = new Reply(run(Function.KillTagByUiiWithKillPassword, killPwd.getBytes(), uii.getBytes()));
        return StUhfHeritages.newKillResult(r.ok, r.error, r.uii);
    }

    @Override
    public synchronized Result.KillResult killSingleTagWithKillPassword(KillPassword killPwd) {
        final Reply r = new Reply(run(Function.KillSingleTagWithKillPassword, killPwd.getBytes()));
        return StUhfHeritages.newKillResult(r.ok, r.error, r.uii);
    }

    @Override
    public synchronized Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(AccessPassword ap) {
        // Reads two words from Reserved word 2 through the ReadDataFromSingleTag handler, so that
        // function must be registered. The password bytes come back in rest.
        final Reply r = new Reply(run(Function.ReadDataFromSingleTag, mem(ap, Bank.Reserved, 2), b(2)));
        return StUhfHeritages.newGetAccessPasswordResult(r.ok, r.error, r.uii, r.rest);
    }

    @Override
    public synchronized Result.GetKillPasswordResult getKillPasswordFromSingleTag(AccessPassword ap) {
        // The same two-word read, at Reserved word 0, for the kill password.
        final Reply r = new Reply(run(Function.ReadDataFromSingleTag, mem(ap, Bank.Reserved, 0), b(2)));
        return StUhfHeritages.newGetKillPasswordResult(r.ok, r.error, r.uii, r.rest);
    }

    @Override
    public synchronized Result.SetAccessPasswordResult setAccessPasswordToSingleTag(AccessPassword ap, AccessPassword newAp) {
        final Reply r = writePassword(ap, 2, newAp);
        // Reports 2 words on success and 0 otherwise, rather than a count taken from the reply.
        return StUhfHeritages.newSetAccessPasswordResult(r.ok, r.error, r.ok ? 2 : 0, r.uii);
    }

    @Override
    public synchronized Result.SetKillPasswordResult setKillPasswordToSingleTag(AccessPassword ap, KillPassword newKp) {
        final Reply r = writePassword(ap, 0, newKp);
        return StUhfHeritages.newSetKillPasswordResult(r.ok, r.error, r.ok ? 2 : 0, r.uii);
    }

    @Override
    public synchronized boolean addFilter(int filterIndex, InterrogatorModelB.UmbSelectionRecord.SelectionCommand sc) {
        // The filter index goes as one byte, followed by the selection command's bytes.
        return ok(run(Function.AddFilter, b(filterIndex), sc.getBytes()));
    }

    @Override
    public synchronized Boolean deleteFilterByIndex(int filterIndex) {
        return ok(run(Function.DeleteFilterByIndex, b(filterIndex)));
    }

    /** Enables count filters from filterIndex; the others are disabled. */
    @Override
    public synchronized Boolean selectFilterByIndex(int filterIndex, int count) {
        return ok(run(Function.SelectFilterByIndex, b(filterIndex), b(count)));
    }

    /** Reply: status, then per record its length byte and the record. */
    @Override
    public synchronized InterrogatorModelB.UmbSelectionRecord[] getFilterByIndex(int start, int count) {
        final AckFrame a = run(Function.GetFilterByIndex, b(start), b(count));
        // Returns null on a non-zero status, as opposed to an empty array when the reply holds no
        // records.
        if (!ok(a)) {
            return null;
        }
        final byte[] d = a.getData();
        final ArrayList<InterrogatorModelB.UmbSelectionRecord> records = new ArrayList<>();
        // Each record is a length byte L followed by L bytes. For example, data 00 03 a b c 02 d e
        // gives records abc and de, with i moving 1 → 5 → 8.
        for (int i = 1; i < d.length; i += 1 + (d[i] & 0xFF)) {
            records.add(StUhfHeritages.InterrogatorModelBHeritage.newSelectionRecord(Bytes.subArray(d, i + 1, i + 1 + (d[i] & 0xFF))));
        }
        return records.toArray(new InterrogatorModelB.UmbSelectionRecord[0]);
    }

    @Override
    public synchronized boolean enterSleepMode() {
        return ok(run(Function.EnterSleepMode));
    }

    synchronized InterrogatorModelB.UmbUniqueIdentifier readUniqueIdentifier() {
        final AckFrame a = run(Function.ReadUid);
        // The identifier is every byte after the status.
        return ok(a) ? StUhfHeritages.InterrogatorModelBHeritage.newUmbUniqueIdentifier(Bytes.subArray(a.getData(), 1, a.getData().length)) : null;
    }

    private final class ModelA extends UhfProtocolHelpers.ModelABase {
        /**
         * Going through the outer synchronized methods makes this view share its lock, commander
         * and handlers.
         */
        private final UhfInterrogator<H> u = UhfInterrogator.this;

        @Override
        public boolean startInventoryWithAntiCollision(Q q, OnNewUiiInventoried l) {
            return u.startInventoryWithAntiCollision(q, l);
        }

        @Override
        public boolean startInventorySingleTag(OnNewUiiInventoried l) {
            return u.startInventorySingleTag(l);
        }

        @Override
        public Result.ReadResult readDataByUii(AccessPassword ap, Bank bank, int offset, byte count, UII uii) {
            return u.readDataByUii(ap, bank, offset, count, uii);
        }

        @Override
        public Result.ReadResult readDataFromSingleTag(AccessPassword ap, Bank bank, int offset, int count) {
            return u.readDataFromSingleTag(ap, bank, offset, count);
        }

        @Override
        public Result.WriteResult writeWordDataToSingleTag(AccessPassword ap, Bank bank, int offset, byte[] data) {
            return u.writeWordDataToSingleTag(ap, bank, offset, data);
        }

        @Override
        public Result.WriteResult writeWordDataByUii(AccessPassword ap, Bank bank, int offset, byte[] data, UII uii) {
            return u.writeWordDataByUii(ap, bank, offset, data, uii);
        }

        @Override
        public Result.LockResult lockMemByUii(AccessPassword ap, LockParameter lp, UII uii) {
            return u.lockMemByUii(ap, lp, uii);
        }

        @Override
        public Integer getPower() {
            return u.getPower();
        }

        @Override
        public boolean setPower(int powerLevel) {
            return u.setPower(powerLevel);
        }

        @Override
        public UII inventorySingleStep() {
            return u.inventorySingleStep();
        }

        @Override
        public Frequency getFrequency() {
            return u.getFrequency();
        }

        @Override
        public boolean setFrequency(Frequency frequency) {
            return u.setFrequency(frequency);
        }

        @Override
        public boolean stopOperation() {
            return u.stopOperation();
        }

        @Override
        public Result.KillResult killTagByUiiWithKillPassword(KillPassword password, UII uii) {
            return u.killTagByUiiWithKillPassword(password, uii);
        }

        @Override
        public Result.GetKillPasswordResult getKillPasswordFromSingleTag(AccessPassword ap) {
            return u.getKillPasswordFromSingleTag(ap);
        }

        @Override
        public Version getVersion() {
            return u.getVersion();
        }

        @Override
        public Result.EraseResult eraseDataByUii(AccessPassword ap, Bank bank, int offset, byte count, UII uii) {
            return u.eraseDataByUii(ap, bank, offset, count, uii);
        }

        @Override
        public Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(AccessPassword ap) {
            return u.getAccessPasswordFromSingleTag(ap);
        }
    }

    private final class ModelB extends UhfProtocolHelpers.ModelBBase {
        /**
         * Like ModelA, but forwarding the full model B set, including filters, block writes and
         * password setting.
         */
        private final UhfInterrogator<H> u = UhfInterrogator.this;

        @Override
        public boolean enterSleepMode() {
            return u.enterSleepMode();
        }

        @Override
        public boolean startInventoryWithAntiCollision(Q q, OnNewUiiInventoried l) {
            return u.startInventoryWithAntiCollision(q, l);
        }

        @Override
        public boolean startInventorySingleTag(OnNewUiiInventoried l) {
            return u.startInventorySingleTag(l);
        }

        @Override
        public Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(AccessPassword ap) {
            return u.getAccessPasswordFromSingleTag(ap);
        }

        @Override
        public Result.ReadResult readDataByUii(AccessPassword ap, Bank bank, int offset, byte count, UII uii) {
            return u.readDataByUii(ap, bank, offset, count, uii);
        }

        @Override
        public Result.ReadResult readDataByUiiAfterIndex(AccessPassword ap, Bank bank, int offset, UII uii) {
            return u.readDataByUiiAfterIndex(ap, bank, offset, uii);
        }

        @Override
        public Result.ReadResult readDataFromSingleTag(AccessPassword ap, Bank bank, int offset, int count) {
            return u.readDataFromSingleTag(ap, bank, offset, count);
        }

        @Override
        public Result.ReadResult readDataFromSingleTagAfterIndex(AccessPassword ap, Bank bank, int offset) {
            return u.readDataFromSingleTagAfterIndex(ap, bank, offset);
        }

        @Override
        public Result.WriteResult writeWordDataToSingleTag(AccessPassword ap, Bank bank, int offset, byte[] data) {
            return u.writeWordDataToSingleTag(ap, bank, offset, data);
        }

        @Override
        public Result.WriteResult writeWordDataByUii(AccessPassword ap, Bank bank, int offset, byte[] data, UII uii) {
            return u.writeWordDataByUii(ap, bank, offset, data, uii);
        }

        @Override
        public Result.LockResult lockMemByUii(AccessPassword ap, LockParameter lp, UII uii) {
            return u.lockMemByUii(ap, lp, uii);
        }

        @Override
        public Result.LockResult lockMemFromSingleTag(AccessPassword ap, LockParameter lp) {
            return u.lockMemFromSingleTag(ap, lp);
        }

        @Override
        public Integer getPower() {
            return u.getPower();
        }

        @Override
        public boolean setPower(int powerLevel) {
            return u.setPower(powerLevel);
        }

        @Override
        public UII inventorySingleStep() {
            return u.inventorySingleStep();
        }

        @Override
        public Frequency getFrequency() {
            return u.getFrequency();
        }

        @Override
        public boolean setFrequency(Frequency frequency) {
            return u.setFrequency(frequency);
        }

        @Override
        public boolean stopOperation() {
            return u.stopOperation();
        }

        @Override
        public Result.KillResult killTagByUiiWithKillPassword(KillPassword password, UII uii) {
            return u.killTagByUiiWithKillPassword(password, uii);
        }

        @Override
        public Result.KillResult killSingleTagWithKillPassword(KillPassword password) {
            return u.killSingleTagWithKillPassword(password);
        }

        @Override
        public Result.GetKillPasswordResult getKillPasswordFromSingleTag(AccessPassword ap) {
            return u.getKillPasswordFromSingleTag(ap);
        }

        @Override
        public Version getVersion() {
            return u.getVersion();
        }

        @Override
        public Result.EraseResult eraseDataByUii(AccessPassword ap, Bank bank, int offset, byte count, UII uii) {
            return u.eraseDataByUii(ap, bank, offset, count, uii);
        }

        @Override
        public Result.EraseResult eraseDataFromSingleTag(AccessPassword ap, Bank bank, int offset, byte count) {
            return u.eraseDataFromSingleTag(ap, bank, offset, count);
        }

        @Override
        public boolean addFilter(int index, InterrogatorModelB.UmbSelectionRecord.SelectionCommand sc) {
            return u.addFilter(index, sc);
        }

        @Override
        public Boolean selectFilterByIndex(int index, int count) {
            return u.selectFilterByIndex(index, count);
        }

        @Override
        public Boolean deleteFilterByIndex(int index) {
            return u.deleteFilterByIndex(index);
        }

        @Override
        public InterrogatorModelB.UmbSelectionRecord[] getFilterByIndex(int start, int count) {
            return u.getFilterByIndex(start, count);
        }

        @Override
        public Result.SetAccessPasswordResult setAccessPasswordToSingleTag(AccessPassword oldAp, AccessPassword newAp) {
            return u.setAccessPasswordToSingleTag(oldAp, newAp);
        }

        @Override
        public Result.WriteResult writeBlockDataByUii(AccessPassword ap, Bank bank, int offset, byte[] data, UII uii) {
            return u.writeBlockDataByUii(ap, bank, offset, data, uii);
        }

        @Override
        public Result.WriteResult writeBlockDataToSingleTag(AccessPassword ap, Bank bank, int offset, byte[] data) {
            return u.writeBlockDataToSingleTag(ap, bank, offset, data);
        }

        @Override
        public Result.SetKillPasswordResult setKillPasswordToSingleTag(AccessPassword ap, KillPassword newKp) {
            return u.setKillPasswordToSingleTag(ap, newKp);
        }

        @Override
        public InterrogatorModelB.UmbUniqueIdentifier readUniqueIdentifier() {
            return u.readUniqueIdentifier();
        }

        @Override
        public boolean startReadUserAndTidData(Bank bank1, int wordOffset1, int wordCount1, Bank bank2, Integer wordOffset2,
                                               Integer wordCount2, Q q, InterrogatorModelB.UmbUserTidReadDataLisener listener) {
            // The combined user/TID read is not offered here: the call goes to
            // _throwUnsupportedFunctionException and returns false if that returns.
            u._throwUnsupportedFunctionException();
            return false;
        }
    }
}
