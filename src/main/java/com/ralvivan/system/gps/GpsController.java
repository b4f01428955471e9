/*
 * Singleton that passes raw data to the GPS receiver through a VendorLocationManager and lets one
 * GpsMessageFilter see traffic in both directions. initialize must run once, with a non-null
 * LocationManager, before getInstance, which otherwise throws IllegalStateException; a second
 * initialize also throws. setFilter and clearFilter work on a static reference, so at most one
 * filter is registered in the process, and each registration hands that filter's carer to the
 * vendor manager.
 */
package com.ralvivan.system.gps;

import android.location.GpsReceiverMsgCarer;
import android.location.LocationManager;
import android.location.VendorLocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 设计说明：<br>
 * (1)本类是一个单例<br>
 * 通过 {@link #initialize(LocationManager)} 初始化<br>
 * 通过 {@link #getInstance()} 获得唯一实例<br>
 * 通过 {@link #isInitialized()} 确认初始化<br>
 * (2){@link GpsController} 负责从上层空间向接收机发送数据<br>
 * (3){@link GpsMessageFilter} 负责处理接收机收发的数据<br>
 * <br>
 * 使用建议：<br>
 * (1)通过 {@link #sendRawData(byte[])} 可以向GPS接收机发送数据<br>
 * (2)通过 {@link #setFilter(GpsMessageFilter)} 注册数据监听，{@link #clearFilter()} 解注册<br>
 * (3){@link GpsMessageFilter#handleToReceiver(byte[])} {@link GpsMessageFilter#handleFromReceiver(byte[])}
 * 方法参数为GPS数据包需要参考相关接收机规范文档<br>
 */
public class GpsController
{
	/**
	 * 通过本方法初始化 {@link GpsController} 类
	 * 
	 * @param locationManager
	 */
	public static synchronized void initialize (LocationManager locationManager)
	{
		if ( null==locationManager) throw new IllegalArgumentException();
		
		if ( null!=GpsController.instance) throw new IllegalStateException("has been initialized");
		
		GpsController.instance=new GpsController(locationManager);
	}

	public static synchronized Boolean isInitialized ()
	{
		return null==GpsController.instance?false:true;
	}

	/**
	 * @throws IllegalStateException
	 *             未初始化
	 */
	public static synchronized GpsController getInstance () throws IllegalStateException
	{
		if ( null==GpsController.instance) throw new IllegalStateException("not initialized");
		
		return GpsController.instance;
	}

	/**
	 * @param locationManager
	 */
	private GpsController (LocationManager locationManager)
	{
		if ( null==locationManager) throw new IllegalArgumentException();
		
		this.locationManager=new VendorLocationManager(locationManager);
	}

	

	/**
	 * 向接收机（设备方）发送数据
	 * @param data
	 */
	public synchronized void sendRawData (byte[] data) throws IOException
	{
		Bundle bundle=new Bundle();
		bundle.putByteArray("rawdata",data);
		// The payload travels in a Bundle under the "rawdata" key, sent as the "_rawdata_" extra
		// command of the "gps" provider.
		locationManager.sendExtraCommand("gps","_rawdata_",bundle);
	}

	

	public synchronized GpsMessageFilter getFilter ()
	{
		GpsMessageFilter toReturn=null;
		
		// Every read and change of filterRef happens inside a lock on the reference itself, which
		// keeps the check-then-set in setFilter and clearFilter atomic.
		synchronized (GpsController.filterRef)
		{
			toReturn=GpsController.filterRef.get();
		}

		return toReturn;
	}

	/**
	 * 注册数据过滤器，同一时间只支持一个
	 * 
	 * @param filter
	 */
	public synchronized Boolean setFilter (GpsMessageFilter filter)
	{
		if ( null==filter) throw new IllegalArgumentException();
		
		synchronized (GpsController.filterRef)
		{
			// A second filter is refused with IllegalStateException; clearFilter must run first.
			if ( null!=GpsController.filterRef.get()) throw new IllegalStateException(" a filter already had been set,multi-filter is not supported");
			
			boolean successFlag=locationManager.addGpsReceiverMsgCarer(filter.getCarer());
			
			// The filter is stored only if the vendor manager accepted its carer, so a failed
			// registration leaves the slot empty and returns false.
			if (successFlag) GpsController.filterRef.set(filter);
			
			return successFlag?true:false;
		}
	}

	/**
	 * 移除已注册的过滤器
	 */
	public synchronized void clearFilter ()
	{
		synchronized (GpsController.filterRef)
		{ 
			// Clearing when no filter is set throws instead of doing nothing.
			if ( null==GpsController.filterRef.get()) throw new IllegalStateException("no filter has been set");
			
			// Removes the same carer object that addGpsReceiverMsgCarer was given, since each
			// filter keeps one carer for its whole lifetime.
			locationManager.removeGpsReceiverMsgCarer(GpsController.filterRef.get().getCarer());
			
			GpsController.filterRef.set(null);
		}
	}

	/**
	 * 过滤器抽象类，处理发往接收机和来自接收机的消息
	 */
	public static abstract class GpsMessageFilter
	{
		/**
		 * Created once per filter; both pass-through hooks delegate to the abstract handlers and
		 * hand back whatever array those return.
		 */
		private final GpsReceiverMsgCarer carer=new GpsMiddleLayerGpsReceiverMsgCarerProxyAbstract() {
			@Override
			public byte[] handlePassThroughMessageToReceiver (byte[] to)
			{
				return GpsMessageFilter.this.handleToReceiver(to);
			}

			@Override
			public byte[] handlePassThroughMessageFromReceiver (byte[] from)
			{
				return GpsMessageFilter.this.handleFromReceiver(from);
			}

		};

		private GpsReceiverMsgCarer getCarer ()
		{
			return carer;
		}

		/**
		 * handle to GPS receiver message
		 * 
		 * @param msg
		 */
		public abstract byte[] handleToReceiver (byte[] msg);

		/**
		 * handle from GPS receiver message
		 * 
		 * @param msg
		 */
		public abstract byte[] handleFromReceiver (byte[] msg);

	}

	/*********************************************/
	/****************** PRIVATES *****************/
	/*********************************************/

	private final static AtomicReference<GpsMessageFilter> filterRef=new AtomicReference<GpsMessageFilter>(null);

	/**
	 * Null until initialize runs; written and read only inside static synchronized methods.
	 */
	private static GpsController instance=null;

	

	private final VendorLocationManager locationManager;
}
