/*
 * Adapts the UhfRadio commander to the model C interrogator API by converting between model C
 * parameter and result types and the radio's configuration and tag-access types. Configuration
 * getters and setters call the commander directly and report failure as null or false. Tag
 * operations run a radio command with a ResponseHandler: an InventoryResponse records the tag's
 * UII, a later OperationResponse decides the outcome, and the first good outcome is stored in an
 * AtomicReference that is read once the command returns. A RadioException leads to resetCommander,
 * which reinitializes the radio. Continuous operations run on the single thread kept in
 * workerThread, which joinWorker interrupts and waits for before startWorker launches another.
 */
package com.ralvivan;

import static com.ralvivan.InterrogatorModels.logTagAccessErrors;

import com.ralvivan.RegisterSpecs.InventoryResponse;
import com.ralvivan.RegisterSpecs.OperationResponse;
import com.ralvivan.UhfProtocolHelpers.ModelCHeler;
import com.ralvivan.UhfProtocolHelpers.PasswordHelper;
import com.ralvivan.UhfRadio.UhfTypes.AntennaConfig;
import com.ralvivan.UhfRadio.UhfTypes.DynamicQAlgorithm;
import com.ralvivan.UhfRadio.UhfTypes.FixedQAlgorithm;
import com.ralvivan.UhfRadio.UhfTypes.InventoryCriteria;
import com.ralvivan.UhfRadio.UhfTypes.InventoryCriteria.InventorySession;
import com.ralvivan.UhfRadio.UhfTypes.QAlgorithmType;
import com.ralvivan.UhfRadio.UhfTypes.SingulationCriteria;
import com.ralvivan.UhfRadio.UhfTypes.SingulationCriterion;
import com.ralvivan.support.openapi.StUhf.AccessPassword;
import com.ralvivan.support.openapi.StUhf.Bank;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcAntennaParam;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcAntennaParamResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcLockParamter;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcMask;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcMask.MaskMode;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcMaskResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcOnNewUiiInventoried;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcSession;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcSingluationAlgorithm;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcTidUserReadResult;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelC.UmcTidUserReadResultLisener;
import com.ralvivan.support.openapi.StUhf.KillPassword;
import com.ralvivan.support.openapi.StUhf.Q;
import com.ralvivan.support.openapi.StUhf.Result.EraseResult;
import com.ralvivan.support.openapi.StUhf.Result.GetAccessPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.GetKillPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.KillResult;
import com.ralvivan.support.openapi.StUhf.Result.LockResult;
import com.ralvivan.support.openapi.StUhf.Result.ReadResult;
import com.ralvivan.support.openapi.StUhf.Result.SetAccessPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.SetKillPasswordResult;
import com.ralvivan.support.openapi.StUhf.Result.WriteResult;
import com.ralvivan.support.openapi.StUhf.StUhfHeritages;
import com.ralvivan.support.openapi.StUhf.UII;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DataUtil;
import com.ralvivan.support.util.Preconditions;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

class UhfInterrogatorImpl extends ModelCHeler {
	/**
	 * Radio that receives every command; all antenna settings here address antenna index 0.
	 */
	private final UhfRadio commander;
	/**
	 * Current or last worker started by startWorker. It is null until the first worker starts and
	 * is read and replaced only while holding the instance lock.
	 */
	Thread workerThread;

	UhfInterrogatorImpl(UhfRadio complexCommander) {
		this.commander = complexCommander;
	}

	@Override
	public void cancel() {
		stopWorker();
	}

	@Override
	public UmcAntennaParamResult getAntennaParam() {
		// Stays null when the radio returns no configuration for antenna 0 or when any caught
		// exception occurs.
		UmcAntennaParamResult result = null;

		try {
			AntennaConfig cfg = commander.getAntennaConfig(0);
			if (cfg != null) {
				// The radio power value is ten times the model C power, the inverse of setPower,
				// so a stored 300 is reported as 30.0f.
				result = StUhfHeritages.InterrogatorModelCHeritage
						.newUmcAntennaParamResultFromAck(0,
								cfg.powerLevel / 10.0f, cfg.dwellTime,
								cfg.numberInventoryCycles);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// for callers further up.
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			// The radio is reinitialized after a radio error, but this call still returns null.
			resetCommander();
		}

		return result;
	}

	@Override
	public UmcSession getGroupSession() {
		// Null when the radio has no inventory criteria or the read fails with an I/O error or
		// timeout.
		UmcSession session = null;

		try {
			InventoryCriteria tagGroup = commander.getInventoryCriteria();
			if (tagGroup != null) {
				// NOTE: assume same definition of UmcSession with
				// InventorySession
				int order = tagGroup.session.ordinal();
				// The session is mapped by position: a radio session at ordinal 2 becomes
				// UmcSession.values()[2].
				session = UmcSession.values()[order];
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		return session;
	}

	@Override
	public UmcMaskResult getMaskSetting() {
		UmcMaskResult result = null;

		try {
			SingulationCriteria pmc = commander.getSingulationCriteria();
			// A criteria count of zero means no mask is active, so a disabled result with null
			// fields is returned.
			if (pmc.count == 0) {
				// All four mask fields are null in the disabled result, so callers must check the
				// enabled flag before reading them.
				result = ModelCHeler.newUmcMaskResultFromAck(false, null,
						null, null, null);
			} else {
				// save only the first mask in return
				result = ModelCHeler.newUmcMaskResultFromAck(
						true,
						pmc.criteria[0].match,
						(long) ((long) pmc.criteria[0].mask.offset & 0xffffL),
						(long) ((long) pmc.criteria[0].mask.count & 0xffffL),
						pmc.criteria[0].mask.mask);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
    public UmcSingluationAlgorithm getSingulationAlgorithm() {
        try {
            // Both blocks are read whatever the active type. Start Q, retry count, toggle, Q range
            // and threshold come from the dynamic block. Only repeat-until-no-tags comes from the
            // fixed block.
            FixedQAlgorithm fixedAlgo = commander.getQAlgorithmOf(QAlgorithmType.FixedQ).asFixed();
            DynamicQAlgorithm dynamicAlgo = commander.getQAlgorithmOf(QAlgorithmType.DynamicQ).asDynamic();
            // A FixedQ active type is reported as Static, and any other type as Dynamic.
            return UmcSingluationAlgorithm.getInstance(
                    commander.getQAlgorithmType() == QAlgorithmType.FixedQ ? UmcSingluationAlgorithm.AlgorithmType.Static : UmcSingluationAlgorithm.AlgorithmType.Dynamic,
                    Q.ValueOf(dynamicAlgo.startQValue),
                    dynamicAlgo.retryCount,
                    dynamicAlgo.toggleTarget,
                    fixedAlgo.repeatUntilNoTags,
                    Q.ValueOf(dynamicAlgo.minQValue),
                    Q.ValueOf(dynamicAlgo.maxQValue),
                    dynamicAlgo.thresholdMultiplier);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // Reached only after an I/O error or timeout.
        return null;
    }

	@Override
    public UmcTidUserReadResult readUserDataAndTidFromSingleTag(AccessPassword apwd, int userIndex, int userLen) {
        UmcTidUserReadResult result = null;
        try {
            // The tag session (TID with each inventoried tag) is on only for this read. The finally
            // block turns it off on every path, including errors.
            commander.getCoreCommander().getTagSession().setEnabled(true);
            final AtomicReference<UmcTidUserReadResult> ret = new AtomicReference<>();
            // Only the low 8 bits of userLen are sent, so 300 becomes 44, and userIndex is
            // narrowed to short, so 70000 becomes 4464.
            commander.readBlock(apwd, (byte) 1,  null, null,
                    Bank.User, (short) userIndex, (byte) (userLen & 0xff), new ResponseHandler() {
                        // An InventoryResponse records the tag, and the following
                        // OperationResponse decides the outcome. An operation response with no
                        // recorded tag is ignored. One with a tag or MAC access error discards the
                        // tag, so a later tag can still succeed. Once a result is held, the next
                        // response calls stop() to end the command.
                        UII uii;
                        // Data carried by the inventory response while the tag session is on; it
                        // becomes the last argument of the result, and the user words read come
                        // from getReadData.
                        byte[] data;
                        @Override
                        public void onResponse(InventoryResponse resp) {
                            uii = resp.getUii();
                            data = resp.getData();
                        }

                        @Override
                        public void onResponse(OperationResponse resp) {
                            if (uii == null || data == null) {
                                return;
                            }
                            if (ret.get() != null) {
                                stop();
                                return;
                            }
                            if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                uii = null;
                                data = null;
                                logTagAccessErrors("readUserDataAndTidFromSingleTag", resp);
                                return;
                            }

                            ret.set(StUhfHeritages.InterrogatorModelCHeritage
                                    .newUmcTidUserReadResult(true,
                                            0,
                                            uii,
                                            resp.getReadData(),
                                            data));
                        }
                    });
            // The result is read as soon as readBlock returns, so only a response delivered
            // before then counts. It is null when no tag was read.
            result = ret.get();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
            // A ReaderException is treated as unreachable for this call. If one occurs it escapes
            // as an AssertionError instead of a null result.
            throw new AssertionError("MacCommandAbortException never thrown here");
        } finally {
            // A failure to switch the session off is only printed, so the result already captured
            // is still returned.
            try {
                commander.getCoreCommander().getTagSession().setEnabled(false);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

	@Override
	public Float autoSetPower(float defaultPower) {
		try {
			// The power is multiplied by 10 and truncated, so 30.5f becomes 305 and 30.57f also
			// becomes 305.
			commander.setAntennaPowerOem(0, (int) (defaultPower * 10.0f));
			return defaultPower;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public Boolean setPower(float power) {
		try {
			commander.setAntennaPowerOem(0, (int) (power * 10.0f));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}
		return null;
	}

	@Override
	public Boolean setAntennaParam(UmcAntennaParam antennaParam) {
		int powerInner;
		int cycles;
		int dwell;

		if (antennaParam == null) {
			throw new IllegalArgumentException();
		}

		// Power uses the same times-ten conversion as setPower, and cycles and dwell time are
		// narrowed to int.
		powerInner = (int) (antennaParam.getPower() * 10.0f);
		cycles = (int) antennaParam.getNumberInventoryCycles();
		dwell = (int) antennaParam.getDwellTimeByMs();

		try {
			// Sets power, dwell time and cycles on antenna 0; the last three arguments are passed
			// as null.
			commander.setAntennaParams(0, powerInner, dwell, cycles, null,
					null, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public Boolean setGroupSession(UmcSession session) {
		Boolean bRet = null;

		try {
			InventoryCriteria tagGroup = commander.getInventoryCriteria();
			if (tagGroup != null) {
				commander.setInventoryCriteria(InventoryCriteria.of(
						tagGroup.selected,
						InventorySession.values()[session.ordinal()],
						tagGroup.target));
				// Null criteria give false, while an I/O error or timeout leaves bRet null.
				bRet = true;
			} else {
				bRet = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		return bRet;
	}

	@Override
	public Boolean setMaskDisable() {
		try {
			// An empty criteria set disables the post-match mask.
			commander.setSingulationCriteria(SingulationCriteria.of());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public Boolean setMaskEnable(UmcMask mask) {
		try {
			// only one singulation criterion is set for model C
			commander.setSingulationCriteria(SingulationCriteria.of(SingulationCriterion.of(mask.getMaskMode() == MaskMode.Match, mask
					.getIndex().shortValue(),
					mask.getMaskLength().shortValue(), mask.getMaskValue())));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Boolean setSingulationAlgorithm(UmcSingluationAlgorithm singluationAlgorithm) {
        Q initQ = singluationAlgorithm.getStartQ();
        int retryTimes = singluationAlgorithm.getRetryTimes();
        boolean toggleTarget = singluationAlgorithm.toggleTarget();
        Q minQ = singluationAlgorithm.minQValueInDynamic();
        Q maxQ = singluationAlgorithm.maxQValueInDynamic();
        boolean retryUntilNoTag = singluationAlgorithm.repeatUntilNoTagsInStatic();
        int threshold = singluationAlgorithm.thresholdMultipliterInDynamic();
        // The retry count is narrowed to byte, so 300 retries becomes 44.
        FixedQAlgorithm fixedAlgo = FixedQAlgorithm.of(initQ, (byte) retryTimes, toggleTarget, retryUntilNoTag);
        DynamicQAlgorithm dynamicAlgo = DynamicQAlgorithm.of(initQ, minQ, maxQ, (byte) retryTimes, toggleTarget, threshold);
        try {
            // Both blocks are written before the active type is switched, so the block the radio
            // then uses already holds the new values. If a later step fails, earlier writes stay
            // on the radio and false is returned.
            commander.setQAlgorithm(fixedAlgo);
            commander.setQAlgorithm(dynamicAlgo);
            commander.setQAlgorithmType(
                    singluationAlgorithm.getAlgorithm() == UmcSingluationAlgorithm.AlgorithmType.Static ? QAlgorithmType.FixedQ : QAlgorithmType.DynamicQ);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return false;
	}

	@Override
	public boolean 	 startInventorySingleTag(final UmcOnNewUiiInventoried lisener) {
		if (lisener == null) {
			throw new IllegalArgumentException();
		}

		// Interrupts and waits for any earlier worker before this inventory starts.
		joinWorker();
		// The listener runs on the worker thread, once per inventory response. The method returns
		// true at once, and failures inside the worker are only printed. The inventory ends with
		// onEnd, -1 after a radio reset and 0 otherwise, as in startReadUserDataAndTid.
		startWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    commander.inventory((byte) 0, null, null, new ResponseHandler() {
                        @Override
                        public void onResponse(InventoryResponse resp) {
                            // Called on the worker thread for every inventory response, so the
                            // listener must not assume it runs on the caller's thread.
                            lisener.onNewTagInventoried(resp.getUii());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                } catch (RadioException e) {
                    e.printStackTrace();
                    resetCommander();
                    lisener.onEnd(-1);
                    return;
                } catch (ReaderException e) {
                    e.printStackTrace();
                    throw new AssertionError("MacCommandAbortException never thrown here");
                }
                // Reached after normal completion and also after an I/O error, timeout or
                // interruption, which are only printed.
                lisener.onEnd(0);
            }
        });
		return true;
	}

	@Override
	public GetAccessPasswordResult getAccessPasswordFromSingleTag(AccessPassword apwd) {
		GetAccessPasswordResult result = null;
		ReadResult rr = null;
		Bank bank = Bank.Reserved;
		final int ptr = 2;
		final byte len = 2;

		{// arguments checking
			Preconditions.checkArgument(apwd != null);
			if (bank == null) {
				throw new IllegalArgumentException();
			}
			if (!DataUtil.Checks.isValidIndex(ptr)) {
				throw new IllegalArgumentException();
			}
		}

		try {
			// readData returns null when no tag produced an error-free response, and that null is
			// passed through as the result.
			rr = readData(apwd, bank, (int) ptr, len);
			if (rr == null) {
				result = null;
			} else {
				result = PasswordHelper.newGetAccessPasswordResult(true,null, rr.getUii(), rr.getData());
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public GetKillPasswordResult getKillPasswordFromSingleTag(
			AccessPassword apwd) {
		GetKillPasswordResult result = null;
		ReadResult rr = null;
		Bank bank = Bank.Reserved;
		final int ptr = 0;
		final byte len = 2;

		{// arguments checking
			Preconditions.checkArgument(apwd != null);
			if (bank == null) {
				throw new IllegalArgumentException();
			}
			if (!DataUtil.Checks.isValidIndex(ptr)) {
				throw new IllegalArgumentException();
			}
		}

		try {
			rr = readData(apwd, bank, (int) ptr, len);
			if (rr == null) {
				result = null;
			} else {
				result = PasswordHelper.newGetKillPasswordResult(true,null, rr.getUii(), rr.getData());
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public SetAccessPasswordResult setAccessPasswordToSingleTag(AccessPassword apwd, AccessPassword newApwd) {
		SetAccessPasswordResult result = null;
		WriteResult wr = null;
		Bank bank = Bank.Reserved;
		final int ptr = 2;

		{// arguments checking
			Preconditions.checkArgument(apwd != null);
			if (newApwd == null) {
				throw new IllegalArgumentException();
			}
		}

		try {
			// Passing null as the UII lets writeData use whichever tag answers first.
			wr = writeData(apwd, bank, (int) ptr, newApwd.getBytes(), null);
			if (wr == null) {
				result = null;
			} else {
				// The written-word count is boxed because the result factory takes an Integer.
				result = PasswordHelper.newSetAccessPasswordResult(
						wr.isSucceeded(), wr.getErrorCode(),
						Integer.valueOf(wr.getWrittenWordsNum()), wr.getUii());
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public UII inventorySingleStep() {
        try {
            final AtomicReference<UII> ret = new AtomicReference<>(null);
            commander.inventory((byte) 1, null, null, new ResponseHandler() {
                @Override
                public void onResponse(InventoryResponse resp) {
                    // Each response overwrites the previous one, so with three tags seen only the
                    // third UII is returned.
                    ret.set(resp.getUii());
                }
            });
            return ret.get();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
            resetCommander();
        } catch (ReaderException e) {
            e.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        return null;
	}

	@Override
	public KillResult killSingleTagWithAccessPasswordAndKillPassword(
			AccessPassword apwd, KillPassword kpwd) {
		try {
			return killTag(apwd, kpwd);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public ReadResult readDataFromSingleTag(AccessPassword apwd, Bank bank, int index, int len) {
		{// arguments checking
			Preconditions.checkArgument(apwd != null);
			if (bank == null) {
				throw new IllegalArgumentException();
			}
			if (!DataUtil.Checks.isValidIndex(index)) {
				throw new IllegalArgumentException();
			}
		}

		try {
			// len is narrowed to byte and readData masks it with 0xff, so 200 survives the round
			// trip as 200 but 256 becomes 0.
			return readData(apwd, bank, index, (byte) len);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}

		return null;
	}

	@Override
	public SetKillPasswordResult setKillPasswordToSingleTag(AccessPassword apwd, KillPassword kpwd) {
		SetKillPasswordResult result = null;
		WriteResult wr = null;
		Bank bank = Bank.Reserved;
		int ptr = 0;
		byte[] data;

		{// arguments checking
			Preconditions.checkArgument(apwd != null);
			if (kpwd == null) {
				throw new IllegalArgumentException();
			}
			data = kpwd.getBytes();
			Preconditions.checkArgument(apwd != null);
			if (bank == null) {
				throw new IllegalArgumentException();
			}
			if (!DataUtil.Checks.isValidIndex(ptr)) {
				throw new IllegalArgumentException();
			}
			if (data == null) {
				throw new IllegalArgumentException();
			}
			if (data.length == 0) {
				throw new IllegalArgumentException();
			}
			if (data.length % 2 != 0) {
				throw new IllegalArgumentException();
			}
		}

		try {
			wr = writeData(apwd, bank, (int) ptr, data, null);
			if (wr == null) {
				result = null;
			} else {
				// The write result's success flag, error code, word count and UII are passed
				// through to the password result, which is null when no tag acknowledged the
				// write.
				result = PasswordHelper.newSetKillPasswordResult(
						wr.isSucceeded(), wr.getErrorCode(),
						wr.getWrittenWordsNum(), wr.getUii());
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} catch (RadioException e) {
			e.printStackTrace();
			resetCommander();
		}
		return null;
	}

	@Override
	public WriteResult writeDataToSingleTag(AccessPassword apwd, Bank bank, int index, byte[] data) {

		{
			{// arguments checking
				Preconditions.checkArgument(apwd != null);
				if (bank == null) {
					throw new IllegalArgumentException();
				}
				if (!DataUtil.Checks.isValidIndex(index)) {
					throw new IllegalArgumentException();
				}
				if (data == null) {
					throw new IllegalArgumentException();
				}
				if (data.length == 0) {
					throw new IllegalArgumentException();
				}
				if (data.length % 2 != 0) {
					throw new IllegalArgumentException();
				}
			}

			try {
				return writeData(apwd, bank, (int) index, data, null);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			} catch (RadioException e) {
				e.printStackTrace();
				resetCommander();
			}

			return null;
		}
	}

	@Override
	public Boolean startReadUserDataAndTid(
			final AccessPassword apwd,
			final int userIndex,
			final int userLen,
			final UmcTidUserReadResultLisener lisener) {

		{// arguments checking
			// Arguments are checked on the caller's thread, so invalid input throws before any
			// earlier worker is stopped; userLen of 0 is accepted.
			Preconditions.checkArgument(apwd != null);
			Preconditions.checkArgument(userIndex >= 0);
			Preconditions.checkArgument(userLen >= 0);
			Preconditions.checkArgument(lisener != null);
		}

		// Any previous worker is interrupted and awaited first, so only one continuous operation
		// runs at a time.
		joinWorker();
		startWorker(new Runnable() {
			@Override
			public void run() {
                try {
                    // The tag session is on only while the worker reads. The finally block turns
                    // it off on every path.
                    commander.getCoreCommander().getTagSession().setEnabled(true);
                    final AtomicReference<UmcTidUserReadResult> ret = new AtomicReference<>();
                    commander.readBlock(
                            apwd,
                            (byte) 0,
                            null,
                            null,
                            Bank.User,
                            (short) userIndex,
                            (byte) (userLen & 0xff),
                            new ResponseHandler() {
                                UII uii;
                                byte[] data;
                                @Override
                                public void onResponse(InventoryResponse resp) {
                                    uii = resp.getUii();
                                    data = resp.getData();
                                }

                                @Override
                                public void onResponse(OperationResponse resp) {
                                    // Operation responses that arrive before any inventory
                                    // response, or after an error cleared the tag, are ignored.
                                    if (uii == null || data == null) {
                                        return;
                                    }
                                    if (ret.get() != null) {
                                        stop();
                                        return;
                                    }
                                    if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                        uii = null;
                                        data = null;
                                        logTagAccessErrors("startReadUserDataAndTid", resp);
                                        return;
                                    }

                                    // Every error-free operation response with a recorded tag goes
                                    // to the listener, so several tags can be reported during one
                                    // command.
                                    lisener.onNewUmcTidUserReadResult(StUhfHeritages.InterrogatorModelCHeritage
                                            .newUmcTidUserReadResult(true,
                                                    0,
                                                    uii,
                                                    resp.getReadData(),
                                                    data));
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                } catch (RadioException e) {
                    e.printStackTrace();
                    resetCommander();
                    // After a radio reset the listener gets onEnd(-1), and the method returns
                    // without calling onEnd(0). Every other outcome ends with onEnd(0) once the
                    // tag session is off, including I/O errors and timeouts.
                    lisener.onEnd(-1);
                    return;
                } catch (ReaderException e) {
                    e.printStackTrace();
                    throw new AssertionError("MacCommandAbortException never thrown here");
                } finally {
                    try {
                        commander.getCoreCommander().getTagSession().setEnabled(false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                }
                lisener.onEnd(0);
			}
		});

		return true;
	}

	@Override
	public LockResult lockMemFromSingleTag(
			final AccessPassword accessPassword,
			final UmcLockParamter kpwdLockParamter,
			final UmcLockParamter apwdLockParamter,
			final UmcLockParamter epcLockParamter,
			final UmcLockParamter tidLockParamter,
			final UmcLockParamter userpLockParamter) {

        Preconditions.checkArgument(accessPassword != null);
        Preconditions.checkArgument(kpwdLockParamter != null);
        Preconditions.checkArgument(apwdLockParamter != null);
        Preconditions.checkArgument(epcLockParamter != null);
        Preconditions.checkArgument(tidLockParamter != null);
        Preconditions.checkArgument(userpLockParamter != null);

		final AtomicReference<LockResult> ret = new AtomicReference<>();

        try {
            // Unlike eraseData and writeData, this handler does not check the operation type of
            // the response.
            ResponseHandler processor = new ResponseHandler() {
                UII uii;

                @Override
                public void onResponse(InventoryResponse resp) {
                    uii = resp.getUii();
                }

                @Override
                public void onResponse(OperationResponse resp) {
                    if (uii == null) {
                        return;
                    }
                    if (ret.get() != null) {
                        stop();
                        return;
                    }
                    if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                        uii = null;
                        logTagAccessErrors("lockMemFromSingleTag", resp);
                        return;
                    }
                    ret.set(PasswordHelper.newLockResult(true, null, uii));
                }
            };
            // Each model C lock parameter becomes a mask bit and an action bit, passed in the
            // order kill password, access password, EPC, TID and user memory.
            commander.lock(
                    accessPassword,
                    (byte) 1,
                    null,
                    null,
                    ModelCLockParam.maskBitOf(kpwdLockParamter),
                    ModelCLockParam.actionBitOf(kpwdLockParamter),
                    ModelCLockParam.maskBitOf(apwdLockParamter),
                    ModelCLockParam.actionBitOf(apwdLockParamter),
                    ModelCLockParam.maskBitOf(epcLockParamter),
                    ModelCLockParam.actionBitOf(epcLockParamter),
                    ModelCLockParam.maskBitOf(tidLockParamter),
                    ModelCLockParam.actionBitOf(tidLockParamter),
                    ModelCLockParam.maskBitOf(userpLockParamter),
                    ModelCLockParam.actionBitOf(userpLockParamter),
                    processor);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (TimeoutException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e1) {
            e1.printStackTrace();
            resetCommander();
        } catch (ReaderException e1) {
            e1.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }

        // Null when the call failed, or when no tag acknowledged the lock without a tag or MAC
        // access error.
        return ret.get();
	}

	/**
	 * Erases wordCnt words of a bank starting at ptr while holding the instance lock for the whole
	 * command. Radio failures are thrown to the caller; the result is null when no tag
	 * acknowledged the erase.
	 */
	synchronized EraseResult eraseData(AccessPassword apwd, Bank bank, int ptr,
			byte wordCnt) throws InterruptedException, IOException, TimeoutException, RadioException {
		{// check arguments
			Preconditions.checkArgument(apwd != null);
			if (null == bank) {
				throw new IllegalArgumentException();
			}
			if (!DataUtil.Checks.isValidIndex(ptr)) {
				throw new IllegalArgumentException();
			}
			// The word count is checked with the same index rule as the pointer.
			if (!DataUtil.Checks.isValidIndex(wordCnt)) {
				throw new IllegalArgumentException();
			}
		}

        final AtomicReference<EraseResult> ret = new AtomicReference<>();
		try {
			// The pointer is masked to 16 bits before it is narrowed, so 65535 is sent as the
			// short -1, which has the same bits.
			commander.blockErase(apwd, (byte) 1, null, null, bank, (short) (ptr & 0xffff), wordCnt, new ResponseHandler() {
                UII uii;

                @Override
                public void onResponse(InventoryResponse resp) {
                    uii = resp.getUii();
                }

                @Override
                public void onResponse(OperationResponse resp) {
                    if (uii == null) {
                        return;
                    }
                    // In this handler errors are checked before the stop test, so an erroneous
                    // response after a success clears the tag instead of ending the command.
                    if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                        uii = null;
                        logTagAccessErrors("eraseData", resp);
                        return;
                    }
                    // A response of another operation type also discards the recorded tag, so only
                    // a BlockErase acknowledgement can produce a result.
                    if (resp.getType() != OperationResponse.OperationType.BlockErase) {
                        uii = null;
                        return;
                    }
                    if (ret.get() != null)  {
                        stop();
                        return;
                    }
                    ret.set(PasswordHelper.newEraseResult(true, null, uii));
                }
            });
		} catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
		}
		return ret.get();
	}

    /**
     * Runs one block read while holding the instance lock and returns the first error-free result.
     * It does no argument checks itself; the public callers here check apwd, bank and index first.
     * Radio failures are thrown to the caller.
     */
    synchronized ReadResult readData(AccessPassword apwd, Bank bank, int ptr, byte cnt)
            throws InterruptedException, IOException, TimeoutException, RadioException {
        final AtomicReference<ReadResult> ret = new AtomicReference<>();
        try {
            // The count is masked to 8 bits, so a byte of -56 from the caller is sent as 200.
            commander.readBlock(apwd, (byte) 1, null, null, bank, (short) ptr, (byte) (cnt & 0xff), new ResponseHandler() {
                UII uii;
                @Override
                public void onResponse(InventoryResponse resp) {
                    uii = resp.getUii();
                }

                @Override
                public void onResponse(OperationResponse resp) {
                    if (uii == null) {
                        return;
                    }
                    if (ret.get() != null) {
                        stop();
                        return;
                    }
                    if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                        uii = null;
                        logTagAccessErrors("readData", resp);
                        return;
                    }
                    ret.set(PasswordHelper.newReadResult(true, null, uii, resp.getReadData()));
                }
            });
        } catch (ReaderException e) {
            e.printStackTrace();
            throw new AssertionError("MacCommandAbortException never thrown here");
        }
        return ret.get();
    }


	/**
	 * Always returns true after any worker has ended.
	 */
	public boolean stopWorker() {
		joinWorker();
		return true;
	}
	
	/**
	 * Writes data as consecutive 16-bit words starting at ptr while holding the instance lock. The
	 * result is null when no tag sent an error-free Write acknowledgement, and radio failures are
	 * thrown to the caller.
	 */
	synchronized WriteResult writeData(AccessPassword apwd, Bank bank, int ptr, byte[] data, UII uii)
			throws IOException, TimeoutException, InterruptedException, RadioException {
				{// arguments checking
					Preconditions.checkArgument(apwd != null);
					if (bank == null) {
						throw new IllegalArgumentException();
					}
					if (!DataUtil.Checks.isValidIndex(ptr)) {
						throw new IllegalArgumentException();
					}
					if (data == null) {
						throw new IllegalArgumentException();
					}
				}

                final AtomicReference<WriteResult> ret = new AtomicReference<>();

                // Each short is paired with its own address, so with ptr 3 and two shorts the
                // pairs are (3, w0) and (4, w1).
                short[] dataShorts = Bytes.toShorts(data);

				java.util.ArrayList<android.util.Pair<Short, Short>> alData =
                        new java.util.ArrayList<android.util.Pair<Short,Short>>();

				for (int i = 0; i < dataShorts.length; i++) {
					alData.add(new android.util.Pair<Short, Short>((short)(ptr+i), dataShorts[i]));
				}

				try {
					commander.writeBlock(apwd, (byte)1, null, null, bank, alData, new ResponseHandler() {
                        // This field shadows the uii parameter inside the handler, so the handler
                        // records the tag from the inventory responses.
                        UII uii;

                        @Override
                        public void onResponse(InventoryResponse resp) {
                            uii = resp.getUii();
                        }

                        @Override
                        public void onResponse(OperationResponse resp) {
                            if (uii == null) {
                                return;
                            }
                            if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                                uii = null;
                                logTagAccessErrors("writeData", resp);
                                return;
                            }
                            // Responses of any other operation type discard the recorded tag and
                            // produce no result.
                            if (resp.getType() != OperationResponse.OperationType.Write) {
                                uii = null;
                                return;
                            }
                            if (ret.get() != null) {
                                stop();
                                return;
                            }
                            ret.set(PasswordHelper.newWriteResult(true, null, resp.getWrittenWords(), uii));
                        }
                    });
				} catch (ReaderException e) {
					e.printStackTrace();
					throw new AssertionError("MacCommandAbortException never thrown here");
				}
				return ret.get();
	}


	/**
	 * Reinitializes the radio after a radio error. It shares the instance lock with readData,
	 * writeData, eraseData and killTag, so a reset waits for any command running under that lock.
	 */
	synchronized void resetCommander() {
        // The interrupt flag is cleared before initialization so that a pending interrupt does not
        // abort the reset; it is set again at the end.
        boolean isInterrupted = Thread.interrupted();
        try {
            commander.initializeRadio();
        } catch (TimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        } catch (RadioException e) {
            e.printStackTrace();
        }
        if (isInterrupted) {
            Thread.currentThread().interrupt();
        }
	}

    void joinWorker() {
        Thread wt;
        synchronized (this) {
            // The field is read under the lock, but the join happens outside it, because the
            // worker may itself need the lock, for example in resetCommander, and holding it here
            // would deadlock.
            wt = workerThread;
        }
        if (wt == null) {
        }
        else if (!wt.isAlive()) {
        } else {
            wt.interrupt();
            Thread currentThread = Thread.currentThread();
            // The caller's own interrupt is cleared before joining so that join does not throw at
            // once, and it is restored after the worker has ended.
            boolean isInterrupted = Thread.interrupted();
            while (true) {
                try {
                    // If the caller is interrupted while waiting, the join is retried, so the
                    // method returns only after the worker has died.
                    wt.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isInterrupted = true;
                    continue;
                }
                if (isInterrupted) {
                    Thread.currentThread().interrupt();
                }
                break;
            }
        }
    }

    boolean startWorker(Runnable runnable) {
        // Another thread may start a worker between joinWorker and taking the lock, so the check
        // is repeated under the lock and the loop retries until the slot is free.
        while (true) {
            joinWorker();
            synchronized (this) {
                // The new thread is created and started under the lock, so two callers cannot both
                // start a worker. The method always returns true.
                if (workerThread == null || !workerThread.isAlive()) {
                    workerThread = new Thread(runnable);
                    workerThread.start();
                    return true;
                }
            }
        }
    }

    /**
     * Holds the instance lock for the whole kill command. The result is null unless a tag
     * acknowledged it without a tag or MAC access error.
     */
    synchronized KillResult killTag(AccessPassword apwd, KillPassword kpwd)
            throws InterruptedException, IOException, TimeoutException, RadioException {
        {// check arguments
            // A null access or kill password throws IllegalArgumentException before the radio is
            // contacted.
            Preconditions.checkArgument(apwd != null);
            if (kpwd == null) {
                throw new IllegalArgumentException();
            }
        }

        final AtomicReference<KillResult> ret = new AtomicReference<>();
        try {
            commander.kill(apwd, (byte) 1, null, null, kpwd, new ResponseHandler() {
                UII uii;

                @Override
                public void onResponse(InventoryResponse resp) {
                    uii = resp.getUii();
                }

                @Override
                public void onResponse(OperationResponse resp) {
                    if (uii == null) {
                        return;
                    }
                    // Once a result is held, the next response with a recorded tag calls stop() to
                    // end the command, so only the first error-free acknowledgement is returned.
                    if (ret.get() != null) {
                        stop();
                        return;
                    }
                    if (resp.hasTagBackscatterError() || resp.hasMacAccessError()) {
                        uii = null;
                        logTagAccessErrors("killTag", resp);
                        return;
                    }
                    ret.set(PasswordHelper.newKillResult(true, null, uii));
                }
            });
        } catch (ReaderException e) {
			e.printStackTrace();
			throw new AssertionError("MacCommandAbortException never thrown here");
        }
        return ret.get();
    }

}
