/*
 * Reads data from one tag's memory bank on a worker thread and lists the tag's UII with the data,
 * or shows a failure toast. onRead disables the read button, chooses the read by the current
 * target type, and re-enables the button once the read and its feedback are done, whether it
 * succeeded, failed or threw.
 */
package com.ralvivan.demo.uhf.modelF;

import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.Activity1ReadCommonAbstract;
import com.ralvivan.demo.uhf.common.DestinationTagSpecifics;
import com.ralvivan.demo.uhf.common.ExceptionForToast;
import com.ralvivan.support.openapi.StUhf;

public final class Activity1Read extends Activity1ReadCommonAbstract {
	@Override
	protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
		return new DestinationTagSpecifics.TargetTagType[] { DestinationTagSpecifics.TargetTagType.SingleTag,DestinationTagSpecifics.TargetTagType.MatchTag };
	}

	protected StUhf.InterrogatorModelF.UmfResults.ResultOfReading readDataFromSingleTag(StUhf.AccessPassword apwd,
			StUhf.Bank bank, int ptr, int cnt) throws ExceptionForToast {
		final StUhf.InterrogatorModelF.UmfResults.ResultOfReading rslt = App.uhfInterfaceAsModelF()
				.readDataFromSingleTag(apwd, bank, ptr, cnt);
		return rslt;
	}

	@Override
	protected void onRead(final StUhf.Bank bank, final int ptr, final int cnt) {
		enableBtnRead(false);
		new Thread() {
			@Override
			public void run() {
				// Stays null for any other target type, which is then reported as a read failure.
				StUhf.InterrogatorModelF.UmfResults.ResultOfReading rr = null;
				try {
					// cnt is cast to byte before being passed on, so only its low eight bits
					// survive; for example 200 becomes -56.
					switch (Activity1Read.this.getDestinationTagSpecifics()
							.getCurrentTargetTagType()) {
					case SingleTag: // 单标签
					case MatchTag: // 匹配标签
						// 第一步，操作一个标签的读动作
						rr = readDataFromSingleTag(
								Activity1Read.this
										.getDestinationTagSpecifics()
										.getAccessPassword(), bank, ptr,
								(byte) cnt);
						break;
					default:
					}

					// 第二步，处理数据与读取结果是否成功的反馈动作
					if (null != rr && rr.isSuccessful()) {
						// 【通用】数据刷新反馈
						addNewMassageToListview(rr.getUii(), rr.getData());
					} else {
						// 【特有】读取失败反馈
						showToast(getString(R.string.ReadDataFailure), Toast.LENGTH_SHORT);
					}
				} catch (ExceptionForToast e) {
					// ExceptionForToast carries the text to show; the button is still re-enabled
					// below.
					showToast(e.getMessage());
				}
				// 【通用反馈】
				enableBtnRead(true);
			}
		}.start();
	}
}
