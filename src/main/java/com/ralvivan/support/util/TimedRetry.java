package com.ralvivan.support.util;

import android.os.SystemClock;

/**
 * 同步等待某程序块返回结果
 */
public final class TimedRetry
{
	/**
	 * 可被中断的回调抽象接口
	 * 
	 * @param <T>
	 */
	public interface Callable2<T>
	{
		/**
		 * @return 得到期望值时返回非 null，返回 null 则继续重试
		 * @throws InterruptedException
		 *             被中断时抛出，之后会继续重试
		 */
		public T call() throws InterruptedException;
	}
	
	/**
	 * 无返回值的回调抽象接口
	 */
	public interface Runnable
	{
		public void execute() throws InterruptedException;
	}

	/**
	 * 同步等待某结果（阻塞型），它没有超时
	 * @param aCallable
	 *            程序块
	 * @return 程序块的返回值
	 */
	static public <T> T awaitResult(final Callable2<T> aCallable)
	{
		try
		{
			// With Long.MAX_VALUE the loop only leaves through a non-null result, so no timeout
			// exception can come back.
			return awaitWithTimeout(aCallable, Long.MAX_VALUE);
		} catch (InterruptedException e)
		{
			// 不会超时，所以不应到达此处
			throw new AssertionError("should not run to here");
		}
	}

	/**
	 * 同步执行程序块，执行完毕才返回
	 * 
	 * @param runnable
	 */
	static public void runBlocking(final Runnable runnable)
	{
		try
		{
			awaitWithTimeout(new Callable2<Object>()
			{
				@Override
				public Object call() throws InterruptedException
				{
					runnable.execute();
					return Boolean.TRUE;
				}
			}, Long.MAX_VALUE);
		} catch (InterruptedException e)
		{
			// 不会超时，所以不应到达此处
			throw new AssertionError("should not run to here");
		}
	}

	/**
	 * 同步等待,重复调用程序块直到它返回非 null 或超时.
	 * 
	 * @param aCallable
	 *            回调程序块
	 * @param waitTimeByMs
	 *            超时时间，毫秒
	 * @return 程序块的返回值；超时返回 null
	 * @throws InterruptedException
	 *             超时且期间线程被中断过
	 */
	static public <T> T awaitWithTimeout(final Callable2<T> aCallable,
			final long waitTimeByMs) throws InterruptedException
	{
		// Clears and records any interrupt present on entry. The block then runs without it, and
		// the flag is restored or thrown on exit.
		boolean isCurrentThreadInterrupted = Thread.interrupted();

		// With Long.MAX_VALUE this sum wraps negative. The subtraction below wraps back, so the
		// gap is MAX_VALUE minus the elapsed time.
		long endTime = nowMillis() + waitTimeByMs; 

		for(;;)
		{
			// gap 大于 waitTimeByMs 时说明时间异常，将其限制为 waitTimeByMs
			long gap = endTime - nowMillis() ; 
			if( gap > waitTimeByMs ){
				if(DebugLog.isEnabled()){
					DebugLog.log("excuteInner","waitTimeByMs error,gap:"+gap+" waitTimeByMs"+waitTimeByMs );
				}
				gap =  waitTimeByMs ;
			}
			
			// A zero or negative timeout ends here before the block is ever called.
			if (gap <= 0)
				break;
			T rtn = null ;
			try
			{
				rtn = aCallable.call();
			} catch (InterruptedException e)
			{
				// 记下中断，继续重试
				if ( DebugLog.isEnabled() )
				{
					e.printStackTrace();
				}
				isCurrentThreadInterrupted = true;
			}
			if (null != rtn)
			{
				// Re-asserts an interrupt seen during the wait, so the caller still observes it
				// after a successful result.
				if (isCurrentThreadInterrupted)
					Thread.currentThread().interrupt();
				return rtn;
			}				

		}
		// Timing out after any interrupt throws instead of returning null.
		if (isCurrentThreadInterrupted)
			throw new InterruptedException();
		return null;
	}
	
	/** Returns the milliseconds since boot. */
	private static long nowMillis(){
		return SystemClock.elapsedRealtime();
	}

}
