/*
 * Adapts StUhf-style tag calls (passwords, banks, UIIs and result objects) onto one UhfRadio,
 * turning each call into radio commands and each radio reply into a StUhf result. Most public
 * methods check their arguments and call a synchronized *Sync method. They turn checked exceptions
 * into null or false, and re-initialise the radio after a RadioException. Each *Sync method can
 * first narrow the radio to one tag with selectUii. It then runs one operation with a
 * ResponseHandler that pairs each inventory response with the operation response after it, keeping
 * the first success in an AtomicReference. Continuous inventory runs on a worker thread whose
 * handle is guarded by inventoryLock and ended through stopWorkerThread or haltRadio.
 */
package com.ralvivan;

import android.util.Pair;

import com.ralvivan.RegisterSpecs.InventoryResponse;
import com.ralvivan.RegisterSpecs.OperationResponse;
import com.ralvivan.UhfRadio.UhfTypes;
import com.ralvivan.UhfProtocolHelpers.PasswordHelper;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.Frequency;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB.UmbSelectionRecord.SelectionCommand;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelB.UmbUserTidReadDataLisener;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.LockParameter;
import com.ralvivan.support.openapi.StUhf.OnNewUiiInventoried;
import com.ralvivan.support.openapi.StUhf.Q;
import com.ralvivan.support.openapi.StUhf.Result;
import com.ralvivan.support.openapi.StUhf.Result.GetAccessPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.GetKillPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.KillResult;
import com.ralvivan.support.openapi.StUhf.Result.LockResult;
import com.ralvivan.support.openapi.StUhf.Result.ReadResult;
import com.ralvivan.support.openapi.StUhf.Result.SetAccessPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.SetKillPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.WriteResult;
import com.ralvivan.support.openapi.StUhf.UII;
import com.ralvivan.support.openapi.StUhf.Version;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DataUtil;
import com.ralvivan.support.util.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Two monitors are in play: the *Sync methods, selectUii and resetReader lock on the instance,
 * while the worker handle is guarded by the separate inventoryLock.
 */
class UhfCommander {

	/**
	 * The radio every command goes through, shared by caller threads and the inventory worker
	 * alike.
	 */
	final UhfRadio commander;
	/**
	 * The most recently started inventory thread, or null before the first start; this class reads
	 * and replaces it only inside inventoryLock, and a finished thread stays referenced until the
	 * next start.
	 */
	Thread workerThread;
	/**
	 * Kept apart from the instance monitor, so starting or stopping inventory does not contend
	 * with a synchronized tag operation that is in progress.
	 */
	private final Object inventoryLock = new Object();
	
    /**
     * Stateless conversions between StUhf selection types and UhfTypes select criteria, with no
     * radio access.
     */
    private static final class UhfCommandHelper {
        
        /**
         * Maps by position, so SelectionCommand.Action and SelectActionType must declare their
         * constants in the same order; an ordinal beyond the end of SelectActionType throws
         * ArrayIndexOutOfBoundsException.
         */
        public static UhfTypes.SelectAction.SelectActionType convertAction(SelectionCommand.Action action) {
            return UhfTypes.SelectAction.SelectActionType.values()[action.ordinal()];
        }
        
        /**
         * Used by selectUii: every chunk of the UII gets the inventory S2 target and the
         * ASLINVA_DSLINVB action.
         */
        public static UhfTypes.SelectCriterion[] buildUiiSelectors(UII uii) {
            return buildUiiSelectorsWithTarget(uii, UhfTypes.SelectAction.SelectTarget.RFID_18K6C_TARGET_INVENTORY_S2, UhfTypes.SelectAction.SelectActionType.RFID_18K6C_ACTION_ASLINVA_DSLINVB);
        }
        
        /**
         * Splits the UII into select criteria on the EPC bank, at most 32 bytes each.
         */
        public static UhfTypes.SelectCriterion[] buildUiiSelectorsWithTarget(UII uii, UhfTypes.SelectAction.SelectTarget target, UhfTypes.SelectAction.SelectActionType action) {
            // Criteria are added in order of increasing bit pointer, so the returned array covers
            // the UII from its first byte to its last.
            ArrayList<UhfTypes.SelectCriterion> retRaw = new ArrayList<UhfTypes.SelectCriterion>();
            final byte[] uiiBytes = uii.getBytes();
            
            // uiiIndex counts bytes already consumed, while bankIndex is a bit address in the EPC
            // bank that begins at bit 16.
            int uiiIndex = 0;
            int bankIndex = 16;
            int currentLeng;
            byte[] uiiPart;
            // Worked example: a 12-byte UII gives one criterion at pointer 16 with 96 mask bits. A
            // 40-byte UII gives two: 32 bytes at pointer 16 with 256 bits, then 8 bytes at pointer
            // 272 with 64 bits. An empty UII gives an empty array.
            while (uiiIndex < uiiBytes.length) {
                // Caps each chunk at 32 bytes, so a single criterion never carries more than 256
                // mask bits.
                currentLeng = Math.min(uiiBytes.length - uiiIndex, 32);
                uiiPart = Arrays.copyOfRange(uiiBytes, uiiIndex, uiiIndex + currentLeng);
                
                // Truncate is false on every chunk built here, and the mask length is given in
                // bits.
                retRaw.add(UhfTypes.SelectCriterion.of(StUhf.Bank.Epc, bankIndex, currentLeng * 8, uiiPart, target, action, false));
                uiiIndex += currentLeng;
                // The pointer moves on by the chunk size in bits, so consecutive criteria cover
                // adjacent bit ranges with no gap or overlap.
                bankIndex += currentLeng * 8;
            }
            return retRaw.toArray(new UhfTypes.SelectCriterion[0]);
        }
        
        /**
         * Same positional mapping as convertAction: the two target enums must list their constants
         * in the same order.
         */
        public static UhfTypes.SelectAction.SelectTarget convertTarget(SelectionCommand.Target target) {
            return UhfTypes.SelectAction.SelectTarget.values()[target.ordinal()];
        }

        /**
         * Builds the filter record of a slot from every field of its criterion: the select
         * command bytes (target, action, bank, pointer, mask length, mask, truncate) behind the
         * slot index, as a model B record payload carries them.
         */
        public static InterrogatorModelB.UmbSelectionRecord toRecord(int index, UhfTypes.SelectCriterion criterion) {
            // Keeps just enough whole bytes to cover count bits, for example a count of 12 gives
            // (12 + 7) / 8 = 2 bytes; a shorter stored mask is padded with zero bytes by
            // Arrays.copyOf.
            final byte[] mask = Arrays.copyOf(criterion.mask.mask, (criterion.mask.count + 7) / 8);
            // SelectionCommand lays out the bank, pointer, mask length and mask. Its first two
            // bytes and last byte are then overwritten with the criterion's own target, action and
            // truncate flag.
            final byte[] command = SelectionCommand.getNewInstance(criterion.mask.bank, criterion.mask.offset, criterion.mask.count, mask).getBytes();
            // Target and action are written as ordinals, the reverse of convertTarget and
            // convertAction.
            command[0] = (byte) criterion.action.target.ordinal();
            command[1] = (byte) criterion.action.action.ordinal();
            // The last byte holds truncate as 1 or 0.
            command[command.length - 1] = (byte) (criterion.action.enableTruncate ? 1 : 0);
            // The record is two bytes longer than the command. Byte 0 holds the slot index cast to
            // byte, so 300 becomes 44; byte 1 is left at zero; the command starts at byte 2.
            final byte[] record = new byte[command.length + 2];
            record[0] = (byte) index;
            System.arraycopy(command, 0, record, 2, command.length);
            return StUhf.StUhfHeritages.InterrogatorModelBHeritage.newSelectionRecord(record);
        }
        
        /**
         * Writes go in 16-bit words, so data must be non-null, non-empty and of even length: 3
         * bytes are rejected, while 4 bytes make two words.
         */
        public static void checkEvenLength(byte[] data) {
            if (data == null || data.length == 0 || data.length % 2 != 0)
                throw new IllegalArgumentException();
        }
        
    }
    
	/**
	 * The radio is stored as given; nothing is sent to it until a method is called.
	 */
	UhfCommander(UhfRadio complexCommander) {
		this.commander = complexCommander;
	}

	/**
	 * Acts on whichever tag answers first, with no selection; this wrapper checks nothing itself
	 * and leaves apwd, bank, ptr and wordCnt to eraseSync.
	 */
	public Result.EraseResult eraseNoUii(final AccessPassword apwd, final Bank bank, final int ptr, final byte wordCnt) {

		try {
			return eraseSync(apwd, bank, ptr, wordCnt , null);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag cleared by the throw, so code further up can still see
			// that the thread was interrupted.
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            // After a radio error the radio is re-initialised before null is returned, so the next
            // call starts from a fresh radio state.
            resetReader();
		}

		// Null covers both a caught failure and a run in which no tag reported a successful erase.
		return null;
	}

	/**
	 * The erase is limited to the given tag, because eraseSync programs a selection for it before
	 * the command.
	 */
	public Result.EraseResult eraseWithUii(final AccessPassword apwd, final Bank bank, final int ptr, final byte wordCnt, final UII uii) {
		Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
		Preconditions.checkArgument(uii != null);

		try {
			return eraseSync(apwd, bank, ptr, wordCnt, uii);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return null;
	}

	/**
	 * Reads two words starting at word 2 of the Reserved bank from the first tag that answers,
	 * with no selection.
	 */
	public GetAccessPasswordResult readAccessPassword(final AccessPassword apwd) {
		Preconditions.checkArgument(apwd != null);

		try {
			final ReadResult rr = readSync(apwd, Bank.Reserved, 2, (byte) 2, null);

			// A missing read result stays null; otherwise the read words and the tag's UII go into
			// a result marked successful with no error code.
			return rr == null ? null : PasswordHelper.newGetAccessPasswordResult(true, null, rr.getUii(), rr.getData());
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return null;
	}

	/**
	 * This function is deprecated.
	 */
	@Deprecated
	public Frequency getFrequency() {
		// Reads the radio's channel table and rebuilds the Frequency description that setFrequency
		// would have turned into that table.
		try {
			// The enabled channels come back in table order; see setFrequency for how they were
			// laid out.
			final UhfTypes.PllSetting[] table = commander.getFrequencyTable();
			// An empty table yields null rather than a Frequency with zero channels.
			if (table.length == 0)
				return null;
			final int[] khz = new int[table.length];
			// up and down start true only when there are at least two channels, so a single
			// channel is reported with the Random hop mode.
			boolean up = table.length > 1, down = table.length > 1;
			for (int i = 0; i < table.length; i++) {
				khz[i] = table[i].getFrequencyByKhz();
				if (i > 0) {
					// A single step that breaks the ordering clears the flag for good; 902750,
					// 903250, 903750 kHz keep up true and make down false.
					up &= khz[i] > khz[i - 1];
					down &= khz[i] < khz[i - 1];
				}
			}
			// Ascending wins over Descending, and a table that is neither, such as 903250, 902750,
			// 903750, counts as Random.
			final Frequency.Hop hop = up ? Frequency.Hop.Ascending : down ? Frequency.Hop.Descending : Frequency.Hop.Random;
			// After sorting, khz[0] is the lowest channel and the spacing is read only from the
			// two lowest channels.
			Arrays.sort(khz);
			final int spaceKhz = khz.length > 1 ? khz[1] - khz[0] : 0;
			// The 125 kHz base is chosen only when both the lowest channel and the spacing are
			// multiples of 125. For example, 902750 kHz with 500 kHz spacing qualifies, while
			// 902800 kHz does not and gets the 50 kHz base.
			final Frequency.Base base = (khz[0] % 125 == 0 && spaceKhz % 125 == 0) ? Frequency.Base.FB125Khz : Frequency.Base.FB50Khz;
			final int baseKhz = base.getMatchedFrequencyByKhz();
			// Splits the lowest channel into whole MHz and the rest counted in base steps. For
			// 902750 kHz that is 902 MHz plus 750 kHz divided by the base; the spacing is also
			// counted in base steps.
			return Frequency.getNewInstanceOfCustom(base, khz[0] / 1000, (khz[0] % 1000) / baseKhz, khz.length, spaceKhz / baseKhz, hop);
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the power of antenna 0 and divides by ten, reversing setPower's scaling. Integer
	 * division drops any remainder, so a stored 305 reads back as 30.
	 */
	public Integer getPower() {
		try {
			return commander.getAntennaConfig(0).powerLevel / 10;
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}
		return null;
	}

	/**
	 * This function is deprecated.
	 */
	@Deprecated
	public Version getVersion() {
		// Both versions are fetched from the core commander before any result is built, so a
		// failure in either gives null.
		try {
			// The boot loader's version stands for the hardware, the MAC firmware's for the
			// software, each as major, minor, maintenance and release bytes.
			final UhfTypes.HardwareVersion hw = commander.getCoreCommander().getBootLoaderVersion();
			final UhfTypes.FirmwareVersion sw = commander.getCoreCommander().getMacVersion();
			// Each version part is narrowed to a byte, so only its low eight bits survive.
			return PasswordHelper.newVersion(new byte[] {(byte) hw.major, (byte) hw.minor, (byte) hw.maintenance, (byte) hw.release},
					new byte[] {(byte) sw.major, (byte) sw.minor, (byte) sw.maintenance, (byte) sw.release});
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get one kind of UII specified by an asynchronous callback.
	 * 
	 * @return UII reported; null for no one found or error/radio busy
	 */
	public UII inventoryOne() {

		// Runs one inventory and reports a UII only if a response arrived while inventory was
		// running.
		try {

			// Stays null when no tag is found.
			final AtomicReference<UII> ret = new AtomicReference<StUhf.UII>(null);

			// The result is read right after inventory returns, so only responses delivered before
			// then are counted.
			commander.inventory((byte) 1, null, null, new ResponseHandler() {
				@Override
				public void onResponse(final InventoryResponse resp) {
					// Each response overwrites the previous one, so with several tags the last UII
					// reported is the one returned.
					ret.set(resp.getUii());
				}
			});

			return ret.get();
		} catch (final IOException e) {
			e.printStackTrace();

		} catch (final TimeoutException e) {
			e.printStackTrace();

		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
        } catch (final ReaderException jz) {
			jz.printStackTrace();
			// A ReaderException does not become null; it is rethrown as an AssertionError, which
			// leaves the method as an Error.
			throw new AssertionError("MacCommandAbortException never thrown here");
		}

		return null;
	}

	@Deprecated
	public final KillResult killWithUii(final KillPassword killPwd, final UII uii) {
		// A null killPwd is rejected inside killSync with IllegalArgumentException, which is not
		// caught here and reaches the caller.
		try {
			// Only the kill password is given, so the zero access password goes with it. A null
			// uii kills the first tag that answers.
			return killSync(AccessPassword.getNewInstance(new byte[4]), killPwd, uii);
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return null;
	}

	/**
	 * Unlike lock, this method also needs a UII, and lockSync narrows the radio to that tag first.
	 */
	public LockResult lockWithUii(final AccessPassword apwd, final LockParameter lockParameter, final UII uii) {
		Preconditions.checkArgument(apwd != null);

		// Null lockParameter is rejected before any radio traffic.
		if (lockParameter == null)
			throw new IllegalArgumentException();
		Preconditions.checkArgument(uii != null);

		try {
			return lockSync(apwd, lockParameter, uii);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return null;
	}

	/**
	 * No tag selection takes place, so the read goes to the first tag that answers.
	 */
	public ReadResult read(final AccessPassword apwd, final Bank bank, final int ptr, final int cnt) {
		Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
		if(!DataUtil.Checks.isValidIndex(ptr))
			throw new IllegalArgumentException();

		// The word count is narrowed to a byte here, so 300 becomes 44; values from 128 to 255
		// keep their low eight bits when readSync passes them to the radio.
		final byte nbWords = (byte) cnt;

		try {
			return readSync(apwd, bank, ptr, nbWords, null);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}
		return null;
	}

	/**
	 * Unlike read, the word count arrives already as a byte, and the read is narrowed to the given
	 * UII.
	 */
	public ReadResult readWithUii(final AccessPassword apwd, final Bank bank, final int ptr, final byte nbWords, final UII uii) {
		Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
		Preconditions.checkArgument(uii != null);
		if(!DataUtil.Checks.isValidIndex(ptr))
			throw new IllegalArgumentException();

		try {
			return readSync(apwd, bank, ptr, nbWords, uii);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return null;
	}

	@Deprecated
	public ReadResult readAtUii(final AccessPassword apwd, final Bank bank, final int ptr, final UII realUii) {
		// Returns null every time without contacting the radio.
		return null;
	}

	@Deprecated
	public ReadResult readAtIndex(final AccessPassword apwd, final Bank bank, final int index) {
		// Returns null every time without contacting the radio.
		return null;
	}

	@Deprecated
	public InterrogatorModelB.UmbUniqueIdentifier getUmbUii() {
		// Returns null every time without contacting the radio.
		return null;
	}

	/**
	 * This function is deprecated. 
	 */
	@Deprecated
	public boolean setFrequency(final Frequency frequency) {
		// All channel values come from frequency; the radio is contacted only once the whole table
		// is built.
		Preconditions.checkArgument(frequency != null);
		final int baseKhz = frequency.getFrequencyBase().getMatchedFrequencyByKhz();
		// The start in kHz is the whole MHz times 1000 plus the decimal part in base steps; with a
		// 125 kHz base, 902 MHz and 6 steps give 902750.
		final int startKhz = frequency.getBeginFrequencyIntByMhz() * 1000 + frequency.getBeginFrequencyDecimalByMhzByBase() * baseKhz;
		// Channel i lies at start plus i times spacing times base, so with a 125 kHz base a
		// spacing of 4 puts the channels 500 kHz apart.
		final ArrayList<UhfTypes.PllSetting> table = new ArrayList<UhfTypes.PllSetting>();
		for (int i = 0; i < frequency.getChannelCount(); i++)
			table.add(UhfTypes.PllSetting.ofFrequency(startKhz + i * frequency.getChennalSpaceByBase() * baseKhz));
		// The radio hops through its channel table in order, so the order carries the hop mode.
		if (frequency.getHopMode() == Frequency.Hop.Descending)
			java.util.Collections.reverse(table);
		else if (frequency.getHopMode() == Frequency.Hop.Random)
			java.util.Collections.shuffle(table);
		// Random mode shuffles anew on every call, so two calls with the same Frequency can load
		// the channels in different orders.
		try {
			commander.setFrequencyTable(table.toArray(new UhfTypes.PllSetting[0]));
			// True means the table was handed to the radio without an IOException.
			return true;
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Passes the value on without a range check; true means the radio call returned normally.
	 */
	public boolean setPower(final int power) {
		boolean ret = false;
		try {
			// The radio takes the value multiplied by ten.
			commander.setAntennaPowerOem(0, power * 10);
			// Set only after setAntennaPowerOem returns, so every caught failure leaves ret false.
			ret = true;
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return ret;
	}

    /**
     * Starts continuous inventory with a starting Q of Q0.
     */
    public boolean startInventory(final OnNewUiiInventoried callback) {
        if (callback == null)
            throw new IllegalArgumentException();
        
        // The null check is repeated in startInventoryWithQ, so either entry rejects a null
        // callback before any thread is started.
        return startInventoryWithQ(Q.Q0, callback);
    }
	
	public boolean startInventoryWithQ(final Q startQ, final OnNewUiiInventoried callback) {
        if (callback == null)
            throw new IllegalArgumentException();
        if (startQ == null)
            throw new IllegalArgumentException();
	
        // Stays true unless the previous worker could not be stopped.
        boolean ret = true;
        
        // Holding inventoryLock across the stop and the start means two concurrent starts cannot
        // both create workers; stopWorkerThread locks the same object again, which Java monitors
        // allow for the owning thread.
        synchronized (inventoryLock) {
            // Any earlier worker is interrupted and joined first. If that wait is itself
            // interrupted, no new worker is created and false is returned.
            if (!stopWorkerThread()) {
                ret = false;
            } else {
                // Everything below runs on the new thread, so this method returns as soon as the
                // thread is started, not when inventory ends.
                Thread worker = new Thread() {
                    @Override
                    public void run() {
                    
                        try {
                            // The registers are written in this order on the worker thread, before
                            // the inventory command and with no lock on the instance.
                            commander.getCoreCommander().getRegisterAccessor().setPointer((short) -1);
                            commander.getCoreCommander().getRegisterAccessor().setCount((byte) 0);
                            commander.getCoreCommander().getRegisterAccessor().setQParams(startQ, Q.Q0, Q.Q0, 0);
                            // The worker stays in this call while responses arrive, and each
                            // reported UII is passed to the callback as it comes.
                            commander.inventory((byte) 0, false, false, new ResponseHandler() {
                                @Override
                                public void onResponse(InventoryResponse resp) {
                                    callback.onNewUiiReceived(resp.getUii());
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (TimeoutException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch(final RadioException kb) {
                            kb.printStackTrace();
                            // resetReader runs on the worker thread and takes the instance
                            // monitor, so it waits for any synchronized tag operation in progress.
                            resetReader();
                        } catch(final ReaderException jz) {
                            jz.printStackTrace();
                            throw new AssertionError("MacCommandAbortException never thrown here");
                        }

                        return;
                    }
                };
            
                // The thread is started and recorded while inventoryLock is held, so
                // stopWorkerThread never sees a running worker that has not yet been stored.
                worker.start();
                workerThread = worker;
            }
        }
        
        // True also when no earlier worker existed.
        return ret;
	}

	/**
	 * Sends the abort and then joins the worker; the result reflects only the abort.
	 */
	public boolean stopInventory() {
		return haltRadio();
	}

	/**
	 * Arguments are checked in order: apwd, bank, data length, pointer and then UII, so the first
	 * bad one decides the exception.
	 */
	public WriteResult writeWithUii(final AccessPassword apwd, final Bank bank, final int ptr, final byte data[], final UII uii) {
		Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
        // Rejects data that is null, empty or of odd length before any other check on the pointer
        // or UII.
        UhfCommandHelper.checkEvenLength(data);
		if(!DataUtil.Checks.isValidIndex(ptr))
			throw new IllegalArgumentException();
		Preconditions.checkArgument(uii != null);

		try {
			return writeSync(apwd, bank, ptr, data, uii);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}
		return null;
	}

	/**
	 * Same checks as writeWithUii without the UII, so the write goes to whichever tag answers
	 * first.
	 */
	public WriteResult write(final AccessPassword apwd, final Bank bank, final int ptr, final byte[] data) {
		Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
        UhfCommandHelper.checkEvenLength(data);
		if(!DataUtil.Checks.isValidIndex(ptr))
			throw new IllegalArgumentException();

		try {
			return writeSync(apwd, bank, ptr, data, null);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}
		return null;
	}

	/**
	 * Reads two words starting at word 0 of the Reserved bank from the first tag that answers.
	 */
	public GetKillPasswordResult readKillPassword(final AccessPassword apwd) {
		Preconditions.checkArgument(apwd != null);

		// Starts as null so that any caught failure leads to a null result.
		ReadResult rr = null;
		try {
			rr = readSync(apwd, Bank.Reserved, 0, (byte) 2, null);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		// A missing read gives null; otherwise the words read and the tag's UII are wrapped as a
		// successful result.
		return rr == null ? null : PasswordHelper.newGetKillPasswordResult(true, null, rr.getUii(), rr.getData());
	}

	/**
	 * Writes the new kill password into the Reserved bank from word 0, authorising with apwd and
	 * using no tag selection.
	 */
	public SetKillPasswordResult setKillPassword(final AccessPassword apwd, final KillPassword newKillPwd) {
		Preconditions.checkArgument(apwd != null);

		if (newKillPwd == null)
			throw new IllegalArgumentException();

		WriteResult wr = null;
		final Bank bank = Bank.Reserved;
		final int offset = 0;
        // The bytes come from newKillPwd and must form whole words, so an odd or empty array
        // throws before the write.
        final byte[] data = newKillPwd.getBytes();
        Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
        if(!DataUtil.Checks.isValidIndex(offset))
            throw new IllegalArgumentException();
        if (data == null)
            throw new IllegalArgumentException();
        if (data.length == 0)
            throw new IllegalArgumentException();
        if (data.length % 2 != 0)
            throw new IllegalArgumentException();
		try
        {
            // A null UII leaves selection off, so whichever tag answers first receives the new
            // password.
            wr = writeSync(apwd, bank, offset, data,
					null);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		// Copies success, error code, words written and UII from the write into the kill-password
		// result, or gives null when no write result came back.
		return wr == null ? null : PasswordHelper.newSetKillPasswordResult(wr.isSucceeded(), wr.getErrorCode(),
				wr.getWrittenWordsNum(), wr.getUii());
	}

	/**
	 * Writes the new access password into the Reserved bank from word 2, authorising with the
	 * current apwd.
	 */
	public SetAccessPasswordResult setAccessPassword(final AccessPassword apwd, final AccessPassword newApwd) {
		Preconditions.checkArgument(apwd != null);

		if (newApwd == null)
			throw new IllegalArgumentException();

		WriteResult wr = null;
		final Bank bank = Bank.Reserved;
		final int offset = 2;
        final byte[] data = newApwd.getBytes();
        Preconditions.checkArgument(apwd != null);
		Preconditions.checkArgument(bank != null);
        if(!DataUtil.Checks.isValidIndex(offset))
            throw new IllegalArgumentException();
        if (data == null)
            throw new IllegalArgumentException();
        if (data.length == 0)
            throw new IllegalArgumentException();
        if (data.length % 2 != 0)
            throw new IllegalArgumentException();
		try {
			// The same Reserved-bank word that offset holds, with no UII, so the first tag that
			// answers is written.
			wr = writeSync(apwd, bank, 2, data, null);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		// Converts the write result field by field, keeping null when the write produced nothing.
		return wr == null ? null : PasswordHelper.newSetAccessPasswordResult(wr.isSucceeded(), wr.getErrorCode(),
				wr.getWrittenWordsNum(), wr.getUii());
	}

	@Deprecated 
	public KillResult killTag(final KillPassword killPwd) {
		// A null UII makes killSync skip selectUii, so the kill goes to whichever tag answers
		// first.
		return killWithUii(killPwd, null);
	}

	/**
	 * Applies the lock to the first tag that answers, with no selection.
	 */
	public LockResult lock(final AccessPassword apwd, final LockParameter lockParameter) {

		Preconditions.checkArgument(apwd != null);

		if (lockParameter == null)
			throw new IllegalArgumentException();

		try {
			return lockSync(apwd, lockParameter, null);
		} catch (final InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final TimeoutException e) {
			e.printStackTrace();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
		}

		return null;
	}

    @Deprecated
    public boolean readUserTid(final Bank bank1,
            final int offset1,
            final int cnt1,
            final Bank bank2,
            final Integer offset2,
            final Integer cnt2, 
            final Q qValue,
            final UmbUserTidReadDataLisener callback) {
        // Returns false every time without contacting the radio.
        return false;
    }
    
    
    @Deprecated
    public boolean enterSleepMode() throws IllegalStateException {
        // Puts the radio into Standby power mode; true means only that setPowerMode returned
        // normally.
        try {
            commander.setPowerMode(UhfTypes.PowerMode.Standby);
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final TimeoutException e) {
            e.printStackTrace();
        } catch (final InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (final RadioException kb) {
            kb.printStackTrace();
            resetReader();
        }
        return false;
    }
    

    /**
     * Enable a select criterion.
     */
    public boolean setSelectCriterion(final int selectCriterionIndex, final SelectionCommand command) {
        // command must be non-null, because its getters are called with no check.
        SelectionCommand.Action action = command.getAction();

        Bank bank = command.getBank();

        byte[] mask = command.getMask();

        int maskLength = command.getMaskLength();

        int pointer = command.getPointer();

        SelectionCommand.Target target = command.getTarget();

        // The truncate flag comes from PasswordHelper rather than from a getter on the command.
        boolean truncate = PasswordHelper.isTruncated(command);

        // Target and action pass through the positional enum conversions, so their declaration
        // orders must match.
        final UhfTypes.SelectCriterion raw = UhfTypes.SelectCriterion.of(bank, pointer, maskLength, mask,
                UhfCommandHelper.convertTarget(target), UhfCommandHelper.convertAction(action), truncate);

        try {
            // Writes the criterion into the given slot; only interrupt, IO and timeout failures
            // are caught here.
            commander.setSelectCriterion(selectCriterionIndex, raw, false);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Disable the select criterion.
     */
    public Boolean disableSelectCriterion(final int selectCriteriaIndex) {
        // Failure is reported as null rather than false, unlike setSelectCriterion, so callers
        // must check for null before unboxing.
        try {
            commander.setSelectCriterionEnabled(selectCriteriaIndex, false);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return null;
    }

    public StUhf.InterrogatorModelB.UmbSelectionRecord[] getSelectCriteria(final int selectCriteriaIndexBegain, final int range) {
        
        try {
            // The end index is exclusive: begin 2 and range 3 read slots 2, 3 and 4 into positions
            // 0, 1 and 2 of the array.
            final int selectCriteriaIndexEnd_lager_about_one_somehow = selectCriteriaIndexBegain + range;
            // A negative range throws NegativeArraySizeException here, and a range of zero gives
            // an empty array.
            StUhf.InterrogatorModelB.UmbSelectionRecord[] ret = new StUhf.InterrogatorModelB.UmbSelectionRecord[range];
            
            for (int i = selectCriteriaIndexBegain; i < selectCriteriaIndexEnd_lager_about_one_somehow; i++) {
                UhfTypes.SelectCriterion element = commander.getSelectCriterion(i);
                // Each criterion read back from the radio is rebuilt into a record that carries
                // its slot number.
                ret[i - selectCriteriaIndexBegain] = UhfCommandHelper.toRecord(i, element);
            }
            // Only a complete array is returned; an IO or timeout error part way through discards
            // the slots already read and returns null.
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Enable a continuous set of select criteria and disable others.
     * @param selectCriteriaIndexBegain starting index
     * @param range num
     */
    public Boolean setSelectCriteriaRange(final int selectCriteriaIndexBegain, final int range) {
        // Turns on slots begin up to begin plus range minus one, and turns off every other slot up
        // to the count the radio reports.
        try {
            final int selectCriteriaIndexEnd_lager_about_one_somehow = selectCriteriaIndexBegain + range;
            
            int lower = 0;
            
            // The slot count comes from getSomeCount on the register accessor. An end beyond it
            // throws IllegalArgumentException, which is not caught, before any slot is changed.
            int taratorSize = commander.getCoreCommander().getRegisterAccessor().getSomeCount();
            if (selectCriteriaIndexEnd_lager_about_one_somehow > taratorSize)
                throw new IllegalArgumentException();
            
            // The three passes cover each slot exactly once. With a size of 8, begin 2 and range
            // 3, slots 0 and 1 are disabled, slots 2 to 4 enabled and slots 5 to 7 disabled.
            for (int i = lower; i < selectCriteriaIndexBegain; i++) {
                commander.setSelectCriterionEnabled(i, false);
            }
            for (int i = selectCriteriaIndexBegain; i < selectCriteriaIndexEnd_lager_about_one_somehow; i++) {
                commander.setSelectCriterionEnabled(i, true);
            }
            for (int i = selectCriteriaIndexEnd_lager_about_one_somehow; i < taratorSize; i++) {
                commander.setSelectCriterionEnabled(i, false);
            }
            
            // A failure part way through leaves the slots already visited changed, even though
            // null is returned.
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        return null;
    }

    // ---------------------------------------------

    public StUhf.Result.WriteResult writeWithUiiChecked(final StUhf.AccessPassword apwd, final StUhf.Bank bank, final int offset, final byte[] data, final StUhf.UII uii) {
        // All checks run before any radio traffic, so a bad argument throws instead of giving
        // null.
        Preconditions.checkArgument(apwd != null);
        Preconditions.checkArgument(bank != null);
        UhfCommandHelper.checkEvenLength(data);
        
        if (!DataUtil.Checks.isValidIndex(offset))
            throw new IllegalArgumentException();
        
        Preconditions.checkArgument(uii != null);
        
        try {
            return writeSync(apwd, bank, offset, data, uii);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch(final RadioException kb) {
            kb.printStackTrace();
            resetReader();
        }
        
        return null;
    }

    public StUhf.Result.WriteResult writeNoUii(final StUhf.AccessPassword apwd, final StUhf.Bank bank, final int offset, final byte[] data) {
        // Same checks as writeWithUiiChecked except the UII, which is absent, so the first tag
        // that answers is written.
        Preconditions.checkArgument(apwd != null);
        Preconditions.checkArgument(bank != null);
        UhfCommandHelper.checkEvenLength(data);
        
        if (!DataUtil.Checks.isValidIndex(offset))
            throw new IllegalArgumentException();
        
        try {
            return writeSync(apwd, bank, offset, data, null);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch(final RadioException kb) {
            kb.printStackTrace();
            resetReader();
        }
        
        return null;
    }

    // ---------------------------------------------
    // Synchronous operations.
    
    synchronized StUhf.Result.EraseResult eraseSync(final AccessPassword apwd, final Bank bank, final int offset, final byte nbWords, final UII uii) throws InterruptedException, IOException,
            TimeoutException, RadioException {
        // The instance monitor serialises this call with the other tag operations, selectUii and
        // resetReader.
        Preconditions.checkArgument(apwd != null);
        Preconditions.checkArgument(bank != null);
        if(!DataUtil.Checks.isValidIndex(offset))
            throw new IllegalArgumentException();
        // The word count is checked with the same index test as the offset.
        if(!DataUtil.Checks.isValidIndex(nbWords))
            throw new IllegalArgumentException();
        
        final AtomicReference<StUhf.Result.EraseResult> ret = new AtomicReference<StUhf.Result.EraseResult>(); 
        
        // The selection has to be on the radio before the erase. The two boolean arguments of
        // blockErase are true exactly when a UII was selected.
        if (uii != null)
            selectUii(uii);
        
        try {
            // The offset is reduced to 16 bits, so 70000 reaches the radio as 4464.
            commander.blockErase(apwd, (byte) 1, uii != null, uii != null, bank, (short) (0xffff & offset), nbWords, 
                new ResponseHandler() {
                    // UII from the latest inventory response. An operation response counts only
                    // while it is set, which pairs each access result with the tag that came just
                    // before it.
                    private UII lastUii;
                    
                    @Override
                    public void onResponse(final InventoryResponse resp) {
                        final UII inventorieduii = resp.getUii();
                        lastUii = inventorieduii;
                    }
                    
                    @Override
                    public void onResponse(final OperationResponse resp) {
                        if (lastUii != null) {
                            // An error clears the tag, so a later operation response that has no
                            // fresh inventory response before it is ignored.
                            if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                lastUii = null;
                                InterrogatorModels.logTagAccessErrors("eraseData", resp);
                                return;
                            }
                        
                            // Responses to anything other than BlockErase also clear the tag and
                            // are not counted as success.
                            if (resp.getType() != OperationResponse.OperationType.BlockErase) {
                                lastUii = null;
                                return;
                            }
                            
                            // The first success is kept; a further success after that calls the
                            // handler's stop() instead of replacing the stored result.
                            if (ret.get() != null) {
                                stop();
                            } else {
                                ret.set(PasswordHelper.newEraseResult(true, null, lastUii));
                            }
                            
                            return;
                        }
                    }
        });
        } catch(ReaderException jz) {
            jz.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        // Null when no operation response passed every check.
        return ret.get();
    }

    /**
     * Here the check for a stored result comes before the error check, so once a lock has
     * succeeded, any later operation response paired with a tag calls stop(), whether or not it
     * carries an error.
     */
    synchronized StUhf.Result.LockResult lockSync(final AccessPassword apwd, final LockParameter lockParameter, final UII uii) throws InterruptedException, IOException, TimeoutException, RadioException {
        if (lockParameter == null)
            throw new IllegalArgumentException();
        
        final AtomicReference<StUhf.Result.LockResult> ret = new AtomicReference<StUhf.Result.LockResult>(); 
        
        // The selection is programmed before the lock command, and the two boolean arguments of
        // lock say whether it is used.
        if (uii != null)
            selectUii(uii);
        
        final ResponseHandler processor = new ResponseHandler() {
            private UII lastUii;
            
            @Override
            public void onResponse(final InventoryResponse resp) {
                final UII inventorieduii = resp.getUii();
                lastUii = inventorieduii;
            }
            
            @Override
            public void onResponse(final OperationResponse resp) {
                if (lastUii != null) {
                    if (ret.get() != null) {
                        stop();
                    } else {                        
                        if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                            lastUii = null;
                            InterrogatorModels.logTagAccessErrors("lockMem", resp);
                            return;
                        } else {
                            ret.set(PasswordHelper.newLockResult(true, null, lastUii));
                            return;
                        }
                    }
                }
            }
        };
        
        // The lock parameter is split into a pair of fields for each area: kill password, access
        // password, UII, TID and user, each with its write-or-read setting and its permanent-lock
        // setting.
        final PasswordHelper.LockParameterMask lockParameterMask = PasswordHelper.LockParameterMask.of(lockParameter);
        
        try {
            commander.lock(apwd, (byte) 1, uii != null, uii != null, 
                    lockParameterMask.getKillPwdRW(), lockParameterMask.getKillPermaLock(), 
                    lockParameterMask.getAccessPwdRw(), lockParameterMask.getAccessPermaLock(), 
                    lockParameterMask.getUiiPwdW(), lockParameterMask.getUiiPermaLock(), 
                    lockParameterMask.getTidPwdW(), lockParameterMask.getTidPermaLock(), 
                    lockParameterMask.getUserPwdW(), lockParameterMask.getUserPermaLock(), processor);
        } catch(final ReaderException jz1) {
            jz1.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        
        return ret.get();
    }

    /**
     * Arguments are not checked here; the public callers check them, and a null apwd or bank
     * reaches readBlock unchanged.
     */
    synchronized ReadResult readSync(final AccessPassword apwd, final Bank bank, final int offset, final byte nbWords, final UII uii) throws InterruptedException, IOException, TimeoutException, RadioException {
        if (uii != null)
            selectUii(uii);
        
        final AtomicReference<ReadResult> ret = new AtomicReference<ReadResult>(); 
        
        try {
            // The offset is cast straight to short, and the word count keeps its low eight bits.
            commander.readBlock(apwd, (byte) 1, uii != null, uii != null, bank, (short) offset, (byte) (nbWords & 0xff), new ResponseHandler() {
                private UII lastUii;
                
                @Override
                public void onResponse(final InventoryResponse resp) {
                    final UII inventorieduii = resp.getUii();
                    // With a target UII, only inventory responses whose UII equals it set lastUii;
                    // any other UII leaves the previous value in place instead of clearing it.
                    if (uii == null || inventorieduii.equals(uii)) {
                        lastUii = inventorieduii;
                    }
                }
                
                @Override
                public void onResponse(final OperationResponse resp) {
                    if (lastUii != null) {
                        if (ret.get() != null) {
                            stop();
                        } else {                        
                            if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                lastUii = null;
                                InterrogatorModels.logTagAccessErrors("readData", resp);
                                return;
                            }
                            
                            // The data returned by the operation response becomes the result,
                            // paired with the matched tag.
                            ret.set(PasswordHelper.newReadResult(true, null, lastUii, resp.getReadData()));
                            return;
                        }
                    }
                }});
        } catch(final ReaderException jz1) {
            jz1.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        
        return ret.get();
    }
    
    /**
     * Stop now.
     */
    public boolean haltRadio() {
        // abortOperation is sent before the worker is joined. The result reflects only the abort,
        // not whether the join was interrupted.
        boolean commandedRet;
        try {
            // Not synchronized on the instance, so the abort can be sent while a synchronized tag
            // operation is still holding the monitor.
            commander.getCoreCommander().abortOperation();
            commandedRet = true;
        } catch (IOException e) {
            e.printStackTrace();
            commandedRet = false;
        }
        // The outcome of the join is ignored, so an interrupted wait still returns the abort
        // result.
        stopWorkerThread();
        return commandedRet;
    }

    synchronized StUhf.Result.WriteResult writeSync(final StUhf.AccessPassword apwd, final StUhf.Bank bank, final int offset, final byte[] data, final StUhf.UII uii) throws InterruptedException,
            IOException, TimeoutException, RadioException {

        // apwd, bank, offset and a non-null data array are checked again here, but even length is
        // left to the public callers.
        Preconditions.checkArgument(apwd != null);
        Preconditions.checkArgument(bank != null);
        if(!DataUtil.Checks.isValidIndex(offset))
            throw new IllegalArgumentException();
        if (data == null)
            throw new IllegalArgumentException();
        
        final AtomicReference<StUhf.Result.WriteResult> ret = new AtomicReference<StUhf.Result.WriteResult>(); 

        // Selection happens after the argument checks, so a rejected call changes nothing on the
        // radio.
        if (uii != null)
            selectUii(uii);
        
        // Pairs of word address and word value.
        final short[] dataShorts = Bytes.toShorts(data);
        // Each data word is paired with its own word address: an offset of 4 with 4 bytes gives
        // pairs (4, first word) and (5, second word).
        ArrayList<Pair<Short, Short>> alData = new ArrayList<Pair<Short, Short>>();
        for (int i = 0; i < dataShorts.length; i++) {
            // The address is cast to short, so offsets near the top of the int range wrap to
            // negative values.
            alData.add(new Pair<Short, Short>((short) (offset + i), dataShorts[i]));
        }
        
        try {
            commander.writeBlock(apwd, (byte) 1, uii != null, uii != null, bank, alData, 
                new ResponseHandler() {
                    private StUhf.UII lastUii;
                    
                    @Override
                    public void onResponse(final InventoryResponse resp) {
                        final StUhf.UII inventorieduii = resp.getUii();
                        lastUii = inventorieduii;
                    }
                    
                    @Override
                    public void onResponse(final OperationResponse resp) {
                        if (lastUii != null) {
                            if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                lastUii = null;
                                InterrogatorModels.logTagAccessErrors("writeData", resp);
                                return;
                            }
                        
                            // Only Write responses count; any other type clears the tag, just as
                            // an error does.
                            if (resp.getType() != OperationResponse.OperationType.Write) {
                                lastUii = null;
                                return;
                            }
                            
                            if (ret.get() != null) {
                                stop();
                            } else {
                                // The number of words written is taken from the operation
                                // response, not from the length of the data.
                                ret.set(PasswordHelper.newWriteResult(true, null, resp.getWrittenWords(), lastUii));
                            }
                            
                            return;
                        }
                    }});
        } catch(final ReaderException jz) {
            jz.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        
        return ret.get();
    }
    
    // ----------------------------------------------------
    // Helpers...

    synchronized void resetReader() {
        // Clears the interrupt flag while resetting and restores it afterwards.
        boolean currentInterrupt = Thread.interrupted();
        
        try {
            // Failures of initializeRadio are only printed, so a failed reset leaves the radio in
            // whatever state it reached.
            commander.initializeRadio();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt that arrives during initialisation is kept as well as the one saved
            // before it.
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
        }
        
        // The saved flag is set again only if it was set on entry, so callers still see the
        // interruption that came before the reset.
        if (currentInterrupt)
            Thread.currentThread().interrupt();
    }

    /**
     * Stop worker thread.
     * @return false for any exception happened when stopping thread; Or, true for 
     * no exception or even the worker thread not initiated when called.
     * @see #workerThread
     */
    boolean stopWorkerThread() {
        // Taken again inside startInventoryWithQ, which already holds this lock; Java monitors are
        // reentrant, so that does not block.
        synchronized (inventoryLock) {
            boolean ret = true;

            Thread worker;
        
            worker = workerThread;

            // A worker that has already finished is skipped, and workerThread is not cleared in
            // either case.
            if (worker != null && 
                    worker.isAlive()) {
                // The interrupt comes first so a worker that is blocked can leave. join has no
                // timeout, so a worker that ignores the interrupt keeps the caller waiting.
                worker.interrupt();
            
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    // An interrupt of the calling thread during the wait returns false and stays set,
                    // and the worker may still be running.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    ret = false;
                }
            }

            return ret;
        }
    }

    synchronized void selectUii(StUhf.UII uii) throws InterruptedException, IOException, TimeoutException {
        // Sets two filters in order. The singulation criterion matches from bit 0 over the EPC's
        // full bit length, so a 12-byte EPC gives 96 bits; the select criteria then come from
        // buildUiiSelectors over the whole UII bytes.
        commander.setSingulationCriteria(
                UhfTypes.SingulationCriteria.of(UhfTypes.SingulationCriterion.of(true, (short) 0, (short) (uii.getEpc().getBytesLength() * 8), uii.getEpc().getBytes()))
                );
        commander.setSelectCriteria(UhfTypes.SelectCriteriaSet.of(UhfCommandHelper.buildUiiSelectors(uii)));
    }

    // ----------------------------------------------------

    synchronized KillResult killSync(final AccessPassword apwd, final KillPassword killPwd, final UII uii) throws InterruptedException, IOException, TimeoutException, RadioException {
        // The access password is checked before the kill password, and both are checked before the
        // radio is touched.
        Preconditions.checkArgument(apwd != null);
        
        if (killPwd == null)
            throw new IllegalArgumentException();
        
        final AtomicReference<KillResult> ret = new AtomicReference<KillResult>(); 
        
        // With no UII, no selection is programmed, and the two boolean arguments of kill are
        // false.
        if (uii != null)
            selectUii(uii);
        
        try {
            commander.kill(apwd, (byte) 1, uii != null, uii != null, killPwd, 
                    new ResponseHandler() {
                
                // Pairs each operation response with the tag from the inventory response just
                // before it, as in the other Sync methods.
                private StUhf.UII lastUii;
                
                @Override
                public void onResponse(final InventoryResponse resp) {
                    final StUhf.UII inventorieduii = resp.getUii();
                    lastUii = inventorieduii;
                }
                
                @Override
                public void onResponse(final OperationResponse resp) {
                    if (lastUii != null) {
                        // Once a kill has succeeded, any later operation response paired with a
                        // tag calls stop() before the error check.
                        if (ret.get() != null) {
                            stop();
                        } else {
                            if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                lastUii = null;
                                InterrogatorModels.logTagAccessErrors("killTag", resp);
                                return;
                            }
                            
                            // The result carries success and the tag's UII but no data from the
                            // response.
                            ret.set(PasswordHelper.newKillResult(true, null, lastUii));
                            return;
                        }
                    }
                }});
        } catch(ReaderException jz) {
            jz.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        
        // Null when no tag reported a kill without error.
        return ret.get();
    }

}
