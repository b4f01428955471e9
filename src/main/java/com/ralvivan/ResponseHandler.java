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
		public void onResponse(RegisterSpecs.InventoryCycleEndResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterReadResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.CommandActiveResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.OemConfigReadResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.NvMemoryUpdateResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.PowerResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundBeginDiagnosticsResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundEndDiagnosticsResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryDiagnosticsResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleEndDiagnosticsResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestRssiResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestXyPairResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestInventoryStatisticsResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestBerPerResultResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestPattern00sResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternFFsResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.OperationResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternWalking0sResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.GpioResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternWalking1sResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternBoundsCheckResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.TestResultResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.DebugResponse resp) {
			this.handler.onResponse(resp);
		}

		@Override
		public void onResponse(RegisterSpecs.MacBypassReadResponse resp) {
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
		public void onResponse(RegisterSpecs.SensorValueResponse resp) {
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
	 * operation get {@link RegisterSpecs.InventoryCycleEndResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryCycleEndResponse result) {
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
	 * operation get {@link RegisterSpecs.CommandActiveResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.CommandActiveResponse result) {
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
	 * operation get {@link RegisterSpecs.NvMemoryUpdateResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.NvMemoryUpdateResponse result) {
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
	 * operation get {@link RegisterSpecs.InventoryRoundBeginDiagnosticsResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryRoundBeginDiagnosticsResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryRoundEndDiagnosticsResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryRoundEndDiagnosticsResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryDiagnosticsResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryDiagnosticsResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.InventoryCycleEndDiagnosticsResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.InventoryCycleEndDiagnosticsResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestRssiResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestRssiResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestXyPairResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestXyPairResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestInventoryStatisticsResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestInventoryStatisticsResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestBerPerResultResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestBerPerResultResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestPattern00sResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestPattern00sResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestPatternFFsResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestPatternFFsResponse result) {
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
	 * operation get {@link RegisterSpecs.TestPatternWalking0sResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestPatternWalking0sResponse result) {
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
	 * operation get {@link RegisterSpecs.TestPatternWalking1sResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestPatternWalking1sResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestPatternBoundsCheckResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestPatternBoundsCheckResponse result) {
	}

	/**
	 * This method will be called by the respond of this operation if this
	 * operation get {@link RegisterSpecs.TestResultResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.TestResultResponse result) {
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
	 * operation get {@link RegisterSpecs.MacBypassReadResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.MacBypassReadResponse result) {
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
	 * operation get {@link RegisterSpecs.SensorValueResponse}.
	 * 
	 * @param result
	 *            respond from the hardware reader.
	 */
	public void onResponse(RegisterSpecs.SensorValueResponse result) {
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
			private StopType seen;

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
				final StopType type = seen;
				if (type == null) {
					throw new IllegalStateException();
				}
				return type.toCallbackType();
			}

			@Override
			public boolean isCancellable() {
				// A stop is requested exactly while a stop type is set. setStopType(null)
				// withdraws the request. The type seen here is the one getCancelType() returns.
				seen = ProcessStopHandle.this.stopType;
				return seen != null;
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
			final long end = (ms == 0 || ms > Long.MAX_VALUE - begain) ? Long.MAX_VALUE : begain + ms;
			synchronized (this.stopped) {
				// The loop survives spurious wake-ups. Each pass rechecks the deadline before
				// waiting again.
				while (!this.stopped.get()) {
					final long now = SystemClock.elapsedRealtime();
					if (now >= end) {
						return false;
					}
					this.stopped.wait(end - now);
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
			final long end = (ms == 0 || ms > Long.MAX_VALUE - begain) ? Long.MAX_VALUE : begain + ms;
			// Clears and remembers a pending interrupt so the first wait is not cut short at once.
			boolean interrupted = Thread.interrupted();
			try {
				while (true) {
					try {
						long now = SystemClock.elapsedRealtime();
						if (now >= end) {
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
