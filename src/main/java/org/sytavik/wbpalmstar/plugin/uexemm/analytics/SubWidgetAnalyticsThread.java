/*
 * Runs a background thread that reports a sub-widget's startup to a server and applies the
 * server's answer: blocking dialogs, waiting for an update, the list of disabled plugins and
 * windows, and erasing the app's data. It then loops, uploading collected analytics on the report
 * strategy the server chose. A broadcast receiver registered in the constructor handles update
 * events for this app id: it either releases the update wait or stops the thread. The loop, that
 * receiver and the UI-thread dialog buttons share state only through the volatile flags. The
 * Context passed in must be an Activity, because run casts it to one.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Date;

import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexemm.LogUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class SubWidgetAnalyticsThread extends Thread {
	/** 标签 */
	public static final String TAG = "SubWidgetAnalyticsThread";
	/**
	 * Action of the update broadcast; the receiver then reads the "type" and "appId" extras named
	 * below.
	 */
	private static final String BROADCAST_ACTION_WIDGETUPDATE_EVENT = "org.sytavik.emm.widgetupdate.event.action";
	private static final String BROADCAST_INTENT_KEY_TYPE = "type";
	private static final String BROADCAST_TYPE_UPDATE_EVENT_CANCELLED = "updateCancelled";
	private static final String BROADCAST_TYPE_UPDATE_EVENT_DO_WITH_CONFIRM = "doUpdateWithConfirm";
	private static final String BROADCAST_INTENT_KEY_APPID = "appId";
    /** 最大重试次数 */
	private static final int MaxRetryTimes = 3;
	/** 
	 * 数据上传时间间隔
	 */
	public static int INTERVAL_TIME = 5000;
	/** "禁止打开" */
	private static final int TYPE_FORBIDDEN = 0;
	/** "重试" */
	private static final int TYPE_NETWORK_ERROR = 1;
	/** 当前的widgetdata */
	private WWidgetData mCurWData;	
	/** 当前的监听的策略 */
	private int m_strategy;
	/**
	 * Loop keeps going while this and isRunning are both true; it is cleared by the dialog's exit
	 * button or when the server's answer turns analytics off.
	 */
	private volatile boolean isRun = true;
	/**
	 * Set while a blocking dialog is shown; showDialog polls it every second until one of the
	 * dialog's buttons clears it.
	 */
	private volatile boolean isWait = false;
	/**
	 * Set when the server offers an update that needs confirmation but is not forced; cleared by
	 * an "updateCancelled" broadcast, and polled by run every 2500 ms.
	 */
	private volatile boolean isWaittingForUpdate = false;
	/** 当前重试次数 */
	private int curRetryTimes = 0;
	/** 线程运行标志 */
	private volatile boolean isRunning = true;
	/** 是否已上报过上次未成功发送的数据 */
	private boolean strategyStartReport = false;
	/** context */
	public Context ctx = null;
	/**
	 * All three are built at the start of run from the same "widget_startup_report_host" resource
	 * plus a fixed path.
	 */
	private String url_start = null;
	private String url_error = null;
	private String url_report = null;
	/**
	 * Null once unregistered; every read and write happens under this object's monitor, so
	 * stopSelf and onReceive never unregister it twice.
	 */
	private BroadcastReceiver mReceiver;
	
	private SubWidgetAnalyticsThread(){
	}
	
	/**
	 * 子Widget分析客户线程构造器
	 * @param data
	 * @param ctx
	 */
	public SubWidgetAnalyticsThread(final WWidgetData data,Context ctx) {
		super("AppCan-SubWidgetAnalyticsThread");
		mCurWData = data;
		this.ctx = ctx;
		// The anonymous receiver captures the constructor's data argument to match app ids.
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					String appId = intent.getStringExtra(BROADCAST_INTENT_KEY_APPID);
					String type = intent.getStringExtra(BROADCAST_INTENT_KEY_TYPE);
					LogUtils.i(TAG, TAG + " OnReceive: " +appId +" " +type);
					// Events for other app ids are ignored; equals is called on m_appId, so a
					// missing appId extra simply fails to match.
					if (data.m_appId.equals(appId)) {
						if (BROADCAST_TYPE_UPDATE_EVENT_CANCELLED.equals(type)){
							// Releases the wait loop in run, which then goes on to the widget
							// status checks.
							isWaittingForUpdate = false;
						}
						if (BROADCAST_TYPE_UPDATE_EVENT_DO_WITH_CONFIRM.equals(type)){
							// Clears isRunning, so the update wait loop in run returns within one
							// 2500 ms poll.
							stopSelf();
						}
						// Any matching event unregisters the receiver; the null check covers
						// stopSelf having done so already.
						synchronized (SubWidgetAnalyticsThread.this) {
							if (mReceiver != null) {
								SubWidgetAnalyticsThread.this.ctx.unregisterReceiver(mReceiver);
								mReceiver = null;
							}
						}
					}
				}
			}	
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(BROADCAST_ACTION_WIDGETUPDATE_EVENT);
		// Registration happens at construction, so the receiver is live before start() and stays
		// registered until stopSelf runs.
		this.ctx.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Clearing isRunning does not interrupt a pending wait; the loop ends once its current pause
	 * and condition check complete.
	 */
	public synchronized void stopSelf() {
		if (mReceiver != null) {
			ctx.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		isRunning = false;
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The IP location lookup is posted to the UI thread, and the analytics loop does
				// not wait for it.
				IPLocation.getIPLocation(ctx, mCurWData.m_appId);
			}
		});
		curRetryTimes = 0;
		url_start = ResoureFinder.getInstance().getString(ctx, "widget_startup_report_host") + "/widgetStartup/postData/";
		url_error = ResoureFinder.getInstance().getString(ctx, "widget_startup_report_host") + "/anError/byFile/";
		url_report = ResoureFinder.getInstance().getString(ctx, "widget_startup_report_host") + "/anEvent/byFile/";
		// -1 makes the first pass send the startup request; after a good answer it becomes the
		// server's reportMethod, choosing cases 0 to 3.
		m_strategy = -1;
    	do {
    		
    		// 根据m_strategy, 调用相应的策略
    		switch (m_strategy) {
    		case -1:
    		    // startWidget 请求
    			try {
    				// The URL is the startup path plus a soft token derived from the app key.
    				String urlStart = url_start + AnalyticsUtility.getWidgetSoftToken(ctx, mCurWData.m_appkey);
    				String 	postStartMsg = AnalyticsAgent.getStartAuthorizeMsgEx(ctx, mCurWData);
        			String result = AnalyticsHttpClient.sendPostData(postStartMsg, urlStart, ctx);
        			// An empty response is treated as a network failure and goes to the else
        			// branch.
        			if (!TextUtils.isEmpty(result)) {
        				AnalyticsUtility.saveWidgetReportResult(ctx, mCurWData, result);
        				
        			    // 解析startWidget 的返回json 数据
        				EMMWidgetStatus status = AnalyticsUtility.parseStartReportJsonResult(result);
        				// 保存服务器返回数据
        				AnalyticsUtility.saveWidgetStatus(ctx, status, postStartMsg, urlStart, mCurWData);
        				
        				//判断status情况，如果status返回为error，则显示错误信息
        				if ("error".equalsIgnoreCase(status.status)) {
        					// The server's info text decides which message is shown but is never
        					// displayed itself: a usable info shows the fixed forbidden message
        					// only when force-connect is on, otherwise the exit_message_appid text
        					// is shown.
        					if(!TextUtils.isEmpty(status.info) && !status.info.equalsIgnoreCase("error")){
        						if (AnalyticsAgent.isForceConnected) {
                                    showDialog(ctx,EResources.display_mamforbidden_msg, mCurWData,TYPE_FORBIDDEN);
        						} else {
                                    Log.w("EMM SubWidgetReport", "Verify Cancelled ===Error Network");        						    
        						}
        					}else{
                                showDialog(ctx,ResoureFinder.getInstance().getString(ctx, "exit_message_appid"),mCurWData,TYPE_FORBIDDEN);	
        					}
        				}

        				/**
                         * 如果newAppUrl 存在并且当前存在可以进行升级的方式（静默升级和强制升级），
                         * 且AppStore插件已经存在，则等待升级或停止线程
                         */
        				if(!TextUtils.isEmpty(status.newAppUrl)
        						&&(!"false".equals(status.forceUpdate)
        								||!"false".equals(status.needConfirm))
        								&&isAppStorePluginExist()){

        					// needConfirm "true" with forceUpdate "true" stops the thread at once.
        					// With forceUpdate anything else, the thread waits for the user. If
        					// needConfirm is not "true", the flag keeps its earlier value, so the
        					// loop below normally passes straight through.
        					if("true".equals(status.needConfirm)){
        						if("true".equals(status.forceUpdate)){
        							LogUtils.i(TAG, "force updating sub widget, analytics thread stop!");
        							stopSelf();
        							return;
        						} else {
        							isWaittingForUpdate = true;
        							LogUtils.i(TAG, "waiting for user's update selection!");
        						}
        					}
        					// Returns without running the rest of the status handling if the
        					// thread is stopped while waiting.
        					while(isWaittingForUpdate){
        						try {
        							Thread.sleep(2500);
        						} catch (Exception e) {
        							e.printStackTrace();
        						}
        						if(!isRun || !isRunning){
        							LogUtils.i(TAG, "updating sub widget, analytics thread stop!");
        							return;
        						}
        					}
        				}

		                LogUtils.i(TAG, "checking sub widget status...");
        				// 如果服务器状态检测失败则进行相应操作
        				if (AnalyticsAgent.widgetStatus &&
							"000".equalsIgnoreCase(status.widgetStatus)) {
							// Uses the server's closeHints text when it is non-empty and not
							// "error", otherwise a fixed pause message.
							if(!TextUtils.isEmpty(status.closeHints) && !status.closeHints.equalsIgnoreCase("error")){
								showDialog(ctx, status.closeHints, mCurWData, TYPE_FORBIDDEN);
							}else{
								showDialog(ctx, "该子应用暂停服务", mCurWData, TYPE_FORBIDDEN);
							}
              			}

        				// 在SharedPreference 里面保存返回数据，方便下次取用
        				SharedPreferences sharedPreferences = ctx.getSharedPreferences("saveData"+ mCurWData.m_appId, Context.MODE_PRIVATE);
        				
    				    // 如果没有被管控，存入""，否则存入来自服务器的值
        				if (!AnalyticsAgent.widgetParam) {
        					// Storing "" overwrites any appParam saved by an earlier run when the
        					// parameter is not controlled.
        					status.appParam = "";
        				}
        				sharedPreferences.edit().putString("appParam", status.appParam).commit();

        				// The plugin and window lists are written only when non-empty, so values
        				// saved on an earlier run persist if the server sends none.
        				if(!TextUtils.isEmpty(status.widgetPlugins)){
        					 SharedPreferences.Editor  editor = sharedPreferences.edit();
        					 editor.putString("disablePlugins", status.widgetPlugins);
        					 editor.commit();
        				}
        				
        				if(!TextUtils.isEmpty(status.widgetWnds)){
        					 SharedPreferences.Editor  editor = sharedPreferences.edit();
        					 editor.putString("disableWindows", status.widgetWnds);
        					 editor.commit();
        				}
        				
        				// 子Widget的分析开启和关闭
        				if (AnalyticsAgent.widgetAnalytics && isRun) {
                            // 将策略在这里赋值
                            m_strategy = Integer.valueOf(status.reportMethod);
        					// Integer.valueOf throws on a non-numeric reportMethod, and the catch
        					// below then treats it like a network failure. The strategy is only
        					// taken while isRun is still true.
        					isRun = true;
        				}else {
    						// The do-while then exits after this pass's pauses.
    						isRun = false;
    					}
        				
        				if ("true".equals(status.eraseData)) {
        					eraseCurAppData();
        				}
        				
        			} else {
			            // 如果网络错误且管控开关打开
		                if (AnalyticsAgent.isForceConnected) {
		                    // With m_strategy still -1 and isRun true, the next pass repeats the
		                    // startup request; showDialog retries silently until the retry limit
		                    // is reached.
		                    showDialog(ctx, EResources.display_mamfail_msg, mCurWData, TYPE_NETWORK_ERROR);
		                } else {
		                    Log.w("EMM SubWidgetReport", "Verify Cancelled : Error Network");   
		                }
        			}
    			} catch (Exception e) {
    				// Any exception, including parse errors, gets the same handling as an empty
    				// response.
    				e.printStackTrace();
                    AnalyticsUtility.log("EMM SubWidgetReport " + e.getMessage());
		            // 如果网络错误且管控开关打开
	                if (AnalyticsAgent.isForceConnected) {
	                    showDialog(ctx, EResources.display_mamfail_msg, mCurWData, TYPE_NETWORK_ERROR);
	                } else {
	                    Log.w("EMM SubWidgetReport", "Verify Cancelled : Error Network");   
	                }
    			}

    			// A timed wait on this object's monitor acts as a pause of INTERVAL_TIME ms; with
    			// the bottom pause also running, startup attempts are spaced 10000 ms apart at the
    			// default value.
    			try {
    				synchronized (this) {
    					wait(INTERVAL_TIME);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
				}
    			
    			break;
			case 0:
				// Data saved on an earlier run is sent once, on the first pass; later passes only
				// collect actions and save them locally for another strategy to upload.
				if (!strategyStartReport) {
					Log.i("subWidgetReportThread", "REPORT_STRATEGY_START");
					// 首先请求上次未成功向服务端发送的数据 
					String lastSavedData = AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
					if (TextUtils.isEmpty(lastSavedData)) {
						try {
							synchronized (this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						String url_d = url_report + 
								AnalyticsUtility.getWidgetSoftToken(ctx, mCurWData.m_appkey);
						String result = AnalyticsHttpClient.sendPostData(lastSavedData, url_d, ctx);
						AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, lastSavedData, result);
					}
					// 标记已经请求一次
					strategyStartReport = true;
				} else {
					// 收集当前的用户动作
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, AnalyticsUtility.collectReportData(mCurWData), null);
				}
				// 休眠一段时间后继续
				try {
					synchronized (this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 1:
				// Realtime: every pass sends the newly collected actions joined with the saved
				// unsent data.
				LogUtils.i("subWidgetReportThread", "REPORT_STRATEGY_REALTIME");
				// 请求当前的用户动作以及上次未成功向服务端发送的数据 
				String result = AnalyticsUtility.collectReportData(mCurWData) 
						+ AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
				if (result == null || result.length() == 0) {
					// 休眠一段时间后继续
					try {
						synchronized (this) {
							wait(INTERVAL_TIME); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}						
					break;
				}
				String url_d = url_report + 
						AnalyticsUtility.getWidgetSoftToken(ctx, mCurWData.m_appkey);
				String res = AnalyticsHttpClient.sendPostData(result, url_d, ctx);
				// The server response is passed in with the payload, so AnalyticsUtility can
				// decide what stays saved.
				AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, result, res);
				
				LogUtils.d("debug","REPORT_STRATEGY_REALTIME res == "+res);
				
				// 休眠一段时间后继续
				try {
					synchronized (this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				Log.i("subWidgetReportThread", "REPORT_STRATEGY_DAILY");
				// 首先请求上次上传的时间
				String lastTime = AnalyticsUtility.getReportTime(ctx, mCurWData.m_appId);
				String collected_d = AnalyticsUtility.collectReportData(mCurWData);
				String result_d = collected_d + AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
				String res_d = null;
				// 如果result_d为空则不需要上报
				if (result_d == null || result_d.length() == 0 ) {
					// 休眠一段时间后继续
					try {
						synchronized (this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}						
					break;
				} else {
					if (lastTime == null) {
						String url_d1 = url_report + 
								AnalyticsUtility.getWidgetSoftToken(ctx, mCurWData.m_appkey);
						res_d = AnalyticsHttpClient.sendPostData(result_d, url_d1, ctx);
						if ("success".equals(AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, result_d, res_d))) {
							AnalyticsUtility.setReportTime(ctx, mCurWData.m_appId);
						}
						// This break skips the in-case pause, but the common pause at the bottom
						// still runs.
						break;
					} else {
						String nowTime = AnalyticsUtility.getNowTime();
						// Both time strings must be in a format the Date(String) parser accepts.
						Date nowDate = new Date(nowTime);
						Date lastDate = new Date(lastTime);
						// 86400000 ms is 24 hours; for example, a last upload at 09:00 and now
						// 09:30 the next day differ by 88200000 ms, so the data is sent.
						if ((nowDate.getTime() - lastDate.getTime()) > 86400000L) {
							String url_d1 = url_report + 
									AnalyticsUtility.getWidgetSoftToken(ctx, mCurWData.m_appkey);
							res_d = AnalyticsHttpClient.sendPostData(result_d, url_d1, ctx);
							if ("success".equals(AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, result_d, res_d))) {
								AnalyticsUtility.setReportTime(ctx, mCurWData.m_appId);
							}							
						} else {
							// Inside the 24-hour window only the newly collected actions are
							// stored, through the three-argument overload.
							AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, collected_d);
						}
					}
				}
				LogUtils.d("debug","REPORT_STRATEGY_DAILY res == "+res_d);
				
				// 休眠一段时间后继续
				try {
					synchronized (this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 3:
				Log.i("subWidgetReportThread", "REPORT_STRATEGY_WIFI");
				// Uploads happen only when AnalyticsUtility reports the network name as exactly
				// "WIFI".
				String netName = AnalyticsUtility.getNetName(ctx);
				if ("WIFI".equals(netName)) {
					// 首先请求当前的用户动作以及上次未成功向服务端发送的数据 
					String result_w = AnalyticsUtility.collectReportData(mCurWData) 
							+ AnalyticsUtility.getReportData(ctx, mCurWData.m_appId);
					if (TextUtils.isEmpty(result_w)) {
						// 休眠一段时间后继续
						try {
							synchronized (this) {
								wait(INTERVAL_TIME);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}						
						break;
					}
					String url_d1 = url_report + 
							AnalyticsUtility.getWidgetSoftToken(ctx, mCurWData.m_appkey);
					String res_w = AnalyticsHttpClient.sendPostData(result_w, url_d1, ctx);
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, result_w, res_w);
					LogUtils.d("debug","REPORT_STRATEGY_WIFI res == "+res_w);
					// After a WiFi upload the in-case pause is skipped; only the bottom pause
					// applies.
					break;
				} else {
					// Off WiFi, collected actions are saved locally so the next WiFi pass sends
					// them together with the stored data.
					AnalyticsUtility.saveReportData(ctx, mCurWData.m_appId, AnalyticsUtility.collectReportData(mCurWData), null);
					// 休眠一段时间后继续
					try {
						synchronized (this) {
							wait(INTERVAL_TIME);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}						
					break;
				}
			// Any other reportMethod value makes the thread just idle each pass.
			default:
				// 休眠一段时间后继续
				try {
					synchronized (this) {
						wait(INTERVAL_TIME);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		    break;
    		}
    		
    		// 休眠一段时间后继续
			try {
				// This pause runs after every case, so each pass waits at least one INTERVAL_TIME.
				synchronized (this) {
					wait(INTERVAL_TIME);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
    	} while (isRun && isRunning);
    	// Runs on normal loop exit so the receiver is unregistered.
    	stopSelf();
	}

	/**
	 * 显示对话框
	 * 
	 * @param context
	 * @param text
	 */
	private void showDialog(final Context context, final String text,final WWidgetData data,final int type) {
		// May block the analytics thread until the user presses a button.
		LogUtils.i("EMM", "retry times == " + curRetryTimes);
		// 判断当前重试次数还是否大于最大重试次数，如果小于就继续重试，否则退出
		if (type == TYPE_NETWORK_ERROR && curRetryTimes < MaxRetryTimes) {
			curRetryTimes++;
			isRun = true;
		} else {
			isWait = true;
			// With a non-Activity context no dialog is shown and the method returns at once,
			// leaving isWait set.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// 添加响应控件
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// The dialog cannot be cancelled, so only a button press clears isWait and
						// releases the polling loop below.
						builder.setTitle(EResources.display_error_title).setMessage(text).setCancelable(false)
						.setPositiveButton(EResources.display_button_sub_exit, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int which) {//子app发送消息给主app，关闭子app
								di.dismiss();
								// Exit closes the sub-widget through AnalyticsAgent and ends the
								// analytics loop.
								AnalyticsAgent.getInstance().finishWidget(text,data.m_appId);
								isWait = false;
								isRun = false;
							}
						});
						if (type == TYPE_NETWORK_ERROR ) {
							// Restart resets the retry count, so the next three network failures
							// are again retried without a dialog.
							builder.setNegativeButton(EResources.display_button_restart,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface di, int which) {
											isWait = false;
											isRun = true;
											curRetryTimes = 0;
											di.dismiss();
										}
									});
						}
						builder.show();
					}
				});
				// 等待用户选择
				while (isWait) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**检测升级插件（AppStore插件）是否存在
	 * @return
	 */
	private boolean isAppStorePluginExist(){
		boolean ret = false;
		try {
			// The class is only looked up by name to test that it is present.
			Class.forName("org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr");
			ret = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 清除对应widget 的缓存文件夹
	 */
	private void eraseCurAppData() {
		// The path is the SD card root plus widgetone/apps/<appId>; the root, lib and widget paths
		// are all passed to AnalyticsUtility.deleteFile.
		String str = BUtility.getSdCardRootPath();
		str += "widgetone/apps/" + mCurWData.m_appId;
		Log.i("SubWidgetAnalyticsThread", "eraseData path: " + str);
		File ff = new File(str);
		AnalyticsUtility.deleteFile(ff, str, str + "/lib", str + "/widget");
	}
}
