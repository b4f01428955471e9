package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.ResponseHandler2.AbortableOperation;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The standard active(CallBack) Callback.<BR>
 * Override the {@code onResponse} methods of the interrogator responses you
 * want to handle.
 * 
 */
public abstract class ResponseHandler {
	/**
	 * Forwards each dispatcher callback to this handler's overload for the same static type.
	 * Overloads are chosen at compile time, so a response reaches only the method declared for its
	 * exact type. For example, overriding the OperationResponse method does not receive responses
	 * routed to another overload.
	 */
	private final ResponseHandler2 dispatcher = new ResponseHandler2() {

		private ResponseHandler handler = ResponseHandler.this;

		@Override
		public void onResponse(RegisterSpecs.CommandBeginResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.CommandEndResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaCycleBeginResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaBeginResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundBeginResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaCycleEndResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaEndResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundEndResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleBeginResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.CarrierInfoResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.CycleConfigResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterReadResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterWriteResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.OemConfigReadResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.OemConfigWriteResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.PowerResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.FrequencyResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.VersionResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.SelectCriteriaResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.SelectionRecordResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.QueryParameterResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.LockResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.KillResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.EraseResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.BlockWriteResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.ReadResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.OperationResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.WriteResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.GpioResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaPortResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.SleepResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.UniqueIdentifierResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.DebugResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.ErrorResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.NonCriticalFaultResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.StatusResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.ResetResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		protected AbortableOperation getOperation() {
			// Built without a handle, this returns null, so no setStopType request can be
			// consulted for this handler.
			return (ResponseHandler.this.processStopHandle == null) ? null
					: ResponseHandler.this.processStopHandle.getCallback();
		}
	};

	/**
	 * The dispatcher field is initialised before this field is assigned in the constructor.
	 * getOperation must therefore not run during dispatcher construction, or it would see null.
	 */
	private final ProcessStopHandle processStopHandle;

	public ResponseHandler() {
		// With no stop handle, stop() is the only way to end the process from here.
		this(null);
	}

	public ResponseHandler(ProcessStopHandle processStopHandleForUpperInterface) {
		this.processStopHandle = processStopHandleForUpperInterface;
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.CommandBeginResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.CommandBeginResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.CommandEndResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.CommandEndResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.AntennaCycleBeginResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.AntennaCycleBeginResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.AntennaBeginResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.AntennaBeginResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryRoundBeginResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryRoundBeginResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.AntennaCycleEndResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.AntennaCycleEndResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.AntennaEndResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.AntennaEndResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryRoundEndResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryRoundEndResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryCycleBeginResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryCycleBeginResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.CarrierInfoResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.CarrierInfoResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.CycleConfigResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.CycleConfigResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.RegisterReadResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.RegisterReadResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.RegisterWriteResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.RegisterWriteResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.OemConfigReadResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.OemConfigReadResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.OemConfigWriteResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.OemConfigWriteResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.PowerResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.PowerResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.FrequencyResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.FrequencyResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.VersionResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.VersionResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.SelectCriteriaResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.SelectCriteriaResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.SelectionRecordResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.SelectionRecordResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.QueryParameterResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.QueryParameterResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.LockResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.LockResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.KillResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.KillResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.EraseResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.EraseResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.BlockWriteResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.BlockWriteResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.ReadResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.ReadResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.OperationResponse}.
	 * <p>
	 * Override it to handle this case.The default implementation in this class
	 * do nothing.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.OperationResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.WriteResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.WriteResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.GpioResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.GpioResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.AntennaPortResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.AntennaPortResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.SleepResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.SleepResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.UniqueIdentifierResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.UniqueIdentifierResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.DebugResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.DebugResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.ErrorResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.ErrorResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.NonCriticalFaultResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.NonCriticalFaultResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.StatusResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.StatusResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.ResetResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.ResetResponse result) {
	}

	/**
	 * Stops the manual-process which reports to this handler.
	 */
	public final void stop() {
		// Cancels through the dispatcher directly, independent of any ProcessStopHandle.
		this.dispatcher.cancel();
	}

	/**
	 * Returns the dispatcher which forwards the responses to this handler.
	 * 
	 * @return
	 */
	ResponseHandler2 getDispatcher() {
		// The operation layer receives this dispatcher rather than the handler, so every response
		// passes through the forwards above.
		return this.dispatcher;
	}

	/**
	 * You can use this class to stop a manual-process which from 'outside'
	 * inner your operation.<BR/>
	 * The simple SOP: <BR/>
	 * 1.Create a handle by the static method
	 * {@link ProcessStopHandle#create()} before you call an operation which
	 * will return immediately after a success call. <BR/>
	 * 2.Call that operation with a {@link ResponseHandler} built on this
	 * handle.<BR/>
	 * 3.When you need to stop the operation which we call at step '2', set
	 * its {@link StopType} by {@link #setStopType(StopType)}.<BR/>
	 */
	public static class ProcessStopHandle {
		/**
		 * the stop type of the handle
		 */
		public static enum StopType {
			/**
			 * Each constant maps one-to-one onto AbortableOperation.CancelType. A new constant
			 * needs a matching case below, or toCallbackType throws AssertionError.
			 */
			Cancel, Abort;

			public AbortableOperation.CancelType toCallbackType() {
				final AbortableOperation.CancelType ret;
				switch (this) {
				case Abort:
					ret = AbortableOperation.CancelType.Abort;
					break;
				case Cancel:
					ret = AbortableOperation.CancelType.Cancel;
					break;
				default:
					throw new AssertionError("unknwon ProcessStopType");
				}
				return ret;
			}
		}

		/**
		 * Written by the thread requesting the stop and read by the operation's thread without a
		 * lock, hence volatile. Null means no stop has been requested.
		 */
		private volatile StopType stopType;
		/**
		 * Turns true only when the operation calls prepare(). The object is also the monitor
		 * awaitStop waits on.
		 */
		private final AtomicBoolean stopped = new AtomicBoolean();
		private final AbortableOperation callback = new StopCallback();

		private ProcessStopHandle() {
		}

		private final class StopCallback extends AbortableOperation {

			@Override
			public void prepare() {
				// Setting and notifying while holding the monitor means a waiter either sees true
				// before waiting or is already waiting when notifyAll runs, so no wake-up is lost.
				synchronized (ProcessStopHandle.this.stopped) {
					ProcessStopHandle.this.stopped.set(true);
					ProcessStopHandle.this.stopped.notifyAll();
				}
			}

			@Override
			public CancelType getCancelType() {
				// Valid only after isCancellable() returned true. Calling it earlier throws.
				if (ProcessStopHandle.this.stopType == null) {
					throw new IllegalStateException();
				}
				return ProcessStopHandle.this.stopType.toCallbackType();
			}

			@Override
			public boolean isCancellable() {
				// A stop is requested exactly while a stop type is set. setStopType(null)
				// withdraws the request.
				return ProcessStopHandle.this.stopType != null;
			}
		}

		/**
		 * create a new instance of {@link ProcessStopHandle}.
		 * 
		 * @return new instance
		 */
		public static final ProcessStopHandle create() {
			return new ProcessStopHandle();
		}

		/**
		 * True only after the operation has called prepare(), not merely after setStopType.
		 */
		public boolean isStopped() {
			return this.stopped.get();
		}

		/**
		 * Sets how the operation is to be stopped.
		 * 
		 * @param stopType
		 */
		public void setStopType(StopType stopType) {
			// This only records the request. The operation sees it when it next asks
			// isCancellable(), and isStopped becomes true only after prepare() runs.
			this.stopType = stopType;
		}

		/**
		 * Wait for the request to be cancelled
		 * 
		 * @param ms
		 *            Millisecond time difference to wait, 0 for persistent wait
		 * @return true If it is asynchronously cancelled within the wait time
		 *         difference, false if it has not been cancelled within the
		 *         waiting period.
		 * @throws InterruptedException
		 *             The waiting thread is interrupted.
		 */
		public boolean awaitStop(long ms) throws InterruptedException {
			// elapsedRealtime is not affected by wall-clock changes. For example, ms=500 at
			// t=10000 gives end=10500.
			final long begain = SystemClock.elapsedRealtime();
			final long end = begain + ms;
			synchronized (this.stopped) {
				// The loop survives spurious wake-ups. Each pass rechecks the deadline before
				// waiting again.
				while (!this.stopped.get()) {
					final long now = SystemClock.elapsedRealtime();
					if (now > end) {
						return false;
					}
					this.stopped.wait(ms);
					if (this.stopped.get()) {
						break;
					}
				}
			}
			return true;
		}

		/**
		 * With {@link #awaitStop(long)} , but the waiting thread is ignored
		 * interrupt
		 * 
		 * @param ms
		 *            Millisecond time difference to wait, 0 for persistent wait
		 * @return true If it is asynchronously cancelled within the wait time
		 *         difference, false if it has not been cancelled within the
		 *         waiting period.
		 */
		public boolean awaitStopUninterruptibly(long ms) {
			final long begain = SystemClock.elapsedRealtime();
			final long end = begain + ms;
			// Clears and remembers a pending interrupt so the first wait is not cut short at once.
			boolean interrupted = Thread.interrupted();
			try {
				while (true) {
					try {
						long now = SystemClock.elapsedRealtime();
						if (now > end) {
							return false;
						}
						// Each retry waits only for the time left. For example, with end=10500 and
						// an interrupt at 10200, the next call waits 300 ms.
						return awaitStop(end - now);
					} catch (InterruptedException e) {
						e.printStackTrace();
						interrupted = true;
					}
				}
			} finally {
				// restore the interrupt status only once the waiting is over
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
			}
		}

		private final AbortableOperation getCallback() {
			// Only the enclosing ResponseHandler reaches this, handing it to the dispatcher
			// through getOperation.
			return this.callback;
		}
	}
}
