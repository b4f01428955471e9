package com.ralvivan;

/**
 * Callback set for MAC responses, one onResponse overload per response type. Overloads are chosen
 * by the argument's declared type at compile time, so a caller must hold the specific type to
 * reach its handler.
 */
abstract class ResponseHandler2{

	/**
	 * An operation a handler exposes through getOperation().
	 */
	public static abstract class AbortableOperation{
		/**
		 * Which of the two stop kinds applies to this operation.
		 */
		public abstract CancelType getCancelType();
		public abstract boolean isCancellable();
		public enum CancelType{Cancel,Abort}
		
		/**
		 * Protected, so only subclasses create operations.
		 */
		protected AbortableOperation() {
		}
		
		/**
		 * Does nothing by default; overriding is optional.
		 */
		public void prepare(){
			
		}
	}

	/**
	 * Null until setCancelStub() is called; cancel() does nothing while it is null.
	 */
	private CancelStub cancelStub;

	public final void cancel() {
		// Read once into a local so the null check and the call use the same stub even if
		// setCancelStub() replaces it in between.
		CancelStub cancelStub2 = this.cancelStub;
		if (cancelStub2 != null) {
			cancelStub2.invoke();
		}
	}

	/**
	 * Package-private. A later call replaces the earlier stub; passing null makes cancel() do
	 * nothing.
	 */
	final void setCancelStub(CancelStub cancelStub) {
		this.cancelStub = cancelStub;
	}

	/**
	 * Every overload is abstract here; extending Adapter allows overriding only the needed ones.
	 */
	public abstract void onResponse(RegisterSpecs.NormalResponse response);

	public abstract void onResponse(RegisterSpecs.PendingResponse response);

	public abstract void onResponse(RegisterSpecs.InventoryResponse inventoryResponse);

	public abstract void onResponse(RegisterSpecs.LinkProfileResponse response);
	public abstract void onResponse(RegisterSpecs.AbortResponse response);
	public abstract void onResponse(RegisterSpecs.VersionResponse response);
	public abstract void onResponse(RegisterSpecs.ResumeResponse response);
	public abstract void onResponse(RegisterSpecs.AntennaResponse response);
	public abstract void onResponse(RegisterSpecs.ChannelResponse response);
	public abstract void onResponse(RegisterSpecs.ConfigResponse response);
	public abstract void onResponse(RegisterSpecs.CounterResponse response);
	public abstract void onResponse(RegisterSpecs.DiagnosticResponse response);
	public abstract void onResponse(RegisterSpecs.EngineeringResponse response);
	public abstract void onResponse(RegisterSpecs.FirmwareResponse response);
	public abstract void onResponse(RegisterSpecs.FrequencyResponse response);
	public abstract void onResponse(RegisterSpecs.GpioResponse response);
	public abstract void onResponse(RegisterSpecs.HardwareResponse response);
	public abstract void onResponse(RegisterSpecs.ModeResponse response);
	public abstract void onResponse(RegisterSpecs.PowerResponse response);
	public abstract void onResponse(RegisterSpecs.AckResponse response);
	public abstract void onResponse(RegisterSpecs.BeginResponse response);
	public abstract void onResponse(RegisterSpecs.EndResponse response);
	public abstract void onResponse(RegisterSpecs.ErrorResponse response);
	public abstract void onResponse(RegisterSpecs.RegionResponse response);
	public abstract void onResponse(RegisterSpecs.ResetResponse response);
	public abstract void onResponse(RegisterSpecs.RegisterReadResponse response);
	public abstract void onResponse(RegisterSpecs.RegisterWriteResponse response);
	public abstract void onResponse(RegisterSpecs.TagReadResponse response);
	public abstract void onResponse(RegisterSpecs.TagWriteResponse response);
	public abstract void onResponse(RegisterSpecs.TagLockResponse response);
	public abstract void onResponse(RegisterSpecs.TagKillResponse response);
	public abstract void onResponse(RegisterSpecs.TagEraseResponse response);
	public abstract void onResponse(RegisterSpecs.SelectResponse response);
	public abstract void onResponse(RegisterSpecs.QueryResponse response);
	public abstract void onResponse(RegisterSpecs.StatusResponse response);
	public abstract void onResponse(RegisterSpecs.TemperatureResponse response);
	public abstract void onResponse(RegisterSpecs.ResponseFrame response);
	/**
	 * May return null; both Empty and Adapter do.
	 */
	protected abstract AbortableOperation getOperation();
	public abstract void onResponse(RegisterSpecs.OperationResponse response);
	
	/**
	 * 所有回调均为空实现,不关联任何操作
	 */
	public static final class Empty extends ResponseHandler2{

		/**
		 * Empty is final and concrete, so it can serve wherever a handler is required but no
		 * response matters. It still inherits setCancelStub(), so cancel() reaches a stub if one
		 * was set.
		 */
		@Override
		public void onResponse(RegisterSpecs.AckResponse response) {
		}

		@Override
		public void onResponse(RegisterSpecs.BeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.NormalResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.PendingResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.EndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ErrorResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegionResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ResetResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterWriteResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryResponse open) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagWriteResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagLockResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagKillResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagEraseResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.SelectResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.QueryResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.StatusResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TemperatureResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ResponseFrame response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AbortResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.VersionResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ResumeResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ChannelResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ConfigResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.OperationResponse response) {
			
			
		}

		@Override
		public void onResponse(RegisterSpecs.CounterResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.DiagnosticResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.EngineeringResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.FirmwareResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.HardwareResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.FrequencyResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.GpioResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.LinkProfileResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ModeResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.PowerResponse response) {
			
		}

		/**
		 * No operation is attached, so callers must expect null.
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
		 * Adapter stays abstract though it implements every method, so it is only usable through a
		 * subclass.
		 */
		@Override
		public void onResponse(RegisterSpecs.OperationResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AckResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.BeginResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.NormalResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.PendingResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.EndResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ErrorResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegionResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ResetResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.RegisterWriteResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.InventoryResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagReadResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagWriteResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagLockResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagKillResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TagEraseResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.SelectResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.QueryResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.StatusResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.TemperatureResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ResponseFrame response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AbortResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.VersionResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ResumeResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.AntennaResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ChannelResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ConfigResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.CounterResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.DiagnosticResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.EngineeringResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.FirmwareResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.HardwareResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.FrequencyResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.GpioResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.LinkProfileResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.ModeResponse response) {
			
		}

		@Override
		public void onResponse(RegisterSpecs.PowerResponse response) {
			
		}
		/**
		 * Returns null unless a subclass overrides it.
		 */
		@Override
		protected AbortableOperation getOperation() {
			return null;
		}
	}
	
	/**
	 * Action run by cancel(); invoke() runs on whatever thread calls cancel().
	 */
	abstract static class CancelStub{
		public abstract void invoke();
	}
	
}
