/*
 * Receives responses through one onResponse overload per RegisterSpecs response type, and ties the
 * handler to its operation and to a way of stopping it. Java picks the overload from the
 * argument's static type, so a dispatcher must hold each response as its concrete class to reach
 * the matching method. Cancellation runs through a CancelStub that package code attaches with
 * setCancelStub, and cancel() forwards to it. Empty answers every callback with nothing and
 * reports no operation. Adapter does the same but stays abstract, so subclasses override only the
 * callbacks they need.
 */
package com.ralvivan;

abstract class ResponseHandler2{

	/**
	 * Describes the operation a handler belongs to. Subclasses say whether it can be stopped at
	 * all and, through getCancelType, which of the two stop kinds applies. prepare does nothing by
	 * default and may be overridden.
	 */
	public static abstract class AbortableOperation{
		public abstract CancelType getCancelType();
		public abstract boolean isCancellable();
		/**
		 * getCancelType returns one of these two values; the enum adds no behaviour of its own.
		 */
		public enum CancelType{Cancel,Abort}
		
		/**
		 * Protected and empty, so instances only come from subclasses.
		 */
		protected AbortableOperation() {
		}
		
		public void prepare(){
			
		}
	}

	/**
	 * Null until setCancelStub runs; cancel() does nothing while it stays null.
	 */
	private CancelStub cancelStub;

	/**
	 * Final, so every subclass cancels the same way: through the attached stub, or not at all.
	 */
	public final void cancel() {
		// Reads the field once into a local, so the null check and the invoke use the same stub
		// even if setCancelStub replaces it in between.
		CancelStub cancelStub2 = this.cancelStub;
		if (cancelStub2 != null) {
			cancelStub2.invoke();
		}
	}

	/**
	 * Package-private, so only code in com.ralvivan can attach a stub. A later call replaces any
	 * earlier stub, and passing null detaches it, making cancel() a no-op again.
	 */
	final void setCancelStub(CancelStub cancelStub) {
		this.cancelStub = cancelStub;
	}

	/**
	 * Every response type needs its own abstract overload here. Adding one means Empty must also
	 * implement it to compile, and concrete subclasses of Adapter need it unless Adapter supplies
	 * a no-op.
	 */
	public abstract void onResponse(RegisterSpecs.CarrierInfoResponse response);

	public abstract void onResponse(RegisterSpecs.CommandActiveResponse response);

	public abstract void onResponse(RegisterSpecs.InventoryResponse inventoryResponse);

	public abstract void onResponse(RegisterSpecs.OemConfigReadResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryCycleEndResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryRoundEndDiagnosticsResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryCycleBeginResponse response);
	public abstract void onResponse(RegisterSpecs.AntennaBeginResponse response);
	public abstract void onResponse(RegisterSpecs.AntennaCycleBeginResponse response);
	public abstract void onResponse(RegisterSpecs.AntennaEndResponse response);
	public abstract void onResponse(RegisterSpecs.AntennaCycleEndResponse response);
	public abstract void onResponse(RegisterSpecs.TestPatternBoundsCheckResponse response);
	public abstract void onResponse(RegisterSpecs.TestPatternFFsResponse response);
	public abstract void onResponse(RegisterSpecs.TestPatternWalking0sResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryRoundBeginDiagnosticsResponse response);
	public abstract void onResponse(RegisterSpecs.GpioResponse response);
	public abstract void onResponse(RegisterSpecs.TestPatternWalking1sResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryCycleEndDiagnosticsResponse response);
	public abstract void onResponse(RegisterSpecs.PowerResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryDiagnosticsResponse response);
	public abstract void onResponse(RegisterSpecs.CommandBeginResponse response);
	public abstract void onResponse(RegisterSpecs.CommandEndResponse response);
	public abstract void onResponse(RegisterSpecs.NonCriticalFaultResponse response);
	public abstract void onResponse(RegisterSpecs.DebugResponse response);
	public abstract void onResponse(RegisterSpecs.SensorValueResponse response);
	public abstract void onResponse(RegisterSpecs.RegisterReadResponse response);
	public abstract void onResponse(RegisterSpecs.NvMemoryUpdateResponse response);
	public abstract void onResponse(RegisterSpecs.TestRssiResponse response);
	public abstract void onResponse(RegisterSpecs.TestXyPairResponse response);
	public abstract void onResponse(RegisterSpecs.TestInventoryStatisticsResponse response);
	public abstract void onResponse(RegisterSpecs.TestBerPerResultResponse response);
	public abstract void onResponse(RegisterSpecs.TestPattern00sResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryRoundEndResponse response);
	public abstract void onResponse(RegisterSpecs.InventoryRoundBeginResponse response);
	public abstract void onResponse(RegisterSpecs.StatusResponse response);
	public abstract void onResponse(RegisterSpecs.TestResultResponse response);
	public abstract void onResponse(RegisterSpecs.MacBypassReadResponse response);
	/**
	 * Returns the operation this handler serves. Empty and Adapter both return null, so code
	 * calling it must allow for a missing operation.
	 */
	protected abstract AbortableOperation getOperation();
	public abstract void onResponse(RegisterSpecs.OperationResponse response);
	
	/**
	 * 所有回调均为空实现,不关联任何操作
	 */
	public static final class Empty extends ResponseHandler2{

		/**
		 * Every override in Empty has an empty body, so responses passed to an Empty handler are
		 * dropped. Because the class is final, nothing can add behaviour to it.
		 */
		@Override
		public void onResponse(RegisterSpecs.InventoryDiagnosticsResponse response) {
		}

		@Override
		public void onResponse(RegisterSpecs.CommandBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CarrierInfoResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CommandActiveResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CommandEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.NonCriticalFaultResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.DebugResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.SensorValueResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.NvMemoryUpdateResponse response) {
			
		}

		/**
		 * The parameter name differs from the other overrides, but the overload is chosen by type,
		 * so the name has no effect.
		 */
		@Override
		public void onResponse(RegisterSpecs.InventoryResponse open) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestRssiResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestXyPairResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestInventoryStatisticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestBerPerResultResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPattern00sResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.StatusResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestResultResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.MacBypassReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundEndDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaCycleBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.OperationResponse response) {
			
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaCycleEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternBoundsCheckResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternFFsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternWalking0sResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternWalking1sResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundBeginDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.GpioResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.OemConfigReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleEndDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.PowerResponse response) {
			
		}

		/**
		 * No operation is attached, so every caller of getOperation on an Empty handler gets null.
		 */
		@Override
		protected AbortableOperation getOperation() {
			return null;
		}
	}
	
	/**
	 * 简化的回调封装.
	 * <p>
	 * 默认派生的各个回调都不做任何事情
	 *
	 */
	abstract static class Adapter extends ResponseHandler2{
		/**
		 * Subclasses override just the callbacks they care about; any other response that arrives
		 * here is discarded by these empty bodies.
		 */
		@Override
		public void onResponse(RegisterSpecs.OperationResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CommandBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CarrierInfoResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CommandActiveResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CommandEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.NonCriticalFaultResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.DebugResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.SensorValueResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.NvMemoryUpdateResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestRssiResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestXyPairResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestInventoryStatisticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestBerPerResultResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPattern00sResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.StatusResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestResultResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.MacBypassReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundEndDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaCycleBeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaCycleEndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternBoundsCheckResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternFFsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternWalking0sResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TestPatternWalking1sResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryRoundBeginDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.GpioResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.OemConfigReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryCycleEndDiagnosticsResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.PowerResponse response) {
			
		}
		/**
		 * Reports no operation unless a subclass overrides it.
		 */
		@Override
		protected AbortableOperation getOperation() {
			return null;
		}
	}
	
	/**
	 * A single-method hook: whatever invoke does is what cancel() on the handler triggers. The
	 * handler only holds a reference to the stub and never creates one itself.
	 */
	abstract static class CancelStub{
		/**
		 * Called once for each cancel() on a handler that has a stub attached.
		 */
		public abstract void invoke();
	}
	
}
